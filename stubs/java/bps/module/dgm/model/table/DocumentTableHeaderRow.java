// Stand-in for the BPS platform (document module): the header row of a DocumentTable.
package bps.module.dgm.model.table;

import bps.module.dgm.model.table.cell.DocumentTableHeaderCell;

import java.util.ArrayList;
import java.util.List;

public class DocumentTableHeaderRow {
    private final List<DocumentTableHeaderCell> cells = new ArrayList<>();

    public void addCell(DocumentTableHeaderCell cell) {
        cells.add(cell);
    }

    public List<DocumentTableHeaderCell> getCells() {
        return cells;
    }
}
