/*
 * A persistent organisational position in org_Position with a required code, per-language titles,
 * a description and attached documents. Positions form a tree through parent and the inverse
 * subpositions list, and lineManager points to another Position independently of that tree.
 * getTitle resolves the display name from the current Spring locale and falls back to the code.
 * The @Loggable and @LoggableField annotations name the fields and keys that are recorded when an
 * entity is logged, and toString serves as the description method.
 */
package bps.module.org.model;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableCollection;
import bps.core.annotation.loggable.LoggableField;
import bps.core.annotation.loggable.LoggableItemsCollection;
import bps.core.model.DBPermanentEntity;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;
import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Table(name = "org_Position")
@Loggable(name = "Position",entityPostConstruct = "logPostConstruct", descriptionMethod = "toString")
public class Position extends DBPermanentEntity {

    public static final int TAG = 10;

    public static final int ROLE = 20;



    /**
     * A plain int column that defaults to 0; nothing in this class ties it to positionLevel.
     */
    @LoggableField(name = "org.pages.position.level")
    private int level;

    @LoggableField(name = "org.pages.position.code")
    @NotEmpty
    private String code;

    /**
     * Not persisted, so it is empty after every load and must be filled in by whoever needs it.
     */
    @Transient
    private PositionLevel positionLevel;

    public PositionLevel getPositionLevel() {
        return positionLevel;
    }

    public void setPositionLevel(PositionLevel positionLevel) {
        this.positionLevel = positionLevel;
    }

    /**
     * Keyed by language code in column "lang" and loaded eagerly in batches of 5; getTitle looks
     * up upper-case keys such as "EN".
     */
    @LoggableItemsCollection
    @LoggableField(name = "org.pages.position.title")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name="lang")
    @Column(name = "title", length = 255)
    @CollectionTable(name = "org_PositionTitles", joinColumns = @JoinColumn(name = "positionId"))
    @BatchSize(size = 5)
    private Map<String, String> titles;

    private String description;

    @LoggableField(name = "org.pages.position.parent")
    @ManyToOne
    @JoinColumn(name = "parentId")
    private Position parent;

    @LoggableField(name = "org.pages.position.lineManager")
    @ManyToOne
    @JoinColumn(name = "lineManagerId")
    private Position lineManager;

    /**
     * This is the inverse side of parent, so adding to this list alone does not set a child's
     * parentId; the child's parent must be set. Persisting a Position cascades to the children in
     * the list.
     */
    @OneToMany(mappedBy = "parent", cascade = CascadeType.PERSIST)
    private List<Position> subpositions;

    /**
     * Deleting a Position also removes the linked BPSFile rows through the REMOVE cascade.
     */
    @LoggableCollection(name = "org.pages.position.document", itemNameField = "name")
    @ManyToMany(cascade = CascadeType.REMOVE)
    @JoinTable(name = "org_PositionDocuments")
    private List<BPSFile> documents;

    /**
     * Loaded lazily, left out of JSON output, and deleted along with the Position.
     */
    @JsonIgnore
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "position", cascade = CascadeType.REMOVE)
    private Set<UserPosition> userPositions;

    public Set<UserPosition> getUserPositions() {
        return userPositions;
    }

    public void setUserPositions(Set<UserPosition> userPositions) {
        this.userPositions = userPositions;
    }



    /**
     * The locale language is upper-cased before the lookup. For example, a "de" locale reads key
     * "DE", and with titles {EN: "Manager"} it finds nothing and returns the code. A null map
     * returns null, not the code.
     */
    public String getTitle() {
        if (titles != null) {
            String result = titles.get(LocaleContextHolder.getLocale().getLanguage().toUpperCase());
            return (StringUtils.isEmpty(result)) ? this.code : result;
        }
        return null;
    }

    public Position getLineManager() {
        return lineManager;
    }

    public void setLineManager(Position lineManager) {
        this.lineManager = lineManager;
    }

 
    @Override
    public String toString() {
        return "Position " + getCode();
    }

    public List<BPSFile> getDocuments() {
        return documents;
    }

    public void setDocuments(List<BPSFile> documents) {
        this.documents = documents;
    }

    public Position getParent() {
        return parent;
    }

    public void setParent(Position parent) {
        this.parent = parent;
    }

    public List<Position> getSubpositions() {
        return subpositions;
    }

    public void setSubpositions(List<Position> subpositions) {
        this.subpositions = subpositions;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Map<String, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<String, String> titles) {
        this.titles = titles;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
