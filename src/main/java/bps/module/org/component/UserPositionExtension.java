/*
 * Adds a user-form extension that shows and stores a user's organisational positions, deputies and
 * a default-deputy flag. prepareModel builds the view model. It reads untagged positions as
 * default choices and splits the user's positions into a periodless default, periodic deputy
 * entries and the remaining ones. It also builds labelled position and level lookups and, for
 * saved users, sorted leader and subordinate lists. save turns request parameters into
 * UserPosition objects and passes them to PositionsService. It then stores the default-deputy flag
 * and writes a change-log record only when that flag changed.
 */
package bps.module.org.component;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.ext.DefaultUserExtension;
import bps.module.admin.model.ChangeLogItem;
import bps.module.admin.model.ChangeLogRecord;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;
import bps.module.org.model.Position;
import bps.module.org.model.PositionLevel;
import bps.module.org.model.UserPosition;
import bps.module.org.repository.PositionLevelRepository;
import bps.module.org.repository.PositionsRepository;
import bps.module.org.repository.filter.PositionFilter;
import bps.module.org.service.PositionsService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class UserPositionExtension extends DefaultUserExtension
{
    @Autowired
    private PositionsRepository positionRepository;
    @Autowired
    private PositionLevelRepository positionLevelRepository;
    @Autowired
    private PositionsService positionsService;
    @Autowired
    private UsersRepository usersRepository;
    @Autowired
    private CommonRepository commonRepository;

    @Override
    public String getTitleKey()
    {
        return "org.extension.title";
    }

    @Override
    public String getView()
    {
        return "/org/user_position_ext.jsp";
    }

    @Override
    public Map<String, Object> prepareModel(User user)
    {
        Map<String, Object> parameters = new HashMap<>();
        // The Table carries the sort order in and the results out, so positions are read from
        // t.getItems() after list() fills it.
        Table<Position> t = new Table<>();
        t.setOrder("level");
        t.setAsc(true);
        PositionFilter filter = new PositionFilter();
        filter.setNoTags(true);
        List<Position> positions = new ArrayList<>();
        positionRepository.list(filter, t);
        positions.addAll(t.getItems());
        parameters.put("defaultPositions", positions);
        List<UserPosition> lst = new ArrayList<>();
        // A user without an id gets empty position lists, and the leader and subordinate keys are
        // left out of the map.
        if (user.getId() != null)
        {
            lst.addAll(positionsService.getUserPositions(user.getId()));
        }
        for (int i = 0; i < lst.size(); i++)
        {
            UserPosition up = lst.get(i);
            // The periodless default position is exposed as its own position and deputy keys and
            // removed from the list before the split below.
            if (up.isDefaultPosition() && up.getPeriod() == null)
            {
                parameters.put("defaultPosition", up.getPosition());
                parameters.put("defaultPositionDeputy", up.getDeputy());
                lst.remove(i);
            }
        }
        List<UserPosition> deputyPositions = new ArrayList<>();
        // Walking backwards keeps removals at i from shifting entries not yet visited. For
        // example, [A with period, B default, C] leaves deputyPositions [A] and userPositions [C].
        // Deputy entries come out in reverse order.
        for (int i = lst.size() - 1; i >= 0; i--)
        {
            if (lst.get(i).getPeriod() != null)
            {
                deputyPositions.add(lst.get(i));
                lst.remove(i);
            } else if (lst.get(i).isDefaultPosition())
            {
                lst.remove(i);
            }
        }
        // Levels are indexed by level number. The tag and role slots get built-in levels titled
        // with localized messages under the upper-cased language code, such as "EN". Repository
        // levels then fill their own slots and overwrite those if the numbers coincide.
        PositionLevel[] levels = new PositionLevel[21];
        levels[Position.TAG] = new PositionLevel();
        Map<String, String> titles = new HashMap<>();
        titles.put(LocaleContextHolder.getLocale().getLanguage().toUpperCase(), MessageUtils.getMessage("org.pages.tags.tag"));
        levels[Position.TAG].setTitles(titles);
        levels[Position.ROLE] = new PositionLevel();
        titles = new HashMap<>();
        titles.put(LocaleContextHolder.getLocale().getLanguage().toUpperCase(), MessageUtils.getMessage("org.pages.roles.role"));
        levels[Position.ROLE].setTitles(titles);
        for (PositionLevel level : positionLevelRepository.all("level", true))
        {
            levels[level.getLevel()] = level;
        }

        List<IdLabel> positionList = new ArrayList<>();
        for (Position p : positionRepository.all())
        {
            // The label is "<level title>: <position title>", with an empty level title when no
            // level fills that slot. For example, "Department: Sales". Sorting by label groups
            // positions by level title.
            positionList.add(new IdLabel(p.getId() + "", (levels[p.getLevel()] == null ? "" : levels[p.getLevel()].getTitle()) + ": " + p.getTitle()));
        }

        positionList.sort(Comparator.comparing(IdLabel::getLabel));

        parameters.put("positions", positionList);
        parameters.put("levels", levels);
        parameters.put("userPositions", lst);
        parameters.put("deputyPositions", deputyPositions);
        if (user.getId() != null)
        {
            List<User> leaders = positionsService.getLeadersOfUser(user.getId(), 1, true, "*");
            // The two subordinate queries differ only in the final flag. Their results are stored
            // as subordinatesAll and subordinatesPrimary.
            List<User> subordinates = positionsService.getSubordinatesOfUser(user.getId(), 1, "*", false);
            List<User> subordinatesPrimary = positionsService.getSubordinatesOfUser(user.getId(), 1, "*", true);
            // Null names compare as empty strings, so they sort first. String.compareTo is
            // case-sensitive.
            Comparator<User> userComparator = (user1, user2) ->
            {
                String n1 = user1.getNameLF();
                String n2 = user2.getNameLF();
                if (n1 == null)
                {
                    n1 = "";
                }
                if (n2 == null)
                {
                    n2 = "";
                }
                return n1.compareTo(n2);
            };
            leaders.sort(userComparator);
            subordinates.sort(userComparator);
            subordinatesPrimary.sort(userComparator);
            parameters.put("leaders", leaders);
            parameters.put("subordinatesAll", subordinates);
            parameters.put("subordinatesPrimary", subordinatesPrimary);
        }
        // The flag is true only when the attribute is exactly "1". Null or any other value gives
        // false.
        parameters.put("defaultDeputyForAllRoles", "1".equals(user.getAttribute("ORG_DEFAULTDEPUTY_FOR_ALL_ROLES")));

        return parameters;
    }

    /**
     * Each map value is read as a String array of request values. Positions are saved through the
     * service before the flag and the change log are handled.
     */
    @Override
    public void save(Map<String, Object> map, User user) throws BPException
    {
        List<ChangeLogItem> logItems = new ArrayList<>();

        List<UserPosition> newPositions = new ArrayList<>();
        String[] tmp = (String[]) map.get("defaultPosition");
        String defaultPositionStr = null;
        // Only the first value is used. A missing value leaves null, so parseLong throws, the
        // position stays null and no default entry is added.
        if (tmp != null && tmp.length > 0)
        {
            defaultPositionStr = tmp[0];
        }
        UserPosition defaultUserPosition = new UserPosition();
        defaultUserPosition.setUser(user);
        defaultUserPosition.setDefaultPosition(true);
        try
        {
            defaultUserPosition.setDeputy(user.getDefaultDeputy());
        } catch (Exception e)
        {
        }
        try
        {
            defaultUserPosition.setPosition(positionRepository.get(Long.parseLong(defaultPositionStr)));
        } catch (Exception e)
        {
        }
        // Only the key's presence counts, not its value.
        boolean defaultDeputyForAllRoles = map.get("defaultDeputyForAllRoles") != null;

        if (defaultUserPosition.getPosition() != null)
        {
            newPositions.add(defaultUserPosition);
        }
        String[] deputyPositionBundles = (String[]) map.get("userPositions");
        if (deputyPositionBundles != null)
        {
            for (String deputyPositionBundle : deputyPositionBundles)
            {
                // each bundle is "<positionId>_<deputyUserId>"
                String[] positionIdDeputyId = deputyPositionBundle.split("_");
                if (positionIdDeputyId.length > 0)
                {
                    UserPosition up = new UserPosition();
                    up.setUser(user);
                    try
                    {
                        Position p = positionRepository.get(Long.parseLong(positionIdDeputyId[0]));
                        // An id that parses but matches no position still adds an entry, with a
                        // null position.
                        if (p != null)
                        {
                            up.setPosition(p);
                        }
                        try
                        {
                            long id = Long.parseLong(positionIdDeputyId[1]);
                            User u = usersRepository.get(id);
                            if (u != null)
                            {
                                up.setDeputy(u);
                            }
                        } catch (Exception e)
                        {
                        }
                        newPositions.add(up);
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
        // The principal is cast to User whenever authentication exists. Unlike getUser, this does
        // not exclude anonymous tokens.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        User currentUser = authentication != null ? (User) authentication.getPrincipal() : null;
        // Writes one "position title / deputy login" line per entry to standard output, with
        // "null" for missing parts.
        StringBuilder log = new StringBuilder("User " + user.getLogin() + "\n");
        for (UserPosition up : newPositions)
        {
            log.append(up.getPosition() == null ? "null" : up.getPosition().getTitle()).append(" / ").append(up.getDeputy() == null ? "null" : up.getDeputy().getLogin()).append("\n");
        }
        log.append("\n");
        System.out.println(log);

        positionsService.saveUserPositions(user, newPositions, currentUser);


        String defaultDeputyForAllRolesOldValue = user.getAttribute("ORG_DEFAULTDEPUTY_FOR_ALL_ROLES");
        String defaultDeputyForAllRolesNewValue = defaultDeputyForAllRoles ? "1" : "0";
        // Objects.equals tolerates a null old value. A null old value against "0" still counts as
        // a change, so the first save stores "0" and logs it.
        if (!Objects.equals(defaultDeputyForAllRolesOldValue, defaultDeputyForAllRolesNewValue))
        {
            usersRepository.addAttribute(user.getId(), "ORG_DEFAULTDEPUTY_FOR_ALL_ROLES", defaultDeputyForAllRolesNewValue);
            logItems.add(new ChangeLogItem("default_deputy_for_all_roles", defaultDeputyForAllRolesOldValue, defaultDeputyForAllRolesNewValue));
        }

        // Only the flag change is logged here. Position changes are handed entirely to
        // saveUserPositions.
        if (!logItems.isEmpty())
        {
            ChangeLogRecord clr = new ChangeLogRecord();
            clr.setKeyPrefix("org.extension.");
            clr.setEntityName("User");
            clr.setItems(logItems);
            clr.setType("U");
            clr.setEntityId(user.getId());
            clr.setModuleId(user.getClass().getCanonicalName().substring(11, user.getClass().getCanonicalName().indexOf(".model.")));
            // The record's author comes from getUser, which is null for anonymous or
            // unauthenticated requests.
            clr.setUser(getUser());
            clr.setDescription(user.toString());
            // This replaces the "User" entity name set above with the runtime class's simple name.
            clr.setEntityName(user.getClass().getSimpleName());
            // Each item gets a back-reference to the record before the record is saved.
            logItems.forEach(item -> item.setRecord(clr));
            commonRepository.save(clr, user);
        }
    }

    @Override
    public int getPosition()
    {
        return 100000;
    }

    /**
     * Returns the principal only for a non-anonymous, authenticated request, and null otherwise.
     */
    private User getUser()
    {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        User user = null;
        if (authentication != null && !(authentication instanceof AnonymousAuthenticationToken) && authentication.isAuthenticated())
        {
            user = (User) authentication.getPrincipal();
        }
        return user;
    }


}
