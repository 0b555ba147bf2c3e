/*
 * Reporting pages under /org/services, requiring the REPORTING role. print_codes gathers the
 * positions of each defined level, then the tags and roles, each sorted by code, for a printable
 * code list.
 */
package bps.module.org.controller;

import bps.core.repository.Table;
import bps.module.org.model.Position;
import bps.module.org.model.PositionLevel;
import bps.module.org.repository.PositionLevelRepository;
import bps.module.org.repository.PositionsRepository;
import bps.module.org.repository.filter.PositionFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@PreAuthorize("hasRole('REPORTING')")
@RequestMapping("/org/services")
public class ServicesController {
	
	public final static String id = "services";

	@Autowired PositionsRepository positionsRepository;
	@Autowired PositionLevelRepository positionLevelRepository;
	
	public static class Form{
		
	}
	
	@RequestMapping("") public String undefined(Model model) {
		model.addAttribute("form", new Form());
		return "/org/services/services";
	}
	
	@RequestMapping(value = "", params="print_codes") public String print_codes(Model model) {
		Table<Position> t = new Table<Position>();
		PositionFilter filter = new PositionFilter();
		t.setOrder("code");
		t.setAsc(true);
		// One filter and one table are reused, and only the level changes, so each model entry
		// "level" plus the level number holds that level's positions.
		for(PositionLevel level : positionLevelRepository.all()) {
			filter.setLevel(level.getLevel());
			model.addAttribute("level"+level.getLevel(), positionsRepository.list(filter, t).getItems());
		}
		// Tags and roles are listed after the numbered levels, through the same filter.
		filter.setLevel(Position.TAG);
		model.addAttribute("tags", positionsRepository.list(filter, t).getItems());
		filter.setLevel(Position.ROLE);
		model.addAttribute("roles", positionsRepository.list(filter, t).getItems());
		return "/org/services/print_codes";
	}
}
