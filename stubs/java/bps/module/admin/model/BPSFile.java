// Stand-in for the BPS platform: an uploaded file, found by its guid.
package bps.module.admin.model;

import bps.core.model.DBEntity;

import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "admin_File")
public class BPSFile extends DBEntity {
    private String guid = UUID.randomUUID().toString();
    private String name;
    private int size;
    private String mimeType;
    private boolean restricted;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private BPSFileContent content;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public BPSFileContent getContent() {
        return content;
    }

    public void setContent(BPSFileContent content) {
        this.content = content;
    }
}
