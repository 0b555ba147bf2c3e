/*
 * Builds a report of enabled, non-deleted users and their current positions, shown as a page or
 * downloaded as an Excel sheet. prepareModel groups each user's position records that have no
 * period into one UserPositionView, gives every position a PositionLevel so its level title can be
 * printed, adds enabled users with no such record, and sorts the views by user name. The page
 * handler puts that list in the model, while excel turns it into a four-column DocumentTable and
 * renders it through DocumentService.
 */
package bps.module.org.controller;

import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;
import bps.module.dgm.model.Document;
import bps.module.dgm.model.table.DocumentTable;
import bps.module.dgm.model.table.DocumentTableBodyRow;
import bps.module.dgm.model.table.DocumentTableHeaderRow;
import bps.module.dgm.model.table.cell.DocumentTableCell;
import bps.module.dgm.model.table.cell.DocumentTableHeaderCell;
import bps.module.dgm.service.DocumentService;
import bps.module.org.model.Position;
import bps.module.org.model.PositionLevel;
import bps.module.org.model.UserPosition;
import bps.module.org.repository.PositionLevelRepository;
import bps.module.org.service.PositionsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 
 * Controller for user's positions report page.
 * 
 */
@Controller
@PreAuthorize("hasRole('REPORTING')")
@RequestMapping("/org/user_positions_report")
public class UserPositionsReportController {
	@Autowired
	PositionsService positionsService;
	@Autowired
	PositionLevelRepository positionLevelRepository;
	@Autowired
	UsersRepository usersRepository;
	
	@Autowired
	DocumentService documentService;
	
	/**
	 * Holds all position records of one user; every entry added belongs to the same user, so the
	 * name and login are read from the first entry.
	 */
	public class UserPositionView {
		List<UserPosition> positions = new ArrayList<UserPosition>();
		
		public void add( UserPosition up ){
			positions.add(up);
		}
		
		public String getLogin(){
			// Returns null only for an empty view, which prepareModel never stores, since each
			// view gets an entry before or as it is put in the map.
			if( positions.size() > 0 )
				return positions.get(0).getUser().getLogin();
			
			return null;
		}
		
		public String getUser(){
			if( positions.size() > 0 ){
				return positions.get(0).getUser().getNameLF();
			}
			
			return null ;
		}
				
		public Position getDefaultPosition(){
			for( UserPosition up : positions ){
				if( up.isDefaultPosition() ){
					return up.getPosition();
				}
			}
			
			return null;
		}
		
		public String getDefaultDeputy(){
			for( UserPosition up : positions ){
				if( up.isDefaultPosition() ){
					// Only the first entry flagged as default is used; a missing deputy yields
					// null, which excel treats as no deputy.
					return up.getDeputy() != null ? up.getDeputy().getNameLF() : null;
				}
			}
			
			return null;
		}
		
		public List<Position> getPositions(){
			List<Position> result = new ArrayList<Position>();
			for( UserPosition up : positions ){
				// Default entries go to the primary column instead, and placeholder entries for
				// users without positions have a null position, so they are skipped and the list
				// stays empty.
				if( !up.isDefaultPosition() && up.getPosition() != null )
					result.add( up.getPosition() );
			}
			
			return result;
		}
	}
		
	private List<UserPositionView> prepareModel(){
		Map<Long, UserPositionView> userPositionViewMap = new TreeMap<Long, UserPositionView>();
		final PositionLevel[] levels = positionLevelRepository.getLevelsArray();
		
		// Getting all positions
		for( UserPosition up : positionsService.getUserPositions() ){
			// Records with no user, a deleted or disabled user, or any period set are left out, so
			// only current assignments of active users appear.
			if( up.getUser() != null 
					&& !up.getUser().isDeleted() 
					&& up.getUser().isEnabled()
					&& up.getPeriod() == null ){
                UserPositionView upv = userPositionViewMap.get(up.getUser().getId());
				if( upv == null ){
					upv = new UserPositionView();
					userPositionViewMap.put(up.getUser().getId(), upv);
				}
				upv.add( up );
				if( up.getPosition() != null ){
					// fix position level for tags && roles
					if( up.getPosition().getLevel() == Position.ROLE ){
						up.getPosition().setPositionLevel(new PositionLevel());
						Map<String, String> title = new HashMap<String, String>();
						title.put("EN", MessageUtils.getMessage("org.pages.role"));
						up.getPosition().getPositionLevel().setTitles(title);
					}else if( up.getPosition().getLevel() == Position.TAG ){
						up.getPosition().setPositionLevel(new PositionLevel());
						Map<String, String> title = new HashMap<String, String>();
						title.put("EN", MessageUtils.getMessage("org.pages.tag"));
						up.getPosition().getPositionLevel().setTitles(title);
					}else{
						// Any other level number is used directly as an array index, e.g. level 2
						// takes levels[2], so levels must cover every such value.
						up.getPosition().setPositionLevel(levels[up.getPosition().getLevel()]);
					}
				}
			}
		}
		
		// active users without positions are also needed in the report
		for( User u : usersRepository.all() ){
			// This also catches users whose records were all excluded above, such as those having
			// only records with a period.
			if( u.isEnabled() && !u.isDeleted() && !userPositionViewMap.containsKey(u.getId()) ){
				UserPositionView upv = new UserPositionView();
				// A placeholder with just the user lets getUser and getLogin work; it is not
				// default and has no position, so both position columns come out empty.
				UserPosition up = new UserPosition();
				up.setUser(u);
				upv.add(up);
				userPositionViewMap.put(u.getId(), upv);
			}
		}
		
		
		// List of positions
		final List<UserPositionView> result = new ArrayList<UserPositionView>(userPositionViewMap.values());
		
		// Sorting values
		Collections.sort(result, new Comparator<UserPositionView>(){
			@Override
			public int compare(UserPositionView upv1, UserPositionView upv2) {
				// Names are compared lowercased, so ordering ignores case, and a null name counts
				// as "" and sorts first.
				String u1 = upv1.getUser() == null ? "" : upv1.getUser().toLowerCase();
				String u2 = upv2.getUser() == null ? "" : upv2.getUser().toLowerCase();
				return u1.compareTo(u2);
			}
		});
		
		return result;
	}
	
	@RequestMapping(value="", params="excel")
	public ResponseEntity<byte[]> excel(Model model) {
		Document document = new Document();
		document.setLink("/org/user_positions_report");
		DocumentTable table = new DocumentTable();
		List<DocumentTableBodyRow> rows = new ArrayList<DocumentTableBodyRow>();
		List<UserPositionView> users = prepareModel();
		for( UserPositionView upv : users ) {
			List<DocumentTableCell> cells = new ArrayList<DocumentTableCell>();
			DocumentTableCell cell = new DocumentTableCell();
			cell.setValue(upv.getUser());
			cells.add(cell);
			cell = new DocumentTableCell();
			cell.setValue(upv.getLogin());
			cells.add(cell);
			Position pp = upv.getDefaultPosition();
			String tmp = "";
			if( pp != null ){
				// Produces text like "Level: Title", with an empty level part when no level is
				// set; a deputy is then appended as " / Name".
				tmp = (pp.getPositionLevel() == null ? "" : pp.getPositionLevel().getTitle()) + ": " + pp.getTitle();
			}
			if( !StringUtils.isEmpty( upv.getDefaultDeputy() ))
				tmp += " / "+ upv.getDefaultDeputy();
			cell = new DocumentTableCell();
			cell.setValue(tmp);
			cells.add(cell);
			tmp = "";
			for( Position p : upv.getPositions()){
				// Each remaining position is put on its own line, e.g. "A: X\nB: Y\n"; the trim
				// below removes the final newline.
				tmp += (p.getPositionLevel() == null ? "" : p.getPositionLevel().getTitle()) + ": " + p.getTitle() + "\n";
			}
			cell = new DocumentTableCell();
			cell.setValue(tmp.trim());
			cells.add(cell);
			DocumentTableBodyRow row = new DocumentTableBodyRow();
			row.setCells(cells);
			rows.add(row);
		}
		// The header cells must stay in the same order as the four body cells: user, login,
		// primary position, other positions.
		DocumentTableHeaderRow header = new DocumentTableHeaderRow();
		DocumentTableHeaderCell cell = new DocumentTableHeaderCell();
		cell.setBold(true);
		cell.setValue(MessageUtils.getMessage("org.pages.user_positions_report.user"));
		header.addCell(cell);
		cell = new DocumentTableHeaderCell();
		cell.setBold(true);
		cell.setValue(MessageUtils.getMessage("org.pages.user_positions_report.login"));
		header.addCell(cell);
		cell = new DocumentTableHeaderCell();
		cell.setBold(true);
		cell.setValue(MessageUtils.getMessage("org.pages.user_positions_report.primary_position"));
		header.addCell(cell);
		cell = new DocumentTableHeaderCell();
		cell.setBold(true);
		cell.setValue(MessageUtils.getMessage("org.pages.user_positions_report.positions"));
		header.addCell(cell);
		table.setHeader(header);
		table.setBody(rows);
		document.setTitle("User's Positions");
		document.setTable(table);
		byte[] data = null;
		try {
			data = documentService.getXls(document);
		} catch (BPException e) {
			// On a rendering failure the stack trace is printed and a 500 response with no body is
			// returned.
			e.printStackTrace();
			return new ResponseEntity<byte[]>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
		HttpHeaders responseHeaders = new HttpHeaders();
		// If getXls returns null, the response is still 200 but has no body and none of the
		// download headers.
		if( data != null ) {
			responseHeaders.setContentLength(data.length);
			responseHeaders.setContentType(MediaType.parseMediaType("application/excel"));
			responseHeaders.add("Content-Disposition", "attachment; filename=\"User Positions.xls\"");	
		}
		return new ResponseEntity<byte[]>(data, responseHeaders, HttpStatus.OK);
	}
	
	/** Show user's positions report. */
	@RequestMapping("")
	public String undefined(Model model) {
		// The same list the Excel export uses is given to the view under the name "users".
		model.addAttribute("users", prepareModel());
		return "/org/user_positions_report";
	}
}
