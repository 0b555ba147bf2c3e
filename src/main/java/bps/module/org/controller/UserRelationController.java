/*
 * Serves the role-restricted admin pages for user relation records: a filtered, paged list, add
 * and view forms, save, delete, and a JSON lookup of users by name hint. The list filter is kept
 * in the HTTP session under "userRelationsFilter", so it persists across list requests until reset
 * clears it. Add, view and a failed save each put the relation-type choices into the model before
 * rendering a form. A successful save, a delete or a cancel redirects back to the list.
 */
package bps.module.org.controller;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.util.BPSPropertyEditorSupport;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;
import bps.module.admin.repository.filter.UsersFilter;
import bps.module.org.model.UserRelation;
import bps.module.org.repository.UserRelationRepository;
import bps.module.org.repository.filter.UserRelationFilter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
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
 * 
 * Controller for custom user relations page.
 * 
 */
@Controller
@PreAuthorize("hasRole('ORG_ADMIN')")
@RequestMapping("/org/userRelation")
@SessionAttributes("userRelationsFilter")
public class UserRelationController {
	public static final String id = "userRelation";
	
	@Autowired
	private CommonRepository commonRepository;
	
	@Autowired
	private UserRelationRepository userRelationRepository;

	@Autowired
	private UsersRepository usersRepository;
	
	@ModelAttribute("userRelationsFilter")
	public UserRelationFilter initFilter() {
		return new UserRelationFilter();
	}
	
	@RequestMapping(params="reset", value="/list" )
	public String reset(SessionStatus ss) {
		// Marking the session complete drops the stored filter, so the redirected list request
		// starts again from initFilter().
		ss.setComplete();
		return "redirect:/org/userRelation/list";
	}
	
	/**
	 * Matched when a form is submitted with a cancel parameter, so edits are discarded without
	 * binding, validation or saving.
	 */
	@RequestMapping(params="cancel", value={"/{id}", "/add"} )
	public String cancel(RedirectAttributes ra) { return "redirect:/org/userRelation/list"; }
	
	@InitBinder
	public void initBinder(ServletRequestDataBinder binder) {
		// Form fields typed as User are converted from request strings by this editor; without it,
		// binding a relation's user fields would fail type conversion.
		binder.registerCustomEditor(User.class, new BPSPropertyEditorSupport(User.class));
	}
	
	private void prepareForm( Model model ){
		// The first value of each pair is the value submitted with the form, and the second is the
		// localized label shown for it.
		List<IdLabel> relations = new ArrayList<IdLabel>();
		relations.add( new IdLabel("BEM Line Manager", MessageUtils.getMessage("org.pages.userRelation.leader")));
		relations.add( new IdLabel("BEM NOT Line Manager", MessageUtils.getMessage("org.pages.userRelation.not_leader")));
		model.addAttribute( "relations", relations );
	}
	
	/**
	 * Start add new user's relations.
	 */
	@RequestMapping("/add")
	public String add(Model model) { 
		model.addAttribute("userRelation", new UserRelation());
		prepareForm( model );
		return "org/userRelation/add"; 
	}
	
	/**
	 * View user's relation.
	 */
	@RequestMapping("/{id}")
	public String view(@PathVariable Long id, Model model) {
		model.addAttribute("userRelation", commonRepository.get(UserRelation.class, id));
		prepareForm( model );
		return "org/userRelation/view";
	}
	
	/**
	 * Check possibility to save user's relation, if possible save it to DB and redirects
	 * to list, otherwise shows the form again.
	 */
	@RequestMapping( params="save", value={"/{id}", "/add"}, method=RequestMethod.POST)
	public String save(@Valid @ModelAttribute("userRelation") UserRelation relation, BindingResult errors, Model model) {
		// The relation is written only when validation and binding produced no errors.
		if (!errors.hasErrors()) {
			userRelationRepository.save(relation);
		} else {
			// The redisplayed form still needs the relation choices; the invalid relation and its
			// errors stay in the model for the view.
			prepareForm( model );
		}
		// Both the add and the edit path fall back to the view template on errors.
		return !errors.hasErrors() ? "redirect:/org/userRelation/list" : "org/userRelation/view";
	}
	
	/**
	 * Show user's relations list with paging and ordering.
	 */
	@RequestMapping("/list")
	public String list(@Valid @ModelAttribute("userRelationsFilter") UserRelationFilter filter, BindingResult errors, Table table, Model model) {
		// The repository fills the passed Table with the page of results that the list view reads.
		userRelationRepository.list(filter, table);
		return "/org/userRelation/list";
	}
	
	/**
	 * Delete user's relation with requested id.
	 */
	@RequestMapping(value="/{id}/delete", method=RequestMethod.POST)
	public String delete(@PathVariable Long id) {
		// Mapped to POST only, so a plain link or GET request cannot delete.
		userRelationRepository.delete(id);
		return "redirect:/org/userRelation/list";
	}
	
	/**
	 * Return users matching the name hint as {id, full name} pairs.
	 * 
	 */
	@RequestMapping(value="/usernames.json")
	@ResponseBody
	public List<IdLabel> usernames( HttpServletRequest request ) {
		// The parameter is null when absent and is passed to the filter unchanged.
		final String term = request.getParameter("term");
		final UsersFilter filter = new UsersFilter();
		filter.setNameHint(term);
		// Requests one page of at most ten matching users, sorted on name.
		Table t = usersRepository.list(filter, new Table(1, 10, "name", true));
		List<IdLabel> result = new ArrayList<IdLabel>();
		// The items are cast to User, and each id is turned into a string for the id/label pair.
		for( User u : (List<User>)t.getItems() )
			result.add( new IdLabel(u.getId().toString(), u.getFullName()));
		return result;
	}
}
