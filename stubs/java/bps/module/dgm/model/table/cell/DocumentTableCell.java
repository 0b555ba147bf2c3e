// Stand-in for the BPS platform (document module): a cell of a DocumentTable.
package bps.module.dgm.model.table.cell;

public class DocumentTableCell {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
