/*
 * Serves the admin pages for positions in the organizational structure: a list with a filter kept
 * in the session, add, view, save, delete, removal of an attached document, a JSON lookup by text,
 * and forwarding of file downloads. The add and view pages get their select lists from
 * prepareForm. The binder turns the submitted parent and line-manager ids back into Position
 * entities before save runs. Save checks the parent's level, copies the form into a new Position
 * and passes it to the repository; on error it re-renders the form, and on success it redirects to
 * the list with a flash message.
 */
package bps.module.org.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.model.PositionLevel;
import bps.module.org.repository.PositionLevelRepository;
import bps.module.org.repository.PositionsRepository;
import bps.module.org.repository.filter.PositionFilter;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Because positionsFilter is a session attribute, the filter the user submits on the list page
 * survives between requests until reset ends the session attributes.
 */
@Controller
@PreAuthorize("hasRole('ORG_ADMIN')")
@RequestMapping("/org/position")
@SessionAttributes("positionsFilter")
public class PositionController {

	
	public final static String id = "position";

	@Autowired
	PositionsRepository positionRepository;
	@Autowired
	PositionLevelRepository positionLevelRepository;

	/**
	 * Spring calls this only when the session holds no positionsFilter, so a fresh filter starts
	 * limited to organizational-structure positions.
	 */
	@ModelAttribute("positionsFilter")
	public PositionFilter initFilter() {
		PositionFilter pf = new PositionFilter();
		pf.setOnlyOrganizationalStructurePositions(true);
		return pf;
	}

	/**
	 * Backing object for the add and view forms. Save reads files, not documents, when it fills
	 * the new Position's documents.
	 */
	public static class PositionForm {
		Long id;
		/**
		 * A null or empty code becomes a validation error, so save skips the repository and
		 * re-renders the form.
		 */
		@NotEmpty
		String code;
		int level;
		Position parent;
		Position lineManager;
		List<BPSFile> documents;

		public Position getLineManager() {
			return lineManager;
		}

		public void setLineManager(Position lineManager) {
			this.lineManager = lineManager;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public List<BPSFile> getDocuments() {
			return documents;
		}

		public void setDocuments(List<BPSFile> documents) {
			this.documents = documents;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public Position getParent() {
			return parent;
		}

		public void setParent(Position parent) {
			this.parent = parent;
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public Map<String, String> getTitles() {
			return titles;
		}

		public void setTitles(Map<String, String> titles) {
			this.titles = titles;
		}

		Map<String, String> titles;

		List<BPSFile> files;

		public List<BPSFile> getFiles() {
			return files;
		}

		public void setFiles(List<BPSFile> files) {
			this.files = files;
		}

	}

	protected void prepareForm(Model model, User user) {

		// The view uses this flag to decide whether document editing is offered; it comes from the
		// current user's rights, not from the position.
		model.addAttribute("can_edit_documents", user.hasRight("ORG_MANAGE_POSITION_DOCUMENTS"));

		List<Position> parents = new ArrayList<Position>();

		Table<Position> t = new Table<Position>();
		t.setOrder("title");
		t.setAsc(true);

		PositionFilter filter = new PositionFilter();
		filter.setOnlyOrganizationalStructurePositions(true);

		// list fills the Table in place, which is why the items are read from t afterwards and not
		// from a return value.
		positionRepository.list(filter, t);

		parents.addAll(t.getItems());
		model.addAttribute("parents", parents);
		model.addAttribute("levels", positionLevelRepository.all("level", true));

		// A new Table and filter are used so the parent list above is not mixed with the role
		// query; line managers are all ROLE-level positions, sorted by title.
		t = new Table<Position>();
		t.setOrder("title");
		t.setAsc(true);
		filter = new PositionFilter();
		filter.setLevel(Position.ROLE);

		positionRepository.list(filter, t);

		model.addAttribute("lineManagers", t.getItems());

	}

	/**
	 * The two editors let the parent and lineManager selects post a numeric id and get a Position,
	 * and render a Position back as its id.
	 */
	@InitBinder
	protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception {

		binder.registerCustomEditor(Position.class, "parent", new PropertyEditorSupport() {
			@Override
			public String getAsText() {
				Position s = (Position) getValue();
				// A missing parent renders as null, so no option is preselected.
				if (s == null) {
					return null;
				}
				return s.getId().toString();
			}

			@Override
			public void setAsText(String text) {

				// If the text is not a number or the lookup throws, the exception is dropped and
				// setValue is skipped.
				try {
					setValue(positionRepository.get(Long.parseLong(text)));
				} catch (Exception e) {
				}
			}
		});

		// Same id-to-Position conversion as for parent, bound to the lineManager property.
		binder.registerCustomEditor(Position.class, "lineManager", new PropertyEditorSupport() {
			@Override
			public String getAsText() {
				Position s = (Position) getValue();
				if (s == null) {
					return null;
				}
				return s.getId().toString();
			}

			@Override
			public void setAsText(String text) {

				try {
					setValue(positionRepository.get(Long.parseLong(text)));
				} catch (Exception e) {
				}
			}
		});

	}

	@RequestMapping("/add")
	public String add(Model model, User user) {

		// The form goes into the model under "position", the same name save binds, so validation
		// errors show on this form.
		PositionForm form = new PositionForm();
		prepareForm(model, user);
		model.addAttribute("position", form);
		return "/org/position/addn";
	}

	/**
	 * Handles POSTs that carry a save parameter, for both a new position (/add) and an existing
	 * one (/{id}).
	 */
	@RequestMapping(params = "save", value = { "/{id}", "/add" }, method = RequestMethod.POST)
	public String save(@Valid @ModelAttribute("position") PositionForm form, BindingResult errors, User user, Model model,
			RedirectAttributes redirectAttrs) {

		// The parent must have a smaller level number than the position itself. For example,
		// parent level 1 and form level 2 passes, while parent level 2 and form level 2 is
		// rejected because 2 >= 2.
		if (form.getParent() != null && form.getParent().getLevel() >= form.getLevel()) {
			errors.rejectValue("parent", "org.errors.position.parent_level_lower", null, null);
		}

		// Created even when there are errors, so the code below can always refer to p.
		Position p = new Position();

		if (!errors.hasErrors()) {
			p.setId(form.getId());
			p.setCode(form.getCode());
			p.setLevel(form.getLevel());
			p.setParent(form.getParent());
			p.setTitles(form.getTitles());
			p.setLineManager(form.getLineManager());

			p.setDocuments(form.getFiles());

			// A duplicate code shows up as a DataIntegrityViolationException and is turned into a
			// NotUnique error on the code field, which sends the user back to the form.
			try {
				positionRepository.savePosition(p, user);
			} catch (DataIntegrityViolationException e) {
				errors.rejectValue("code", "NotUnique", new Object[] { new DefaultMessageSourceResolvable("code") },
						null);
			}
		}

		if (errors.hasErrors()) {
			// The select lists are not kept between requests, so they are rebuilt before the form
			// is re-rendered.
			prepareForm(model, user);
			return "/org/position/" + (form.getId() == null ? "addn" : "viewn");
		} else {
			// The flash text uses the level's localized name, taken from the key
			// org.pages.position plus the level number, and the saved position's title.
			redirectAttrs.addFlashAttribute("flashmessage", MessageUtils.getMessage("messages.saved",
					new Object[] { MessageUtils.getMessage("org.pages.position." + form.getLevel()), p.getTitle() }));
			return "redirect:/org/position/list";
		}
	}

	@RequestMapping("/{id}")
	public String view(@PathVariable Long id, Model model, RedirectAttributes redirectAttrs, User user) {

		// Loads the position with its subpositions, parent and documents so the view page can show
		// them.
		Position position = positionRepository.getStatefull(id,
				new String[] { "subpositions", "parent", "documents" });
		if (position != null) {
			model.addAttribute("position", position);
			prepareForm(model, user);
			return "/org/position/viewn";
		} else {
			redirectAttrs.addFlashAttribute("flasherror",
					MessageUtils.getMessage("errors.not_found", new Object[] { MessageUtils.getMessage("org.position"), id }));
			return "redirect:/org/position/list";
		}
	}

	/**
	 * After the repository removes the document, the user is sent back to the same position's view
	 * page.
	 */
	@RequestMapping("/{positionId}/{guid}/delete")
	public String removePositionDocument(@PathVariable Long positionId, @PathVariable String guid, Model model, User user) {


		positionRepository.removePositionDocument(positionId, guid, user);
		return "redirect:/org/position/" + positionId;
	}

	@RequestMapping(value = "/{positionId}/delete", method = RequestMethod.POST)
	public String delete(@PathVariable Long positionId, User user, RedirectAttributes redirectAttrs) {

		String entityTitle = MessageUtils.getMessage("org.position");
		Position u = null;

		// The position is fetched first so its title is still available for the message after it
		// is deleted.
		if (positionId != null && (u = positionRepository.get(positionId)) != null) {
			try {
				positionRepository.delete(positionId, user);
				// Titles are keyed by the upper-cased language code of the current locale, for
				// example "de" becomes "DE".
				redirectAttrs.addFlashAttribute("flashmessage", MessageUtils.getMessage("messages.deleted",
						new Object[] { entityTitle, u.getTitles().get(LocaleContextHolder.getLocale().getLanguage().toUpperCase()) }));
			} catch (Exception e) {
				// Any exception from delete is shown to the user as a cannot_delete message that
				// includes the exception text.
				redirectAttrs.addFlashAttribute("flasherror",
						MessageUtils.getMessage("errors.cannot_delete", new Object[] { entityTitle,
								u.getTitles().get(LocaleContextHolder.getLocale().getLanguage().toUpperCase()), e.getMessage() }));
			}
		} else
			redirectAttrs.addFlashAttribute("flasherror",
					MessageUtils.getMessage("errors.not_found", new Object[] { entityTitle, positionId }));
		return "redirect:/org/position/list";

	}

	/**
	 * Feeds an autocomplete. Each match becomes an id/label pair whose label is the title in the
	 * current language.
	 */
	@RequestMapping("/list.json")
	public @ResponseBody List<IdLabel> jsonList(String term, int level) {

		String lang = LocaleContextHolder.getLocale().getLanguage().toUpperCase();

		List<Position> positions = positionRepository.findPositionsByHint(term, lang, 10, level);
		List<IdLabel> result = new ArrayList<IdLabel>();
		for (Position u : positions) {
			result.add(new IdLabel(u.getId().toString(), u.getTitles().get(lang)));
		}
		return result;
	}

	@RequestMapping(value = "/list", params = "reset")
	public String reset(SessionStatus status) {
		// Ends the session attributes, so the redirected list request gets a new default filter
		// from initFilter.
		status.setComplete();
		return "redirect:/org/position/list";
	}

	@RequestMapping("/list")
	public String list(@Valid @ModelAttribute("positionsFilter") PositionFilter filter, BindingResult errors,
			@DefaultOrder(order = "title") Table<Position> table, Model model, User user) {

		model.addAttribute("table", table);
		// These flags are forced on every request, whatever the session filter holds.
		filter.setWithSubpositions(true);
		filter.setOnlyOrganizationalStructurePositions(true);

		positionRepository.list(filter, table);

		// Indexed by each level's number, so the view can look up a PositionLevel directly; slots
		// with no level stay null.
		PositionLevel[] levels = new PositionLevel[10];
		for (PositionLevel level : positionLevelRepository.all("level", true))
			levels[level.getLevel()] = level;
		model.addAttribute("levelsList", positionLevelRepository.all("level", true));
		model.addAttribute("levels", levels);

		return "/org/position/list";
	}

	@RequestMapping("files/{guid}")
	public String document(@PathVariable String guid, HttpServletRequest request) {
		// The attribute marks the request as forwarded for the file handler reached through
		// /files/{guid}.
		request.setAttribute("forwarded", true);
		return "forward:/files/" + guid;
	}
}
