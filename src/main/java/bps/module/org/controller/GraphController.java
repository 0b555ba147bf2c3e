/*
 * Builds an organisation chart for ORG_ADMIN users and serves it as a page and as several print
 * layouts. Each view handler calls prepareModel, which groups current user assignments by position
 * and builds one PositionNode per position, skipping tag positions and, unless roles are
 * requested, role positions. It then sorts the nodes by member count and, when the filter names a
 * user or positions, marks each node's visibility through setPositionVisibility. The graph and
 * normal print handlers also add every position, sorted by title, to the model. The request binder
 * turns User and Position parameters into objects through the injected converters, and users.json
 * returns labels for a search term.
 */
package bps.module.org.controller;

import bps.core.util.IdLabel;
import bps.module.admin.model.User;
import bps.module.org.controller.property.PropertyConverter;
import bps.module.org.model.Position;
import bps.module.org.model.PositionLevel;
import bps.module.org.model.UserPosition;
import bps.module.org.repository.PositionLevelRepository;
import bps.module.org.repository.PositionsRepository;
import bps.module.org.repository.filter.GraphFilter;
import bps.module.org.service.PositionsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.support.SessionStatus;

@Controller
@PreAuthorize("hasRole('ORG_ADMIN')")
@RequestMapping("/org/graph")
public class GraphController extends PositionsController {
	
	public static final String id = "graph";
	
	@Autowired
	PositionLevelRepository positionLevelRepository;
	
	@Autowired
	PositionsService positionsService;	
	
	@Autowired
	PositionsRepository positionsRepository;
	
	@Autowired
	@Qualifier("org_userConverter")
	private PropertyConverter userConverter;
	
	@Autowired
	@Qualifier("positionConverter")	
	private PropertyConverter positionConverter;
	
	/**
	 * One chart box per position. parentId links to the parent position's id, leaders are the
	 * users holding the line manager position, and members are the users holding this position.
	 * visible is only written when a filter applies, so otherwise it keeps its default of false.
	 */
	public static class PositionNode {
		Long id;
		Long parentId;
		int level;
		Position position;
		String positionTitle;
		List<User> leaders;
		String leaderRole;
		List<User> members;
		boolean visible;
		
		
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public Long getParentId() {
			return parentId;
		}
		public void setParentId(Long parentId) {
			this.parentId = parentId;
		}
		public boolean isVisible() {
			return visible;
		}
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
		public Position getPosition() {
			return position;
		}
		public void setPosition(Position position) {
			this.position = position;
		}
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public String getPositionTitle() {
			return positionTitle;
		}
		public void setPositionTitle(String positionTitle) {
			this.positionTitle = positionTitle;
		}
		public List<User> getLeaders() {
			return leaders;
		}
		public void setLeaders(List<User> leaders) {
			this.leaders = leaders;
		}
		public String getLeaderRole() {
			return leaderRole;
		}
		public void setLeaderRole(String leaderRole) {
			this.leaderRole = leaderRole;
		}
		public List<User> getMembers() {
			return members;
		}
		public void setMembers(List<User> members) {
			this.members = members;
		}
		
	}

	/**
	 * Lets User and Position values in the request, such as those bound into GraphFilter, be
	 * converted from parameters by the two converters. Empty multipart files are not bound.
	 */
	@InitBinder
	public void initBinder(ServletRequestDataBinder binder) {
		binder.setBindEmptyMultipartFiles(false);
		binder.registerCustomEditor(User.class, userConverter.getPropertyEditor());
		binder.registerCustomEditor(Position.class, positionConverter.getPropertyEditor());
	}	
	
	@RequestMapping("/view")
	public String graph(@ModelAttribute GraphFilter filter, Model model) {
		
		// Gathers the positions of every level the level repository returns. The sort compares
		// titles directly, so every title must be non-null.
		List<Position> allPositions = new ArrayList<Position>();
		for(PositionLevel level : positionLevelRepository.all())
			allPositions.addAll(positionsRepository.all(level.getLevel()));
		Collections.sort(allPositions, new Comparator<Position>() {
			@Override
			public int compare(Position o1, Position o2) {
				return o1.getTitle().compareTo(o2.getTitle());
			}});		
		
		model.addAttribute("allPositions",allPositions);
		
		prepareModel(model, filter);
		return "org/graph";
	}
	
	/**
	 * Builds a fresh filter, so no other filter values from the request are bound here; only
	 * withRoles is set before delegating to graph.
	 */
	@RequestMapping(value="/view",params="with_roles")
	public String graphWithRoles(Model model) {
		GraphFilter filter = new GraphFilter();
		filter.setWithRoles(true);
		return graph(filter,model);
	}
	
	@RequestMapping(value="/view",params="reset")
	public String reset(SessionStatus status) {
		// Marks this controller's session attributes as complete so Spring clears them, then
		// redirects to the unfiltered view.
		status.setComplete();
		return "redirect:/org/graph/view";
	}	
	
	@RequestMapping(value="/view",params="print")
	public String graph_print(@ModelAttribute GraphFilter filter,Model model) {
		
		List<Position> allPositions = new ArrayList<Position>();
		for(PositionLevel level : positionLevelRepository.all())
			allPositions.addAll(positionsRepository.all(level.getLevel()));
		Collections.sort(allPositions, new Comparator<Position>() {
			@Override
			public int compare(Position o1, Position o2) {
				return o1.getTitle().compareTo(o2.getTitle());
			}});		
		
		model.addAttribute("allPositions",allPositions);
		
		prepareModel(model,filter);
		return "org/graph_print_normal";
	}
	
	/**
	 * The vertical, compact and adaptive prints skip the sorted allPositions list and only get
	 * filter and nodes.
	 */
	@RequestMapping(value="/view",params="print_vertical")
	public String graph_print_vertical(@ModelAttribute GraphFilter filter,Model model) {
		prepareModel(model,filter);
		return "org/graph_print_vertical";
	}

	@RequestMapping(value="/view",params="print_compact")
	public String graph_print_compact(@ModelAttribute GraphFilter filter,Model model) {
		prepareModel(model,filter);
		return "org/graph_print_compact";
	}
	
	@RequestMapping(value="/view",params="print_adaptive")
	public String graph_print_adaptive(@ModelAttribute GraphFilter filter,Model model) {
		prepareModel(model,filter);
		return "org/graph_print_adaptive";
	}
	
	
	
	@RequestMapping(value="/users.json", method=RequestMethod.GET)
	@ResponseBody
	public List<IdLabel> getUsers(HttpServletRequest request) {
		// Passes the term as given to the converter; it is null when the parameter is absent.
		String term = request.getParameter("term");
		return userConverter.getLabels(term);
	}		
	
	
	/**
	 * Runs two tests in order. The user test passes when no user is filtered, or when a leader or
	 * member has the filtered user's id. Only if that passes does the position test run, which
	 * passes when the position list is null or empty or contains this node's position id. For
	 * example, with a user filter and no positions, a node listing that user among its members
	 * ends up visible.
	 */
	private boolean setPositionVisibility(PositionNode node, List<Position> filteredPositions, User filteredUser) {
		//Test if there is a user on this position
		boolean userTestOK = false;
		if(filteredUser != null) {
			//search in leaders and in members
			if(node.getLeaders() != null)
				for(User u : node.getLeaders()) {
					// Users are matched by id, not by object identity, since bound users and
					// loaded users are separate instances.
					if(u.getId().equals(filteredUser.getId())) {
						userTestOK = true;
						break;
					}
				}
			if(node.getMembers() != null)
				for(User u : node.getMembers()) {
					if(u.getId().equals(filteredUser.getId())) {
						userTestOK = true;
						break;
					}
				}								
		}
		else userTestOK = true;
		
		//Test if there is one of positions in filter
		boolean positionTestOK = false;
		if(userTestOK) {
			//test if positions is among filtered positions
			if(filteredPositions != null && filteredPositions.size()>0) {
				Long positionId = null;
				if(node.getPosition() != null)
					positionId = node.getPosition().getId();
				
				if(positionId != null)
					for(Position p : filteredPositions)
						if(p.getId().equals(positionId)) {
							positionTestOK = true;
							break;
						}
					
			}
			else positionTestOK = true;
		}
		
		// The node is visible only if the position test passed and at least one filter is active.
		// With no filter at all this yields false, which is why prepareModel calls this method
		// only when a filter is set.
		node.setVisible(
				(positionTestOK && filteredUser != null) || 
				(positionTestOK && filteredPositions != null && filteredPositions.size()>0));
		return node.isVisible();
	}
	
	public void prepareModel(Model model, GraphFilter filter) {
		// Maps a position id to its users. The TreeMap keys on "nameLF id", so users come out in
		// name order, and the id suffix keeps two users with the same name from replacing each
		// other.
		Map<Long,Map<String,User>> userPositionsMap = new HashMap<Long, Map<String,User>>();
		for (UserPosition up : positionsService.getUserPositions()) {
			// Only assignments without a period are used. The map is created before the deleted or
			// disabled check, so a position whose users are all excluded gets an empty members
			// list rather than null.
			if(up.getPeriod() == null) {
				Map<String, User> users = userPositionsMap.get(up.getPosition().getId());
				if(users == null) {
					users = new TreeMap<String, User>();
					userPositionsMap.put(up.getPosition().getId(), users);
				}
				if(!up.getUser().isDeleted() && !up.getUser().isDisabled())
					users.put(up.getUser().getNameLF() + " " + up.getUser().getId(), up.getUser());
			}
		}
		
		List<PositionNode> nodes = new ArrayList<GraphController.PositionNode>();
		
		for(Position p : positionsRepository.all()) {
			//skip level 20 unless roles are requested, always skip level 10
			if(p.getLevel() == Position.ROLE && !filter.isWithRoles() || p.getLevel() == Position.TAG)
				continue;
			
			PositionNode node = new PositionNode();
			node.setId(p.getId());
			if(p.getParent()!=null) 
				node.setParentId(p.getParent().getId());
			node.setPosition(p);
			node.setLevel(p.getLevel());
			node.setPositionTitle(p.getTitle());
			// The leader role is the line manager position's title. The leaders are the users
			// assigned to that position, copied in name order.
			if(p.getLineManager() != null) {
				node.setLeaderRole(p.getLineManager().getTitle());
				Map<String, User> leaders = userPositionsMap.get(p.getLineManager().getId());
				if(leaders != null)
					node.setLeaders(new ArrayList<User>(leaders.values()));
			}
			Map<String, User> members = userPositionsMap.get(p.getId());
			if(members != null)
				node.setMembers(new ArrayList<User>(members.values()));
			nodes.add(node);
		}
		// Sorts nodes so those with the most members come first, counting null members as zero.
		// Collections.sort is stable, so nodes with equal counts keep the repository's order.
		Comparator<PositionNode> comparatorByMembers = new Comparator<PositionNode>() {
			@Override
			public int compare(PositionNode o1, PositionNode o2) {
				Integer sz1 = o1.getMembers() == null ? 0 : o1.getMembers().size();
				Integer sz2 = o2.getMembers() == null ? 0 : o2.getMembers().size();
				return sz2.compareTo(sz1);
			}};
		Collections.sort(nodes,comparatorByMembers);
		
		//positions filter
		List<Position> filteredPositions = filter.getPositions();
		User filteredUser = filter.getUser();
		// Visibility is computed only when the filter names a user or at least one position;
		// otherwise every node keeps visible false.
		if(filteredPositions != null && filteredPositions.size()>0 || filteredUser != null)
			for(PositionNode pn : nodes)
				setPositionVisibility(pn, filteredPositions, filteredUser);						
		
		model.addAttribute("filter",filter);
		model.addAttribute("nodes",nodes);
	}

}
