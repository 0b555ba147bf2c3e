/*
 * Checks that the org module is wired into the host application. Its beans must be in the Spring
 * context, its menu entries must appear on the home page according to the caller's rights, and a
 * user without rights must be refused.
 */
package bps.module.org;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.module.org.controller.LevelController;
import bps.module.org.repository.PositionsRepository;

import org.junit.jupiter.api.Test;

class HostTest extends WebTestSupport {

    @Test
    void contextHoldsTheModulesRepositoriesAndControllers() {
        // getBean throws when no bean of the type exists, so these bare calls are the assertions.
        context.getBean(PositionsRepository.class);
        context.getBean(LevelController.class);
        context.getBean(OrgModule.class);
    }

    @Test
    void homeShowsOrgMenuForAdmin() throws Exception {
        mvc.perform(get("/").with(admin()))
                .andExpect(view().name("home"))
                .andExpect(model().attribute("menu", hasItems(
                        hasProperty("titleKey", is("org.menu.main")),
                        hasProperty("titleKey", is("org.menu.level")),
                        hasProperty("titleKey", is("org.menu.user_positions_report")))));
    }

    @Test
    void reportingUserSeesOnlyReportingMenu() throws Exception {
        // A user created with OrgModule.REPORTING must see the reporting entry but not the main
        // org entry.
        mvc.perform(get("/").with(user(newUser("reporter", OrgModule.REPORTING))))
                .andExpect(model().attribute("menu", hasItem(hasProperty("titleKey", is("org.menu.reporting")))))
                .andExpect(model().attribute("menu", not(hasItem(hasProperty("titleKey", is("org.menu.main"))))));
    }

    @Test
    void userWithoutRightsIsRefused() throws Exception {
        // A user with no rights gets HTTP 403 on the level list instead of a page.
        mvc.perform(get("/org/level/list").with(user(newUser("nobody")))).andExpect(status().isForbidden());
    }
}
