/*
 * Adds the URL mappings under /org/roles for positions at the ROLE level, requiring the ORG_ADMIN
 * role, and delegates most of the work to PositionsController with the level and view name fixed
 * to roles. It also keeps its own session filter and answers whether a role is in use by an active
 * user.
 */
package bps.module.org.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.repository.filter.PositionFilter;
import bps.module.org.service.PositionsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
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

@Controller
@PreAuthorize("hasRole('ORG_ADMIN')")
@RequestMapping("/org/roles")
@SessionAttributes("rolesFilter")
public class RolesController extends PositionsController {
	
	public final static String id = "roles";

	@Autowired private PositionsService positionsService;
	
	@ModelAttribute("rolesFilter") public PositionFilter initFilter() {
		return new PositionFilter();
	}
	
	/**
	 * Ends the session attributes so the next list request starts from an empty filter.
	 */
	@RequestMapping(params = "reset", value = "/list") public String reset(SessionStatus ss){
		ss.setComplete();
		return "redirect:/org/roles/list";
	}
	
	
	/**
	 * Any request with a cancel parameter on the form URLs returns to the list without saving.
	 */
	@RequestMapping(params = "cancel", value = {"/{id}", "/add", ""}) public String cancel(RedirectAttributes ra) {
		return "redirect:/org/roles/list";
	}
	
	@RequestMapping("/add") public String add(Model model, User user) {
		return super.add(Position.ROLE, model, user);
	}
	
	@Override
	@RequestMapping("/{id}") public String view(@PathVariable Long id, Model model, RedirectAttributes redirectAttrs, User user) {
		return super.view(id, model, redirectAttrs, user);
	}
	
	@Override
	@RequestMapping(params = "save", value = { "/{id}", "/add" }, method = RequestMethod.POST) public String save(@Valid @ModelAttribute("position") PositionsController.PositionForm form
			, BindingResult errors, User user, Model model, RedirectAttributes redirectAttrs) {
		return super.save(form, errors, user, model, redirectAttrs);
	}
	
	@Override
	@RequestMapping("/{positionId}/{guid}/delete") public String removePositionDocument(@PathVariable Long positionId, @PathVariable String guid, Model model, User user) {
		// The base method returns null, so the redirect back to the role's view page is built
		// here.
		super.removePositionDocument(positionId, guid, model, user);
		return "redirect:/org/roles/" + positionId;
	}
	
	@RequestMapping("/list") public String list(@Valid @ModelAttribute("rolesFilter") PositionFilter filter, BindingResult errors, @DefaultOrder(order="title") Table<Position> table, Model model, User user) {
		// The level is forced to ROLE on every request, whatever the session filter holds.
		filter.setLevel(Position.ROLE);
		model.addAttribute("table", table);
		positionRepository.list(filter, table);
		return "/org/position/roles";
	}
	
	@RequestMapping(value = "/{positionId}/delete", method = RequestMethod.POST)
	public String delete(@PathVariable Long positionId, User user, RedirectAttributes redirectAttrs) {
		return super.delete(positionId, "roles", user, redirectAttrs);
	}
	
	@RequestMapping(value = "/{positionId}/used", method = RequestMethod.GET)
	public @ResponseBody Map<String, Object> used(@PathVariable("positionId") Long positionId) {

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("result", positionsService.positionIsUsedByActiveUser(positionId));

		return result;
	}
	
	
	@Override
	@RequestMapping("/list.json") public @ResponseBody List<IdLabel> jsonList(@RequestParam String term, @RequestParam int level) {
		return super.jsonList(term, level);
	}
}
