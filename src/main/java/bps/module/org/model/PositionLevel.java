/*
 * A persistent position level stored in org_PositionLevel, with an int level and per-language
 * titles. getTitle picks a title for the current Spring locale, then English, then the level
 * number. toString lists both fields for the @Loggable description.
 */
package bps.module.org.model;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.annotation.loggable.LoggableItemsCollection;
import bps.core.model.DBPermanentEntity;
import bps.core.util.StringUtils;

import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Table(name = "org_PositionLevel")
@Loggable(name = "PositionLevel",entityPostConstruct = "logPostConstruct", descriptionMethod = "toString")
public class PositionLevel extends DBPermanentEntity {
    @LoggableField(name = "org.pages.level.level")
    private int level;

    /**
     * Keyed by upper-case language code in column "lang", loaded eagerly in batches of 5, and read
     * by getTitle.
     */
    @LoggableItemsCollection
    @LoggableField(name = "org.pages.level.title")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name="lang")
    @Column(name = "title", length = 255)
    @CollectionTable(name = "org_PositionLevelTitles", joinColumns = @JoinColumn(name = "positionLevelId"))
    @BatchSize(size = 5)
    private Map<String, String> titles;


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Fallback chain: current language, then "EN", then the level as text. For example, with level
     * 3, titles {EN: ""} and a "de" locale, the "DE" lookup misses, "EN" is empty, and the result
     * is "3". A null map returns null without reaching any fallback.
     */
    public String getTitle() {
        if (titles != null) {
            String result = titles.get(LocaleContextHolder.getLocale().getLanguage().toUpperCase());
            if (StringUtils.isEmpty(result)) {
                result = titles.get("EN");
            }
            return (StringUtils.isEmpty(result)) ? level + "" : result;
        }
        return null;
    }

    public Map<String, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<String, String> titles) {
        this.titles = titles;
    }

    @Override
    public String toString() {
        // Prints the map through its own toString, for example PositionLevel{level=3,
        // titles={EN=Junior}}.
        final StringBuilder sb = new StringBuilder("PositionLevel{");
        sb.append("level=").append(level);
        sb.append(", titles=").append(titles);
        sb.append('}');
        return sb.toString();
    }
}
