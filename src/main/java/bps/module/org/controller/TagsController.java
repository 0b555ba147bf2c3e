/*
 * Serves the tag pages under /org/tags for ORG_ADMIN users by passing requests to the position
 * handling of the parent controller, supplying Position.TAG as the level and sending redirects
 * back to tag URLs. The list filter is kept in the HTTP session as "tagsFilter". initFilter
 * supplies an empty one, list binds request criteria into it, and reset drops it from the session.
 */
package bps.module.org.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.repository.filter.PositionFilter;

import java.util.List;

import javax.validation.Valid;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 
 * Controller for tags page.
 * 
 *
 */
@Controller
@PreAuthorize("hasRole('ORG_ADMIN')")
@RequestMapping("/org/tags")
@SessionAttributes("tagsFilter")
public class TagsController extends PositionsController {
	public static final String id = "tags";
	
	/**
	 * Provides a new, empty PositionFilter as the "tagsFilter" model attribute, which the
	 * class-level SessionAttributes then stores so list criteria persist between requests.
	 */
	@ModelAttribute("tagsFilter")
	public PositionFilter initFilter() {
		return new PositionFilter();
	}
	
	@RequestMapping(params="reset", value="")
	public String reset(RedirectAttributes ra, SessionStatus ss) {
		// Marks this controller's session attributes complete, which removes the stored
		// tagsFilter, so the redirected list request starts again with a fresh filter from
		// initFilter.
		ss.setComplete();
		return "redirect:/org/tags/list";
	}
	
	/**
	 * Start add new tag.
	 */
	@RequestMapping("/add")
	public String add(Model model, User user) { return super.add(Position.TAG, model, user); }
	
	/**
	 * Handling cancel button.
	 */
	@RequestMapping(params="cancel", value={"/{id}", "/add", ""})
	public String cancel(RedirectAttributes ra) { return "redirect:/org/tags/list"; }
	
	/**
	 * View tag.
	 */
	@Override
	@RequestMapping("/{id}")
	public String view(@PathVariable Long id, Model model, RedirectAttributes redirectAttrs, User user) {
		return super.view(id, model, redirectAttrs, user);
	}
	
	/**
	 * Check possibility to save tag, if possible save it to DB and redirects
	 * to list, otherwise redirects to form again.
	 */
	@Override
	@RequestMapping(params="save", value={"/{id}", "/add"}, method=RequestMethod.POST)
	public String save(@Valid @ModelAttribute("position") PositionForm position, BindingResult errors, User user, Model model, 
			RedirectAttributes redirectAttrs) {
		return super.save(position, errors, user, model, redirectAttrs);
	}
	
	/**
	 * Delete document specified by guid and redirect to tag with id positionId.
	 */
	@Override
	@RequestMapping("/{positionId}/{guid}/delete")
	public String removePositionDocument(@PathVariable Long positionId, @PathVariable String guid, Model model, User user) {
		// The parent's return value is ignored; the redirect is built here so the user goes back
		// to the tag view for positionId instead of a generic position page.
		super.removePositionDocument(positionId, guid, model, user);
		return "redirect:/org/tags/"+positionId;
	}
	
	/**
	 * Show tags list with paging and ordering.
	 */
	@RequestMapping("/list")
	public String list(@Valid @ModelAttribute("tagsFilter") PositionFilter filter, BindingResult errors,
			@DefaultOrder(order="title") Table table,
			Model model, User user) {
		// Set after binding, so whatever level the request or session filter carried, the listing
		// only shows tags.
		filter.setLevel(Position.TAG);
		model.addAttribute("table", table);
		// The return value is not used; results reach the view through the same table object
		// already added to the model, which is filled in by the repository.
		positionRepository.list(filter, table);
		return "/org/position/tags";
	}
	
	/**
	 * Delete tag.
	 * 
	 */
	@RequestMapping(value="/{positionId}/delete", method=RequestMethod.POST)
	public String delete(@PathVariable Long positionId, User user, RedirectAttributes redirectAttrs) {
		// The parent's outcome, including the redirect, is returned unchanged; "tags" is the
		// section name passed along with the id.
		return super.delete(positionId, "tags", user, redirectAttrs);
	}
	
	/**
	 * Return list of current objects in JSON form
	 * @return List of {id, label} pairs.
	 */
	@Override
	@RequestMapping(value="/list.json")
	@ResponseBody
	public List<IdLabel> jsonList(@RequestParam String term, @RequestParam int level) {
		// Unlike list, the level here comes from the request parameter rather than being fixed to
		// Position.TAG.
		return super.jsonList(term, level);
	}
	
}
