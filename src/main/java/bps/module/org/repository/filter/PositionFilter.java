/*
 * Holds search criteria for Position entities as a plain bean: a title and hint string, two
 * Integer level values and three boolean flags, each with its own getter and setter. Both
 * constructors place a fresh Position in the inherited item field.
 */
package bps.module.org.repository.filter;

import bps.core.repository.filter.DBEntityFilter;
import bps.module.org.model.Position;

public class PositionFilter extends DBEntityFilter<Position> {
    String title;
    String hint;
    Integer level;
    Integer beforeLevel;
    /**
     * The three flags are primitives, so a new filter starts with all of them false, while level
     * and beforeLevel are Integer and stay null until set.
     */
    boolean withSubpositions;
    boolean onlyOrganizationalStructurePositions;
    boolean noTags;

    public PositionFilter() {
        item = new Position();
    }

    public boolean isNoTags() {
        return noTags;
    }

    public void setNoTags(boolean noTags) {
        this.noTags = noTags;
    }

    public Integer getBeforeLevel() {
        return beforeLevel;
    }

    public void setBeforeLevel(Integer beforeLevel) {
        this.beforeLevel = beforeLevel;
    }

    /**
     * This constructor does not call this(), so it repeats the item setup itself and then presets
     * level.
     */
    public PositionFilter(Integer level) {
        this.item = new Position();
        this.level = level;
    }

    public boolean isOnlyOrganizationalStructurePositions() {
        return onlyOrganizationalStructurePositions;
    }

    public void setOnlyOrganizationalStructurePositions(boolean onlyOrganizationalStructurePositions) {
        this.onlyOrganizationalStructurePositions = onlyOrganizationalStructurePositions;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isWithSubpositions() {
        return withSubpositions;
    }

    public void setWithSubpositions(boolean withSubpositions) {
        this.withSubpositions = withSubpositions;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
