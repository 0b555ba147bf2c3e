/*
 * Describes the organizational-structure module to the host framework: its id, a fixed version
 * string, the three rights it registers and a menu built for each user. getMenu checks ORG_ADMIN
 * and REPORTING separately, so a user with both sees both groups and a user with neither gets an
 * empty list. onStart and onClose do nothing, and getDependencies returns null rather than a list.
 */
package bps.module.org;

import bps.core.module.Dependency;
import bps.core.module.Module;
import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Этот класс является специальным классом, который описывает модуль <b>ОРГАНИЗАЦИОННАЯ СТРУКТУРА</b>.
 */
public class OrgModule implements Module
{
    /**
     * Returned by getId; the admin menu group below uses the same text "org" as its item key and
     * as the parent key of its children.
     */
    public static final String id = "org";

    /**
     * ПРАВО доступа к настройкам модуля
     */
    public static final String ORG_ADMIN = "ORG_ADMIN";

    /**
     * ПРАВО доступа к отчётам
     */
    public static final String REPORTING = "REPORTING";
    /**
     * Registered in getRights, but getMenu does not check it, so it adds no menu items.
     */
    public static final String ORG_MANAGE_POSITION_DOCUMENTS = "ORG_MANAGE_POSITION_DOCUMENTS";

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getVersion()
    {
        return "001.001";
    }

    @Override
    public List<Right> getRights()
    {
        // A new list is built on each call, in the order ORG_ADMIN, ORG_MANAGE_POSITION_DOCUMENTS,
        // REPORTING.
        List<Right> rights = new ArrayList<>();
        rights.add(new Right(ORG_ADMIN));
        rights.add(new Right(ORG_MANAGE_POSITION_DOCUMENTS));
        rights.add(new Right(REPORTING));
        return rights;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onClose()
    {
    }

    @Override
    public List<MenuItem> getMenu(User user)
    {
        List<MenuItem> result = new ArrayList<>();

        if (user.hasRight(ORG_ADMIN))
        {
            // Group header with no path or prefixes; each item below passes "org" as its fifth
            // argument, matching this item's first argument, so the two must stay equal.
            result.add(new MenuItem("org", "org.menu.main", null, null, null, "fa fa-building"));
            result.add(new MenuItem("level", "org.menu.level", "org/level/list", new String[]{"org/level/"}, "org", "fa fa-building"));
            result.add(new MenuItem("positions", "org.menu.position", "org/position/list", new String[]{"org/position/"}, "org", "fa fa-sitemap"));
            result.add(new MenuItem("roles", "org.menu.roles", "org/roles/list", new String[]{"org/roles/"}, "org", "fa fa-user"));
            result.add(new MenuItem("tags", "org.menu.tags", "org/tags/list", new String[]{"org/tags/"}, "org", "glyphicon glyphicon-tags"));
            result.add(new MenuItem("userRelation", "org.menu.userRelation", "org/userRelation/list", new String[]{"org/userRelation/"}, "org", "fa fa-random"));
            result.add(new MenuItem("graph", "org.menu.graph", "org/graph/view", new String[]{"org/graph/"}, "org", "fa fa-pie-chart"));
        }
        if (user.hasRight(REPORTING))
        {
            // Second group header; its children pass "reporting" as the fifth argument, matching
            // this key.
            result.add(new MenuItem("reporting", "org.menu.reporting", null, null, null, "fa fa-file-text-o"));
            result.add(new MenuItem("services", "org.menu.code_table", "org/services", new String[]{"org/services/"}, "reporting", "fa fa-file-text"));
            // The path carries the query "?1", while the prefix "org/assignments" has no trailing
            // slash, unlike most other items.
            result.add(new MenuItem("position_members", "org.menu.members", "org/assignments?1", new String[]{"org/assignments"}, "reporting", "fa fa-users"));
            result.add(new MenuItem("user_positions_report", "org.menu.user_positions_report", "org/user_positions_report", new String[]{"org/user_positions_report"}, "reporting", "fa fa-user"));
        }
        return result;
    }

    @Override
    public List<Dependency> getDependencies()
    {
        // Callers receive null here, not an empty list.
        return null;
    }
}
