// Stand-in for the BPS platform (document module): a body row of a DocumentTable.
package bps.module.dgm.model.table;

import bps.module.dgm.model.table.cell.DocumentTableCell;

import java.util.List;

public class DocumentTableBodyRow {
    private List<DocumentTableCell> cells;

    public List<DocumentTableCell> getCells() {
        return cells;
    }

    public void setCells(List<DocumentTableCell> cells) {
        this.cells = cells;
    }
}
