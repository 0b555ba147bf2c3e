/*
 * Spring MVC controller, limited to the REPORTING role, that shows who holds a given organisation
 * position. The page handler looks up the position and adds its label, its holders and, where the
 * position has a line manager, the holders of that manager position. The JSON endpoint serves
 * position suggestions for a search term as id/label pairs.
 */
package bps.module.org.controller;

import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.repository.PositionsRepository;
import bps.module.org.repository.filter.PositionFilter;
import bps.module.org.service.PositionsService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@PreAuthorize("hasRole('REPORTING')")
@RequestMapping("/org/assignments")
public class AssignmentsController {
	
	@Autowired
	PositionsRepository positionsRepository;
	
	@Autowired
	PositionsService positionsService;
	
	@RequestMapping("")
	public String undefined() {
		return "/org/assignments";
	}
		
	public static class Form {
		
		String hint;
		
		public String getHint() {
			return hint;
		}
		
		public void setHint(String hint) {
			this.hint = hint;
		}
	}
	
	/**
	 * Runs before every handler here, so the view always finds a "form" attribute, even on the
	 * bare page.
	 */
	@ModelAttribute("form")
	public Form form() {
		return new Form();
	}
	
	@RequestMapping("{posId}")
	public String view(@ModelAttribute Form form, BindingResult errors, @PathVariable Long posId, Model model, Table table) {
		Position p = positionsRepository.get(posId);
		if(p != null) {
			model.addAttribute("posId",posId);
			// For title Clerk and code C1 the label is "Clerk (C1)", the same format the JSON
			// labels use.
			model.addAttribute("posName",p.getTitle() + " (" + p.getCode() + ")");
			List<User> users = positionsService.getUsersWithPosition(posId);
			model.addAttribute("users",users);
			//Display line managers only when necessary
			if(p.getLineManager() != null)
				model.addAttribute("lineManagers",positionsService.getUsersWithPosition(p.getLineManager().getId()));
		}
		else errors.reject("org.pages.assignments.errors.position_not_found");
		return "/org/assignments";		
	}
	
	@RequestMapping("/positions.json")
	@ResponseBody
	public List<IdLabel> positions(HttpServletRequest request) {
		// A missing term gives null, which is passed to the filter unchanged.
		String term = request.getParameter("term");
		PositionFilter filter = new PositionFilter();
		filter.setHint(term);
		Table t = positionsRepository.list(filter,new Table(1,10,"title",true));
		List<IdLabel> result = new ArrayList<IdLabel>();
		for(Position u : (List<Position>)t.getItems()) {
			// The id goes out as a string, with the same "title (code)" label as the page.
			result.add(new IdLabel(u.getId().toString(),u.getTitle() + " (" + u.getCode() + ")"));
		}
		return result;				
	}		
}
