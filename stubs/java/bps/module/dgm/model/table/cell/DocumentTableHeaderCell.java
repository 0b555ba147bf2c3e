// Stand-in for the BPS platform (document module): a header cell, optionally bold.
package bps.module.dgm.model.table.cell;

public class DocumentTableHeaderCell extends DocumentTableCell {
    private boolean bold;

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
