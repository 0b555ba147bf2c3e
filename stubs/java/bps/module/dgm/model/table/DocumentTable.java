// Stand-in for the BPS platform (document module): a table with a header row and body rows.
package bps.module.dgm.model.table;

import java.util.List;

public class DocumentTable {
    private DocumentTableHeaderRow header;
    private List<DocumentTableBodyRow> body;

    public DocumentTableHeaderRow getHeader() {
        return header;
    }

    public void setHeader(DocumentTableHeaderRow header) {
        this.header = header;
    }

    public List<DocumentTableBodyRow> getBody() {
        return body;
    }

    public void setBody(List<DocumentTableBodyRow> body) {
        this.body = body;
    }
}
