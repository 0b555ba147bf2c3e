/*
 * Checks the org module's reports. The print-codes page groups positions by level, the assignments
 * page lists a position's users and line managers, and the user-positions report is read both as a
 * model and as an Excel workbook through Apache POI. Data is built with the shared helpers and
 * requests run as an admin.
 */
package bps.module.org;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.module.admin.model.User;
import bps.module.org.model.Position;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class ReportsTest extends WebTestSupport {

    @Test
    void printCodesListsPositionsByLevelThenTagsAndRoles() throws Exception {
        // R_B6 is created before R_A6, so the ordered contains on level6 shows that the codes are
        // sorted rather than kept in creation order. contains also requires that level6 holds
        // exactly these two.
        position("R_B6", 6, null, null);
        position("R_A6", 6, null, null);
        // A position at level Position.ROLE is expected under "roles" rather than under a numbered
        // level.
        position("R_ROLE", Position.ROLE, null, null);
        mvc.perform(get("/org/services").param("print_codes", "").with(admin()))
                .andExpect(view().name("/org/services/print_codes"))
                .andExpect(model().attribute("level6", contains(hasProperty("code", is("R_A6")), hasProperty("code", is("R_B6")))))
                .andExpect(model().attribute("roles", hasItem(hasProperty("code", is("R_ROLE")))));
    }

    @Test
    void assignmentsShowUsersAndLineManagersOrAnUnknownPosition() throws Exception {
        // R_TEAM gets R_LEAD as its fourth argument, and leader holds R_LEAD. The team's line
        // managers are therefore expected to be exactly leader, while member appears as its user.
        Position role = position("R_LEAD", Position.ROLE, null, null);
        Position team = position("R_TEAM", 3, null, role);
        User leader = newUser("r_leader");
        User member = newUser("r_member");
        assign(leader, role, true);
        assign(member, team, false);
        mvc.perform(get("/org/assignments/" + team.getId()).with(admin()))
                .andExpect(model().attribute("users", contains(member)))
                .andExpect(model().attribute("lineManagers", contains(leader)));
        // Id 0 matches no position, so the page reports errors on the "form" attribute instead of
        // lists.
        mvc.perform(get("/org/assignments/0").with(admin()))
                .andExpect(model().attributeHasErrors("form"));
    }

    @Test
    void reportListsUsersWithAndWithoutPositionsAndExportsThem() throws Exception {
        // Three users are set up: one holds a position, one holds none, and one holds a level 9
        // position whose level is deleted next.
        assign(newUser("r_placed"), position("R_PLACE", 4, null, null), true);
        newUser("r_unplaced");
        assign(newUser("r_unleveled"), position("R_UNLEVELED", 9, null, null), true);
        // Deleting level 9 leaves R_UNLEVELED on a level that no longer exists, and the report
        // must still render.
        mvc.perform(post("/org/level/delete/" + positionLevelRepository.getLevelsArray()[9].getId()).with(admin()));
        // The model's "users" list is kept so the Excel row count can be compared with it.
        List<?> users = (List<?>) mvc.perform(get("/org/user_positions_report").with(admin()))
                .andExpect(model().attribute("users", hasItem(hasProperty("login", is("r_unplaced")))))
                .andExpect(model().attribute("users", hasItem(hasProperty("defaultPosition", hasProperty("code", is("R_PLACE"))))))
                .andReturn().getModelAndView().getModel().get("users");
        // The excel parameter makes the same URL answer with the workbook bytes instead of a page.
        byte[] xls = mvc.perform(get("/org/user_positions_report").param("excel", "").with(admin())).andReturn().getResponse().getContentAsByteArray();
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Row 1, cell 1 holds the "Login" header.
            assertEquals("Login", sheet.getRow(1).getCell(1).getStringCellValue());
            // The sheet is expected to have two rows more than there are users, for example 7
            // physical rows for 5 users.
            assertEquals(2 + users.size(), sheet.getPhysicalNumberOfRows());
        }
    }
}
