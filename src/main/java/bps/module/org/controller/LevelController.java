/*
 * Provides list, add, edit, save and delete pages for position levels, restricted to ORG_ADMIN.
 * The list handler has the repository fill a Table ordered by level ascending. The add and view
 * handlers place a PositionLevel under "pl". save validates the level and stores it, returning to
 * the form on failure.
 */
package bps.module.org.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.org.model.PositionLevel;
import bps.module.org.repository.PositionLevelRepository;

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

@Controller
@RequestMapping("/org/level")
@PreAuthorize("hasRole('ORG_ADMIN')")
public class LevelController {
	public static final String id = "level";
	
	@Autowired
	PositionLevelRepository positionLevelRepository;
		
	/**
	 * Redirects to the bare list URL, so reset drops whatever parameters came with it.
	 */
	@RequestMapping(params="reset",value="/list")
	public String reset() {
		return "redirect:/org/level/list";
	}

	/**
	 * A cancel submit from either form returns to the list without saving.
	 */
	@RequestMapping(value = { "/view/{id}", "/add" }, params="cancel")
	public String cancel() {
		return "redirect:/org/level/list";
	}		
	
	@RequestMapping("/list")
	public String list(@ModelAttribute("filter") Object filter, @DefaultOrder(order = "level", asc = true) Table table) {
		// The return value is not used; the view reads its rows from the Table passed in.
		positionLevelRepository.list(table);
		return "/org/level/list";
	}	
	
	@RequestMapping("/add")
	public String add(Model model) {
		model.addAttribute("pl",new PositionLevel());
		return "/org/level/add";
	}
	
	@RequestMapping("/view/{id}")
	public String view(@PathVariable long id,Model model) {
		model.addAttribute("pl",positionLevelRepository.get(id));
		return "/org/level/view";
	}	
	
	@RequestMapping(value = { "/view/{id}", "/add" }, method = RequestMethod.POST, params = "save")
	public String save(@Valid @ModelAttribute("pl") PositionLevel level, BindingResult errors, User user) {
		// The form is chosen by whether the id is null. A new level with a validation error goes
		// back to add, and an existing one goes back to view.
		if (errors.hasErrors())
			return "/org/level/" + (level.getId() == null ? "add" : "view");
		try {
			positionLevelRepository.saveLevel(level,user);
		} catch (BPException e) {
			e.describeException(errors);
			return "/org/level/" + (level.getId() == null ? "add" : "view");
		}
		return "redirect:/org/level/list";
	}	
	
	@RequestMapping(value = "/delete/{id}", method = RequestMethod.POST)
	public String delete(@PathVariable long id) {
		// Only mapped for POST, so a plain link cannot trigger a delete.
		positionLevelRepository.delete(id);
		return "redirect:/org/level/list";
	}			
}
