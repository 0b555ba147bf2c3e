// Stand-in for the BPS platform (document module): a document made of a title and one table.
package bps.module.dgm.model;

import bps.module.dgm.model.table.DocumentTable;

public class Document {
    private String link;
    private String title;
    private DocumentTable table;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DocumentTable getTable() {
        return table;
    }

    public void setTable(DocumentTable table) {
        this.table = table;
    }
}
