// Stand-in for the BPS platform: one change-log entry, who changed what.
package bps.module.admin.model;

import bps.core.model.DBEntity;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "admin_ChangeLogRecord")
public class ChangeLogRecord extends DBEntity {
    private LocalDateTime created = LocalDateTime.now();
    private String keyPrefix;
    private String moduleId;
    private String entityName;
    private Long entityId;
    @Column(name = "changeType")
    private String type;
    @Column(length = 4000)
    private String description;

    @ManyToOne
    private User user;

    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "recordId")
    private List<ChangeLogItem> items;

    public LocalDateTime getCreated() {
        return created;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<ChangeLogItem> getItems() {
        return items;
    }

    public void setItems(List<ChangeLogItem> items) {
        this.items = items;
    }
}
