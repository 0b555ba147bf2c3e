/*
 * Shared logic for pages that manage positions of a single level, used by subclasses that add
 * their own URL mappings. A subclass passes the level to add and a view name to delete. getView
 * maps the ROLE and TAG levels to the path segments used in views and redirects. Save turns
 * uploaded multipart files into BPSFile documents with their bytes before it saves the position.
 */
package bps.module.org.controller;

import bps.core.repository.Table;
import bps.core.util.BPSPropertyEditorSupport;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.repository.PositionsRepository;
import bps.module.org.repository.filter.PositionFilter;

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
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

public class PositionsController {

	/**
	 * Identifier "positions", kept separate from the "roles" id declared in RolesController.
	 */
	public final static String id = "positions";

	@Autowired
	PositionsRepository positionRepository;


	/**
	 * Same shape as PositionController's form, except that files holds raw uploads, which save
	 * converts into BPSFile documents.
	 */
	public static class PositionForm {
		Long id;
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

		List<CommonsMultipartFile> files;

		public List<CommonsMultipartFile> getFiles() {
			return files;
		}

		public void setFiles(List<CommonsMultipartFile> files) {
			this.files = files;
		}

	}

	/**
	 * The level decides the "view" attribute. The parents list is added empty here, and line
	 * managers are the ROLE positions sorted by title.
	 */
	protected void prepareForm(Model model, User user, int level) {

		model.addAttribute("can_edit_documents", user.hasRight("ORG_MANAGE_POSITION_DOCUMENTS"));
		model.addAttribute("view", this.getView(level));

		List<Position> parents = new ArrayList<Position>();

		Table<Position> t = new Table<Position>();
		t.setOrder("title");
		t.setAsc(true);

		model.addAttribute("parents", parents);

		t = new Table<Position>();
		t.setOrder("title");
		t.setAsc(true);
		PositionFilter filter = new PositionFilter();
		filter.setLevel(Position.ROLE);
		positionRepository.list(filter, t);

		model.addAttribute("lineManagers", t.getItems());

	}

	@InitBinder
	protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception {

		// A single editor registered for the Position type covers every Position property, both
		// parent and lineManager.
		binder.registerCustomEditor(Position.class, new BPSPropertyEditorSupport(Position.class));
		
	}

	/**
	 * The form is pre-set to the given level, so the level a subclass passes decides what is
	 * created.
	 */
	public String add(int level, Model model, User user) {

		PositionForm form = new PositionForm();
		form.setLevel(level);
		prepareForm(model, user, level);
		model.addAttribute("position", form);
		return "/org/position/add";
	}

	/**
	 * Returns "roles" for ROLE, "tags" for TAG and null for any other level.
	 */
	private String getView(int level) {

		if (level == Position.ROLE)
			return "roles";
		else if (level == Position.TAG)
			return "tags";
		return null;
	}

	@RequestMapping(params = "save", value = { "/{id}", "/add" }, method = RequestMethod.POST)
	public String save(@Valid @ModelAttribute PositionForm form, BindingResult errors, User user, Model model,
			RedirectAttributes redirectAttrs) {

		Position p = new Position();

		if (!errors.hasErrors()) {
			p.setId(form.getId());
			p.setCode(form.getCode());
			p.setLevel(form.getLevel());
			p.setParent(form.getParent());
			p.setTitles(form.getTitles());
			p.setLineManager(form.getLineManager());

			// Documents start as a new list, so only the files uploaded with this request are
			// attached.
			p.setDocuments(new ArrayList<BPSFile>());

			if (form.getFiles() != null)
				for (CommonsMultipartFile file : form.getFiles()) {

					// File inputs left empty arrive with size 0 and are skipped, so no empty
					// documents are stored.
					if (file.getSize() > 0) {
						BPSFile f = new BPSFile();
						// The size is narrowed to int, and each upload is stored unrestricted with
						// its content bytes.
						f.setSize((int) file.getSize());
						f.setMimeType(file.getContentType());
						f.setName(file.getOriginalFilename());
						f.setRestricted(false);
						BPSFileContent content = new BPSFileContent();
						content.setBytes(file.getBytes());
						f.setContent(content);

						p.getDocuments().add(f);
					}
				}

			try {
				positionRepository.savePosition(p, user);
			} catch (DataIntegrityViolationException e) {
				errors.rejectValue("code", "NotUnique", new Object[] { new DefaultMessageSourceResolvable("code") },
						null);
			}
		}

		if (errors.hasErrors()) {
			// The lists and the view name are rebuilt from the submitted level before the add or
			// view page is shown again.
			prepareForm(model, user, form.getLevel());
			return "/org/position/" + (form.getId() == null ? "add" : "view");
		} else {
			redirectAttrs.addFlashAttribute("flashmessage", MessageUtils.getMessage("messages.saved", new Object[] {
					MessageUtils.getMessage("org.pages.position." + form.getLevel()),
					p.getTitles().get(LocaleContextHolder.getLocale().getLanguage().toUpperCase()) }));
			// The redirect target follows the level, for example ROLE gives /org/roles/list.
			return "redirect:/org/" + this.getView(form.getLevel()) + "/list";
		}
	}

	public String view(@PathVariable Long id, Model model, RedirectAttributes redirectAttrs, User user) {

		Position position = positionRepository.getStatefull(id,
				new String[] { "subpositions", "parent", "documents" });
		if (position != null) {
			model.addAttribute("position", position);
			prepareForm(model, user, position.getLevel());
			return "/org/position/view";
		} else {
			redirectAttrs.addFlashAttribute("flasherror",
					MessageUtils.getMessage("errors.not_found", new Object[] { MessageUtils.getMessage("org.position"), id }));
			// When the position is not found, the user goes to the organizations list, not a
			// level-specific list.
			return "redirect:/org/organizations/list";
		}
	}

	public String removePositionDocument(@PathVariable Long positionId, @PathVariable String guid, Model model, User user) {


		positionRepository.removePositionDocument(positionId, guid, user);
		// Returns null; the subclass supplies the redirect after the removal.
		return null;
	}

	/**
	 * The view argument is the path segment for the redirect, so each subclass returns to its own
	 * list.
	 */
	public String delete(Long positionId, String view, User user, RedirectAttributes redirectAttrs) {

		String entityTitle = MessageUtils.getMessage("org.position");
		Position u = null;

		if (positionId != null && (u = positionRepository.get(positionId)) != null) {
			try {
				positionRepository.delete(positionId, user);
				redirectAttrs.addFlashAttribute("flashmessage", MessageUtils.getMessage("messages.deleted",
						new Object[] { entityTitle, u.getTitles().get(LocaleContextHolder.getLocale().getLanguage().toUpperCase()) }));
			} catch (Exception e) {
				redirectAttrs.addFlashAttribute("flasherror",
						MessageUtils.getMessage("errors.cannot_delete", new Object[] { entityTitle,
								u.getTitles().get(LocaleContextHolder.getLocale().getLanguage().toUpperCase()), e.getMessage() }));
			}
		} else
			redirectAttrs.addFlashAttribute("flasherror",
					MessageUtils.getMessage("errors.not_found", new Object[] { entityTitle, positionId }));
		return "redirect:/org/" + view + "/list";

	}

	public List<IdLabel> jsonList(String term, int level) {

		String lang = LocaleContextHolder.getLocale().getLanguage().toUpperCase();

		// The results are mapped to id/label pairs, with each label being the title in the current
		// language.
		List<Position> positions = positionRepository.findPositionsByHint(term, lang, 10, level);
		List<IdLabel> result = new ArrayList<IdLabel>();
		for (Position u : positions) {
			result.add(new IdLabel(u.getId().toString(), u.getTitles().get(lang)));
		}
		return result;
	}

}
