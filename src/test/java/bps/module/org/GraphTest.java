/*
 * Tests the organisation graph page at /org/graph/view through MockMvc as an admin. Each test
 * builds positions, role positions and users with the shared support helpers, then matches the
 * "nodes" model attribute. The node helper picks out one node by its title and pairs that with a
 * further property matcher, so each expectation pins down a single node. The first test covers
 * leaders, members, parent links and whether role positions appear at all. The second covers which
 * nodes are marked visible when filtering by user or by a position list, and the compact print
 * view.
 */
package bps.module.org;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.module.admin.model.User;
import bps.module.org.model.Position;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class GraphTest extends WebTestSupport {

    /**
     * Passes when some node has a positionTitle equal to the code followed by " title" and also
     * satisfies other. Wrapping it in not(...) therefore asserts that no node matches both at
     * once.
     */
    private Matcher<Iterable<? super Object>> node(String title, Matcher<Object> other) {
        return hasItem(Matchers.<Object>allOf(hasProperty("positionTitle", is(title + " title")), other));
    }

    @Test
    void graphHoldsPositionsWithLeadersAndMembersAndRolesOnlyOnRequest() throws Exception {
        // The role position is passed as the fourth argument of G_TOP, and the test expects the
        // role's holder (boss) to show up as G_TOP's leader.
        Position role = position("G_BOSS", Position.ROLE, null, null);
        Position top = position("G_TOP", 0, null, role);
        Position sub = position("G_SUB", 1, top, null);
        User boss = newUser("g_boss");
        User member = newUser("g_member");
        // namesake copies member's first and last name and is saved again, so the members check
        // proves that two users with identical names stay as separate members.
        User namesake = newUser("g_namesake");
        namesake.setFirstName(member.getFirstName());
        namesake.setLastName(member.getLastName());
        commonRepository.save(namesake);
        assign(boss, role, true);
        // member and namesake get different values for the third argument, yet both are expected
        // among G_SUB's members, so that flag does not decide membership here.
        assign(member, sub, true);
        assign(namesake, sub, false);
        // With no with_roles parameter, the graph must not hold a node for the role position at
        // level Position.ROLE.
        mvc.perform(get("/org/graph/view").with(admin()))
                .andExpect(view().name("org/graph"))
                .andExpect(model().attribute("nodes", node("G_TOP", hasProperty("leaders", contains(boss)))))
                .andExpect(model().attribute("nodes", node("G_SUB", allOf(hasProperty("members", containsInAnyOrder(member, namesake)), hasProperty("parentId", is(top.getId()))))))
                .andExpect(model().attribute("nodes", not(node("G_BOSS", hasProperty("level", is(Position.ROLE))))));
        // An empty with_roles parameter is enough to switch roles on, and the role node then lists
        // boss as its member.
        mvc.perform(get("/org/graph/view").param("with_roles", "").with(admin()))
                .andExpect(model().attribute("nodes", node("G_BOSS", hasProperty("members", contains(boss)))));
    }

    @Test
    void filterByUserMarksOnlyThatUsersNodes() throws Exception {
        // The user holds G_MINE and G_ALSO but not G_OTHER, which is created only as a node that
        // should be hidden.
        Position mine = position("G_MINE", 2, null, null);
        position("G_OTHER", 2, null, null);
        User user = newUser("g_found");
        assign(user, mine, true);
        assign(user, position("G_ALSO", 2, null, null), false);
        // Filtering by user id marks the user's G_MINE visible and G_OTHER, which the user does
        // not hold, invisible.
        mvc.perform(get("/org/graph/view").param("user", user.getId().toString()).with(admin()))
                .andExpect(model().attribute("nodes", node("G_MINE", hasProperty("visible", is(true)))))
                .andExpect(model().attribute("nodes", node("G_OTHER", hasProperty("visible", is(false)))));
        // print_compact changes the view name to org/graph_print_compact while keeping the
        // filtering by positions.
        mvc.perform(get("/org/graph/view").param("positions", mine.getId().toString()).param("print_compact", "").with(admin()))
                .andExpect(view().name("org/graph_print_compact"))
                .andExpect(model().attribute("nodes", node("G_MINE", hasProperty("visible", is(true)))));
        // When both filters are given, G_ALSO is held by the user but absent from the positions
        // list, and it is expected to be hidden, so the list narrows the user's nodes.
        mvc.perform(get("/org/graph/view").param("user", user.getId().toString()).param("positions", mine.getId().toString()).with(admin()))
                .andExpect(model().attribute("nodes", node("G_MINE", hasProperty("visible", is(true)))))
                .andExpect(model().attribute("nodes", node("G_ALSO", hasProperty("visible", is(false)))));
    }
}
