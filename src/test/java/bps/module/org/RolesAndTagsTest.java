/*
 * Covers role and tag positions, each managed under its own URL prefix, /org/roles and /org/tags,
 * while saved as positions with level Position.ROLE or Position.TAG. The tests check that each
 * kind appears only in its own list and that the json lookup works. They also cover refusing
 * duplicate codes, the "used" check, the redirect after delete, and resetting the tags filter kept
 * in the HTTP session.
 */
package bps.module.org;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;

import org.hamcrest.Matcher;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

class RolesAndTagsTest extends WebTestSupport {
    /**
     * view is the URL segment "roles" or "tags". The level sent with it is what marks the saved
     * position as a role or a tag.
     */
    private ResultActions save(String view, String code, int level) throws Exception {
        return mvc.perform(post("/org/" + view + "/add").with(admin())
                .param("code", code).param("level", "" + level).param("titles['EN']", code + " title").param("save", ""));
    }

    /**
     * Matches a table whose items include an entry with the given code.
     */
    private Matcher<Object> listed(String code) {
        return hasProperty("items", hasItem(hasProperty("code", is(code))));
    }

    @Test
    void roleAndTagAreListedEachInItsOwnList() throws Exception {
        save("roles", "RT_ROLE", Position.ROLE).andExpect(redirectedUrl("/org/roles/list"));
        save("tags", "RT_TAG", Position.TAG).andExpect(redirectedUrl("/org/tags/list"));
        // The roles list renders the view /org/position/roles and must hold the role but not the
        // tag.
        mvc.perform(get("/org/roles/list").with(admin())).andExpect(view().name("/org/position/roles"))
                .andExpect(model().attribute("table", listed("RT_ROLE")))
                .andExpect(model().attribute("table", not(listed("RT_TAG"))));
        mvc.perform(get("/org/tags/list").with(admin()))
                .andExpect(model().attribute("table", listed("RT_TAG")))
                .andExpect(model().attribute("table", not(listed("RT_ROLE"))));
        // The json lookup is sent level 10 and must answer exactly one entry, with the id as a
        // quoted string and the title as its label.
        mvc.perform(get("/org/tags/list.json").param("term", "RT_TAG").param("level", "10").with(admin()))
                .andExpect(content().string("[{\"id\":\"" + positionsRepository.findByCode("RT_TAG").getId() + "\",\"label\":\"RT_TAG title\"}]"));
    }

    @Test
    void duplicateRoleCodeIsRefused() throws Exception {
        save("roles", "RT_DUP", Position.ROLE);
        // The second save with the same code renders /org/position/add again with a NotUnique
        // error on the code.
        save("roles", "RT_DUP", Position.ROLE).andExpect(view().name("/org/position/add"))
                .andExpect(model().attributeHasFieldErrorCode("position", "code", "NotUnique"));
    }

    @Test
    void roleIsUsedOnceAnActiveUserHoldsIt() throws Exception {
        save("roles", "RT_USED", Position.ROLE);
        Position role = positionsRepository.findByCode("RT_USED");
        // Before anyone holds the role, the used check answers {"result":false}.
        mvc.perform(get("/org/roles/" + role.getId() + "/used").with(admin())).andExpect(content().string("{\"result\":false}"));
        // The assignment is saved straight through commonRepository rather than through a
        // controller. A freshly created holder is then enough for the check to answer true.
        UserPosition up = new UserPosition();
        up.setUser(newUser("rt_holder"));
        up.setPosition(role);
        commonRepository.save(up);
        mvc.perform(get("/org/roles/" + role.getId() + "/used").with(admin())).andExpect(content().string("{\"result\":true}"));
    }

    @Test
    void deleteReturnsToItsOwnList() throws Exception {
        save("tags", "RT_GONE", Position.TAG);
        Position tag = positionsRepository.findByCode("RT_GONE");
        // Deleting from the tags prefix redirects back to the tags list rather than to the
        // positions list.
        mvc.perform(post("/org/tags/" + tag.getId() + "/delete").with(admin())).andExpect(redirectedUrl("/org/tags/list"));
        assertNull(positionsRepository.get(tag.getId()));
    }

    @Test
    void resetClearsTheTagsFilter() throws Exception {
        // One MockHttpSession is shared by all three requests, so the filter stored by the first
        // request is still there for the reset and for the check.
        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/org/tags/list").param("hint", "RT_X").session(session).with(admin()))
                .andExpect(model().attribute("tagsFilter", hasProperty("hint", is("RT_X"))));
        // The reset parameter on /org/tags clears the stored filter and redirects to the list,
        // where the hint is then null.
        mvc.perform(get("/org/tags").param("reset", "").session(session).with(admin())).andExpect(redirectedUrl("/org/tags/list"));
        mvc.perform(get("/org/tags/list").session(session).with(admin()))
                .andExpect(model().attribute("tagsFilter", hasProperty("hint", nullValue())));
    }
}
