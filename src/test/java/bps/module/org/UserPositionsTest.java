/*
 * Tests PositionsService together with the host's admin user and deputy pages as they affect
 * positions. saveUserPage and deputyPeriod post admin forms, and the assertions read the results
 * back from positionsService and the repositories. The tests cover storing positions, deputies and
 * the all-roles default deputy flag from the user page, and resolving leaders and subordinates
 * through line-manager roles and user relations. They also cover deputy periods handing positions
 * to the deputy and being replaced on edit, the primary deputy, and removing a disabled user as a
 * deputy.
 */
package bps.module.org;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.admin.model.ChangeLogRecord;
import bps.module.admin.model.DeputyPeriod;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;
import bps.module.org.service.PositionsService;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class UserPositionsTest extends WebTestSupport {
    @Autowired
    PositionsService positionsService;

    /** Saves the host's user page with the org part's fields. */
    private void saveUserPage(User user, Position defaultPosition, String userPositions, boolean forAllRoles) throws Exception {
        // id, login and both names are always sent so the user form can be saved. The org fields
        // are added only when given, the flag is sent as a checkbox value "on" only when true, and
        // a redirect to /admin/users is required.
        MockHttpServletRequestBuilder request = post("/admin/users/" + user.getId()).with(admin())
                .param("id", user.getId().toString()).param("login", user.getLogin())
                .param("firstName", user.getFirstName()).param("lastName", user.getLastName()).param("save", "");
        if (defaultPosition != null) {
            request.param("defaultPosition", defaultPosition.getId().toString());
        }
        if (userPositions != null) {
            request.param("userPositions", userPositions);
        }
        if (forAllRoles) {
            request.param("defaultDeputyForAllRoles", "on");
        }
        mvc.perform(request).andExpect(redirectedUrl("/admin/users"));
    }

    /**
     * url is /admin/deputies for a new period or /admin/deputies/<id> for an edit.
     * LocalDate.toString sends ISO dates such as 2020-01-31, and each save must redirect to
     * /admin/deputies.
     */
    private void deputyPeriod(String url, User absent, LocalDate from, LocalDate to) throws Exception {
        mvc.perform(post(url).with(admin()).param("user", absent.getId().toString())
                .param("from", from.toString()).param("to", to.toString())).andExpect(redirectedUrl("/admin/deputies"));
    }

    @Test
    void userPageStoresPositionsDeputiesAndDefaultDeputyForAllRoles() throws Exception {
        Position main = position("U_MAIN", 0, null, null);
        Position other = position("U_OTHER", 1, main, null);
        User user = newUser("u_user");
        User deputy = newUser("u_deputy");
        // userPositions is encoded as the position id, an underscore and the deputy id, for
        // example "12_34" for position 12 with deputy 34.
        saveUserPage(user, main, other.getId() + "_" + deputy.getId(), true);
        // The default position U_MAIN is stored with defaultPosition true beside U_OTHER and its
        // deputy, giving two entries in any order.
        assertThat(positionsService.getUserPositions(user.getId()), containsInAnyOrder(
                allOf(hasProperty("position", hasProperty("code", is("U_MAIN"))), hasProperty("defaultPosition", is(true))),
                allOf(hasProperty("position", hasProperty("code", is("U_OTHER"))), hasProperty("deputy", is(deputy)))));
        // The all-roles flag is stored as the string "1" in the user attribute
        // ORG_DEFAULTDEPUTY_FOR_ALL_ROLES.
        assertEquals("1", usersRepository.get(user.getId()).getAttribute("ORG_DEFAULTDEPUTY_FOR_ALL_ROLES"));
        // Saving the page must also write at least one change log record for the user's id.
        assertFalse(commonRepository.all(ChangeLogRecord.class, new Filter().where(Condition.equal("entityId", user.getId()))).isEmpty());
        mvc.perform(get("/admin/users/" + user.getId()).with(admin()))
                .andExpect(model().attribute("defaultPosition", hasProperty("code", is("U_MAIN"))))
                .andExpect(model().attribute("userPositions", contains(hasProperty("deputy", is(deputy)))));
    }

    @Test
    void leadersAndSubordinatesFollowLineManagerRolesAndRelations() throws Exception {
        // H_TOP is led through H_BOSS and H_MID through H_MANAGER, while H_SIDE, also under H_TOP,
        // has no role. Each user is then assigned either to a role or to a low position beneath
        // these.
        Position bossRole = position("H_BOSS", Position.ROLE, null, null);
        Position managerRole = position("H_MANAGER", Position.ROLE, null, null);
        Position top = position("H_TOP", 0, null, bossRole);
        Position mid = position("H_MID", 1, top, managerRole);
        Position side = position("H_SIDE", 1, top, null);
        User boss = newUser("h_boss");
        User manager = newUser("h_manager");
        User worker = newUser("h_worker");
        User sideWorker = newUser("h_side");
        User outsider = newUser("h_outsider");
        assign(boss, bossRole, true);
        assign(manager, managerRole, true);
        assign(worker, position("H_LOW", 2, mid, null), true);
        assign(sideWorker, position("H_SIDE_LOW", 2, side, null), true);
        positionsService.getUsersWithPosition(boss.getId());
        assertThat(positionsService.getUserPositions(boss.getId()), contains(hasProperty("position", hasProperty("code", is("H_BOSS")))));
        // worker sits under H_MID, so its nearest leader is the H_MANAGER holder. The manager's
        // own leader is the H_BOSS holder of H_TOP.
        assertThat(positionsService.getLeadersOfUser(worker.getId(), 1, true), contains(manager));
        assertThat(positionsService.getLeadersOfUser(manager.getId(), 1, true), contains(boss));
        // At depth 1, boss reaches only manager. Depth 2 adds sideWorker, whose branch H_SIDE has
        // no role, but not worker, who already has manager as leader.
        assertThat(positionsService.getSubordinatesOfUser(boss.getId(), 1), contains(manager));
        assertThat(positionsService.getSubordinatesOfUser(boss.getId(), 2), containsInAnyOrder(manager, sideWorker));
        assertThat(positionsService.getSubordinatesOfUser(manager.getId(), 1), contains(worker));
        // The test expects the role position itself, not the led position, as the leader position:
        // H_MANAGER for worker and H_BOSS for manager.
        assertEquals(managerRole.getId(), positionsService.getLeaderPositionOfUser(worker.getId(), 2).getId());
        assertEquals(bossRole.getId(), positionsService.getLeaderPositionOfUser(manager.getId(), 1).getId());

        // "BEM Line Manager" makes outsider report to boss, and "BEM NOT Line Manager" cuts
        // manager off from boss. After these, boss's depth-1 subordinates are exactly outsider,
        // and manager has no leaders.
        for (String[] relation : new String[][]{{"BEM Line Manager", outsider.getId().toString()}, {"BEM NOT Line Manager", manager.getId().toString()}}) {
            mvc.perform(post("/org/userRelation/add").with(admin()).param("userFrom", boss.getId().toString())
                    .param("relationCode", relation[0]).param("userTo", relation[1]).param("save", ""));
        }
        assertThat(positionsService.getSubordinatesOfUser(boss.getId(), 1), contains(outsider));
        assertThat(positionsService.getLeadersOfUser(outsider.getId(), 1, true), contains(boss));
        assertThat(positionsService.getLeadersOfUser(manager.getId(), 1, true), empty());
    }

    @Test
    void deputyPeriodGivesTheDeputyThePositionsAndEditingReplacesThem() throws Exception {
        Position held = position("D_HELD", 3, null, null);
        User absent = newUser("d_absent");
        User deputy = newUser("d_deputy");
        saveUserPage(absent, null, held.getId() + "_" + deputy.getId(), false);
        // A period from today to three days ahead hands D_HELD to the deputy. On that copy, the
        // deputy field holds the absent user.
        deputyPeriod("/admin/deputies", absent, LocalDate.now(), LocalDate.now().plusDays(3));
        assertThat(positionsService.getUserPositions(deputy.getId()), contains(
                allOf(hasProperty("position", hasProperty("code", is("D_HELD"))), hasProperty("deputy", is(absent)))));
        DeputyPeriod period = commonRepository.all(DeputyPeriod.class, new Filter().where(Condition.equal("user", absent))).get(0);
        // Moving the same period wholly into the past leaves the deputy with no positions.
        deputyPeriod("/admin/deputies/" + period.getId(), absent, LocalDate.now().minusDays(9), LocalDate.now().minusDays(5));
        assertThat(positionsService.getUserPositions(deputy.getId()), empty());
        // Moving it back to today restores one position tied to the same period. The count on the
        // next check must be 1, so edits replace the period's entries rather than adding to them.
        deputyPeriod("/admin/deputies/" + period.getId(), absent, LocalDate.now(), LocalDate.now());
        assertThat(positionsService.getUserPositions(deputy.getId()), contains(hasProperty("period", hasProperty("id", is(period.getId())))));
        assertEquals(1, commonRepository.all(UserPosition.class, new Filter().where(Condition.equal("period", period))).size());
    }

    @Test
    void positionsOwnDeputyStandsInWhenAllRolesHaveNoDefaultDeputy() throws Exception {
        Position held = position("D_OWN", 3, null, null);
        User absent = newUser("d_own_absent");
        User deputy = newUser("d_own_deputy");
        // The all-roles flag is on but the absent user has no default deputy set, and the
        // position's own deputy is still expected to stand in.
        saveUserPage(absent, null, held.getId() + "_" + deputy.getId(), true);
        deputyPeriod("/admin/deputies", absent, LocalDate.now(), LocalDate.now());
        assertThat(positionsService.getUserPositions(deputy.getId()), contains(hasProperty("position", hasProperty("code", is("D_OWN")))));
    }

    @Test
    void absentUsersDefaultDeputyIsTheirPrimaryDeputy() throws Exception {
        User deputy = newUser("p_deputy");
        User absent = newUser("p_absent");
        // The default deputy is set directly on the user and saved. A period from today to
        // tomorrow then makes the absent user appear in the deputy's primary-deputy list.
        absent.setDefaultDeputy(deputy);
        commonRepository.save(absent);
        deputyPeriod("/admin/deputies", absent, LocalDate.now(), LocalDate.now().plusDays(1));
        assertThat(positionsService.userIsPrimaryDeputyOf(deputy.getId()), contains(absent));
    }

    @Test
    void disablingUserRemovesThemAsDeputy() throws Exception {
        Position held = position("X_HELD", 4, null, null);
        User holder = newUser("x_holder");
        User deputy = newUser("x_deputy");
        saveUserPage(holder, null, held.getId() + "_" + deputy.getId(), false);
        // Disabling the deputy must clear the deputy on the holder's position and keep the deputy
        // out of the users of that position.
        mvc.perform(post("/admin/users/" + deputy.getId() + "/disable").with(admin())).andExpect(redirectedUrl("/admin/users"));
        assertThat(positionsService.getUserPositions(holder.getId()), contains(hasProperty("deputy", nullValue())));
        assertThat(positionsService.getUsersWithPosition(held.getId()), not(hasItem(deputy)));
    }
}
