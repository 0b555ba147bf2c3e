/*
 * Drives the user-relation pages end to end through MockMvc, signed in as the seeded admin.
 * Relations are added with the form post in relate, then checked through the filtered list, the
 * delete action and the username lookup. Each test makes fresh users with newUser and looks only
 * for rows tied to them, because the in-memory database outlives a single test and may already
 * hold other relations.
 */
package bps.module.org;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.admin.model.User;
import bps.module.org.model.UserRelation;

import org.junit.jupiter.api.Test;

class UserRelationTest extends WebTestSupport {

    /**
     * Posts the add form with both user ids as text. A redirect to the list is the only accepted
     * outcome, so a refused save, which renders the view instead, fails the calling test here.
     */
    private void relate(User from, String code, User to) throws Exception {
        mvc.perform(post("/org/userRelation/add").with(admin()).param("userFrom", from.getId().toString())
                        .param("relationCode", code).param("userTo", to.getId().toString()).param("save", ""))
                .andExpect(redirectedUrl("/org/userRelation/list"));
    }

    @Test
    void relationIsSavedListedAndFilteredByCode() throws Exception {
        User boss = newUser("ur_boss");
        User worker = newUser("ur_worker");
        // The two relations have different codes, so the filter below has a row it must leave out.
        relate(boss, "BEM Line Manager", worker);
        relate(worker, "BEM NOT Line Manager", boss);
        // hasItem and everyItem are used instead of an exact list: other rows with this code may
        // exist, but no row with another code may appear.
        mvc.perform(get("/org/userRelation/list").with(admin()).param("item.relationCode", "BEM NOT Line Manager"))
                .andExpect(model().attribute("table", hasProperty("items", hasItem(hasProperty("userFrom", is(worker))))))
                .andExpect(model().attribute("table", hasProperty("items", everyItem(hasProperty("relationCode", is("BEM NOT Line Manager"))))));
    }

    @Test
    void relationWithoutUserToIsRefused() throws Exception {
        // An empty userTo must not be saved. The form view comes back with a field error on userTo
        // and the relations attribute still set, and there is no redirect.
        mvc.perform(post("/org/userRelation/add").with(admin()).param("userFrom", newUser("ur_alone").getId().toString())
                        .param("relationCode", "BEM Line Manager").param("userTo", "").param("save", ""))
                .andExpect(view().name("org/userRelation/view"))
                .andExpect(model().attributeHasFieldErrors("userRelation", "userTo"))
                .andExpect(model().attributeExists("relations"));
    }

    @Test
    void deleteHidesRelation() throws Exception {
        User from = newUser("ur_from");
        relate(from, "BEM Line Manager", newUser("ur_to"));
        // The new user is in no other relation, so the filter on userFrom yields exactly this one
        // and get(0) is it.
        UserRelation relation = commonRepository.all(UserRelation.class, new Filter()
                .where(Condition.equal("userFrom", from))).get(0);
        mvc.perform(post("/org/userRelation/" + relation.getId() + "/delete").with(admin())).andExpect(redirectedUrl("/org/userRelation/list"));
        // This checks by id rather than for an empty list, so only the deleted row's absence is
        // asserted.
        mvc.perform(get("/org/userRelation/list").with(admin()).param("item.userFrom", from.getId().toString()))
                .andExpect(model().attribute("table", hasProperty("items", not(hasItem(hasProperty("id", is(relation.getId())))))));
    }

    @Test
    void usernamesFindUsersByName() throws Exception {
        User u = newUser("ur_findme");
        // newUser stores the last name as the upper-cased login, so the term FINDME matches
        // UR_FINDME. The expected label is first and last name joined by a space, with the id
        // quoted as a string.
        mvc.perform(get("/org/userRelation/usernames.json").param("term", "FINDME").with(admin()))
                .andExpect(content().string(containsString("{\"id\":\"" + u.getId() + "\",\"label\":\"ur_findme UR_FINDME\"}")));
    }
}
