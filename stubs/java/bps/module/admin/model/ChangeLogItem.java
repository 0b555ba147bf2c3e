// Stand-in for the BPS platform: one changed field of a ChangeLogRecord.
package bps.module.admin.model;

import bps.core.model.DBEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "admin_ChangeLogItem")
public class ChangeLogItem extends DBEntity {
    private String field;
    @Column(length = 4000)
    private String oldValue;
    @Column(length = 4000)
    private String newValue;

    @ManyToOne
    @JoinColumn(name = "recordId", insertable = false, updatable = false)
    private ChangeLogRecord record;

    public ChangeLogItem() {
    }

    /** A field whose value was removed. */
    public ChangeLogItem(String field, String oldValue) {
        this(field, oldValue, null);
    }

    public ChangeLogItem(String field, String oldValue, String newValue) {
        this.field = field;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getField() {
        return field;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public ChangeLogRecord getRecord() {
        return record;
    }

    public void setRecord(ChangeLogRecord record) {
        this.record = record;
    }
}
