/*
 * Persistent access settings stored in org_AccessRights. They hold two many-to-many sets of
 * Position, one for reading and one for writing, each with its own join table, plus four boolean
 * flags. hasReadPosition and hasWritePosition answer membership by scanning the matching set for
 * an id, and they treat an unset collection as empty. The flags are only stored and exposed here,
 * and nothing in this class combines them with the position sets.
 */
package bps.module.org.model;

import bps.core.model.DBEntity;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * Access rights setup
 */
@Entity
@Table(name = "org_AccessRights")
public class AccessRights extends DBEntity {
    /**
     * Owning side of the read link, kept in org_AccessReadPositions; it stays null until set or
     * loaded.
     */
    @ManyToMany
    @JoinTable(name = "org_AccessReadPositions")
    private Set<Position> allowedReadPositions;

    /**
     * Linear scan using Long.equals, so a null argument never matches. For example, with positions
     * 3 and 7 allowed, hasReadPosition(7L) returns true and hasReadPosition(5L) returns false.
     */
    public boolean hasReadPosition(Long id){
        if(allowedReadPositions!=null){
            for(Position p : allowedReadPositions){
                if(p.getId().equals(id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks only the write set, so a position allowed for writing is not reported here as
     * readable, and the reverse holds for hasReadPosition.
     */
    public boolean hasWritePosition(Long id){
        if(allowedWritePositions!=null){
            for(Position p : allowedWritePositions){
                if(p.getId().equals(id))
                    return true;
            }
        }
        return false;
    }

    /**
     * A separate join table lets the same Position sit in both the read set and the write set
     * independently.
     */
    @ManyToMany
    @JoinTable(name = "org_AccessWritePositions")
    private Set<Position> allowedWritePositions;
    /**
     * Plain persisted columns that default to false on a new instance.
     */
    private boolean hierarchicalReadAccess;
    private boolean hierarchicalWriteAccess;
    private boolean employeeReadAccess;
    private boolean employeeWriteAccess;

    public Set<Position> getAllowedReadPositions() {
        return allowedReadPositions;
    }

    public void setAllowedReadPositions(Set<Position> allowedReadPositions) {
        this.allowedReadPositions = allowedReadPositions;
    }

    public Set<Position> getAllowedWritePositions() {
        return allowedWritePositions;
    }

    public void setAllowedWritePositions(Set<Position> allowedWritePositions) {
        this.allowedWritePositions = allowedWritePositions;
    }

    public boolean isHierarchicalReadAccess() {
        return hierarchicalReadAccess;
    }

    public void setHierarchicalReadAccess(boolean hierarchicalReadAccess) {
        this.hierarchicalReadAccess = hierarchicalReadAccess;
    }

    public boolean isHierarchicalWriteAccess() {
        return hierarchicalWriteAccess;
    }

    public void setHierarchicalWriteAccess(boolean hierarchicalWriteAccess) {
        this.hierarchicalWriteAccess = hierarchicalWriteAccess;
    }

    public boolean isEmployeeReadAccess() {
        return employeeReadAccess;
    }

    public void setEmployeeReadAccess(boolean employeeReadAccess) {
        this.employeeReadAccess = employeeReadAccess;
    }

    public boolean isEmployeeWriteAccess() {
        return employeeWriteAccess;
    }

    public void setEmployeeWriteAccess(boolean employeeWriteAccess) {
        this.employeeWriteAccess = employeeWriteAccess;
    }
}
