// Stand-in for the BPS platform: the bytes of a BPSFile.
package bps.module.admin.model;

import bps.core.model.DBEntity;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "admin_FileContent")
public class BPSFileContent extends DBEntity {
    @Lob
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
