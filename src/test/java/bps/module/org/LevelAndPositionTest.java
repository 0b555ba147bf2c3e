/*
 * Drives the level and position screens through MockMvc as an admin and checks the results through
 * positionsRepository and positionLevelRepository. The tests cover saving and listing levels with
 * range and duplicate checks, and saving positions under a parent with the lower-level and
 * unique-code rules. They also cover delete behaviour for subpositions, document upload, serving
 * and removal together with the change log, and the ordering of all positions by title in the
 * current locale. Both private helpers send a "save" parameter and an English title, which the
 * form expects when storing.
 */
package bps.module.org;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.core.repository.common.Filter;
import bps.module.admin.model.ChangeLogRecord;
import bps.module.org.model.Position;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

class LevelAndPositionTest extends WebTestSupport {
    /**
     * Posts the add-level form with the English title "L" plus the level, for example "L7" for 7.
     * It returns the ResultActions so the caller can assert either a redirect or form errors.
     */
    private ResultActions saveLevel(int level) throws Exception {
        return mvc.perform(post("/org/level/add").with(admin()).param("level", "" + level).param("titles['EN']", "L" + level).param("save", ""));
    }

    /**
     * Builds a multipart request rather than a plain post, so a test can attach files with
     * .file(...). No user is attached here, so callers add .with(admin()). The parent is optional
     * and is sent by its id.
     */
    private MockMultipartHttpServletRequestBuilder position(String code, int level, Position parent) {
        MockMultipartHttpServletRequestBuilder request = multipart("/org/position/add");
        request.param("code", code).param("level", "" + level).param("titles['EN']", code + " title").param("save", "");
        if (parent != null) {
            request.param("parent", parent.getId().toString());
        }
        return request;
    }

    @Test
    void levelIsSavedAndListed() throws Exception {
        saveLevel(7).andExpect(redirectedUrl("/org/level/list"));
        mvc.perform(get("/org/level/list").with(admin()))
                .andExpect(model().attribute("table", hasProperty("items", hasItem(hasProperty("title", is("L7"))))));
    }

    @Test
    void levelOutsideZeroToNineAndDuplicateLevelAreRefused() throws Exception {
        // Level 12 lies outside 0 to 9. The form is rendered again with errors on the "pl"
        // attribute instead of redirecting.
        saveLevel(12).andExpect(view().name("/org/level/add")).andExpect(model().attributeHasErrors("pl"));
        // The first save of level 8 succeeds. The second save of the same level fails with
        // level_already_exists on the level field.
        saveLevel(8).andExpect(redirectedUrl("/org/level/list"));
        saveLevel(8).andExpect(model().attributeHasFieldErrorCode("pl", "level", "org.errors.level.level_already_exists"));
        // The test expects element 8 of getLevelsArray to be the level just saved, so the array is
        // read by level number.
        Long id = positionLevelRepository.getLevelsArray()[8].getId();
        // Editing an existing level to 12 is refused in the same way and renders the view page
        // again.
        mvc.perform(post("/org/level/view/" + id).with(admin()).param("id", "" + id).param("level", "12").param("save", ""))
                .andExpect(view().name("/org/level/view")).andExpect(model().attributeHasErrors("pl"));
    }

    @Test
    void positionIsSavedUnderParentAndListed() throws Exception {
        mvc.perform(position("LP_TOP", 0, null).with(admin())).andExpect(redirectedUrl("/org/position/list"));
        // The saved position is read back by code only to get its id for the child's parent
        // parameter.
        Position top = positionsRepository.findByCode("LP_TOP");
        mvc.perform(position("LP_SUB", 1, top).with(admin())).andExpect(redirectedUrl("/org/position/list"));
        assertEquals(top.getId(), positionsRepository.findByCode("LP_SUB").getParent().getId());
        // The hint "lp_sub" is lowercase, yet the list is expected to find code LP_SUB.
        mvc.perform(get("/org/position/list").param("hint", "lp_sub").with(admin()))
                .andExpect(model().attribute("table", hasProperty("items", hasItem(hasProperty("code", is("LP_SUB"))))));
        // The json lookup filters by term and level and returns the title as "label".
        mvc.perform(get("/org/position/list.json").param("term", "LP_SUB").param("level", "1").with(admin()))
                .andExpect(content().string(containsString("\"label\":\"LP_SUB title\"")));
    }

    @Test
    void parentMustBeOfLowerLevelAndCodeUnique() throws Exception {
        // The response is not checked; this call only creates a level 2 parent.
        mvc.perform(position("LP_P", 2, null).with(admin()));
        Position parent = positionsRepository.findByCode("LP_P");
        // A child at the same level 2 as its parent is refused with parent_level_lower, and the
        // view name is "/org/position/addn" as it stands.
        mvc.perform(position("LP_SAME", 2, parent).with(admin()))
                .andExpect(view().name("/org/position/addn"))
                .andExpect(model().attributeHasFieldErrorCode("position", "parent", "org.errors.position.parent_level_lower"));
        // Sending the code LP_P a second time yields a NotUnique error on the code field.
        mvc.perform(position("LP_P", 2, null).with(admin()))
                .andExpect(model().attributeHasFieldErrorCode("position", "code", "NotUnique"));
    }

    @Test
    void deleteHidesPositionAndDetachesSubpositions() throws Exception {
        mvc.perform(position("LP_DEL", 3, null).with(admin()));
        Position deleted = positionsRepository.findByCode("LP_DEL");
        // A level 4 child under a level 3 parent satisfies the lower-level rule, so this save
        // succeeds.
        mvc.perform(position("LP_CHILD", 4, deleted).with(admin()));
        mvc.perform(post("/org/position/" + deleted.getId() + "/delete").with(admin())).andExpect(redirectedUrl("/org/position/list"));
        // After deletion, get returns null for the position, and the child is kept but loses its
        // parent instead of being deleted with it.
        assertNull(positionsRepository.get(deleted.getId()));
        assertNull(positionsRepository.findByCode("LP_CHILD").getParent());
        mvc.perform(get("/org/position/list").with(admin()))
                .andExpect(model().attribute("table", hasProperty("items", not(hasItem(hasProperty("code", is("LP_DEL")))))));
    }

    @Test
    void documentIsUploadedServedAndRemoved() throws Exception {
        // The part name "files" must match the request parameter that the position form reads its
        // uploads from.
        MockMultipartFile file = new MockMultipartFile("files", "plan.txt", "text/plain", "the plan".getBytes());
        mvc.perform(position("LP_DOC", 5, null).file(file).with(admin())).andExpect(redirectedUrl("/org/position/list"));
        Long id = positionsRepository.findByCode("LP_DOC").getId();
        // The "documents" association is named so that it is fetched together with the position
        // and can be read here.
        Position p = positionsRepository.getStatefull(id, new String[]{"documents"});
        String guid = p.getDocuments().get(0).getGuid();
        // The position's file URL only forwards to the generic /files/<guid>. MockMvc does not
        // follow forwards, so the content is fetched with a separate request.
        mvc.perform(get("/org/position/files/" + guid).with(admin())).andExpect(forwardedUrl("/files/" + guid));
        mvc.perform(get("/files/" + guid).with(admin())).andExpect(content().string("the plan"));
        // The change log size is taken before removing an unknown "not-attached" document. That
        // call still redirects back to the position but must add no record.
        int logged = commonRepository.all(ChangeLogRecord.class, new Filter()).size();
        mvc.perform(get("/org/position/" + id + "/not-attached/delete").with(admin())).andExpect(redirectedUrl("/org/position/" + id));
        assertEquals(logged, commonRepository.all(ChangeLogRecord.class, new Filter()).size());
        // Removing by the real guid deletes the document, so the position then has zero documents.
        mvc.perform(get("/org/position/" + id + "/" + guid + "/delete").with(admin())).andExpect(redirectedUrl("/org/position/" + id));
        assertEquals(0, positionsRepository.getStatefull(id, new String[]{"documents"}).getDocuments().size());
    }

    @Test
    void allPositionsAreOrderedByTitleInTheCallersLanguage() throws Exception {
        // The English titles default to "LP_ALPHA title" and "LP_BETA title", while the Slovak
        // titles are Zeta and Alfa. The two orders are therefore opposite: alpha comes first in
        // English and beta comes first in Slovak.
        mvc.perform(position("LP_ALPHA", 6, null).param("titles['SK']", "Zeta").with(admin()));
        mvc.perform(position("LP_BETA", 6, null).param("titles['SK']", "Alfa").with(admin()));
        Position alpha = positionsRepository.findByCode("LP_ALPHA");
        Position beta = positionsRepository.findByCode("LP_BETA");
        // The finally block resets the locale, so later code on this thread does not inherit the
        // Slovak locale set below.
        try {
            LocaleContextHolder.setLocale(Locale.ENGLISH);
            // all() with no arguments is expected to sort by the locale held in
            // LocaleContextHolder.
            List<Long> ids = positionsRepository.all().stream().map(Position::getId).collect(Collectors.toList());
            assertTrue(ids.indexOf(alpha.getId()) < ids.indexOf(beta.getId()));
            LocaleContextHolder.setLocale(new Locale("sk"));
            ids = positionsRepository.all().stream().map(Position::getId).collect(Collectors.toList());
            assertTrue(ids.indexOf(beta.getId()) < ids.indexOf(alpha.getId()));
        } finally {
            LocaleContextHolder.resetLocaleContext();
        }
    }
}
