/*
 * Maps a user's assignment to an organisational position, optionally with a deputy user and a
 * deputy period, as a persisted entity. Field changes are recorded through the loggable
 * annotations, and toString supplies the text description the logging uses.
 */
package bps.module.org.model;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBEntity;
import bps.module.admin.model.DeputyPeriod;
import bps.module.admin.model.User;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "org_UserPosition")
@Loggable(name = "UserPosition", entityPostConstruct = "logPostConstruct", descriptionMethod = "toString")
public class UserPosition extends DBEntity {

    @LoggableField(name = "org.changelog.position.user")
    @NotNull
    @ManyToOne
    private User user;

    @LoggableField(name = "org.changelog.position.deputy")
    @ManyToOne
    private User deputy;    

    /**
     * Shares the deputy log label, and deleting this assignment also deletes its deputy period.
     */
    @LoggableField(name = "org.changelog.position.deputy")
    @ManyToOne(cascade = CascadeType.REMOVE)
    private DeputyPeriod period;

    @LoggableField(name = "org.changelog.position.position")
    @NotNull
    @ManyToOne
    private Position position;

    /**
     * Has no loggable annotation, so flipping it records no field-level change; toString appends "
     * (Default)" when set.
     */
    private boolean defaultPosition;

    @Override
    public String toString() {
        // Needs user and position set, as @NotNull requires. A null acronym becomes empty, so id
        // 5, name "Ann Lee", code "HR" gives "User 5  Ann Lee Position HR".
        return "User " + user.getId() + " " + (user.getAcronym() != null ? user.getAcronym() : "") + " " + user.getFullName()
                + " Position " + position.getCode()
                + (defaultPosition ? " (Default)" : "");
    }

    public boolean isDefaultPosition() {
        return defaultPosition;
    }

    public void setDefaultPosition(boolean defaultPosition) {
        this.defaultPosition = defaultPosition;
    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getDeputy() {
        return deputy;
    }

    public void setDeputy(User deputy) {
        this.deputy = deputy;
    }

    public DeputyPeriod getPeriod() {
        return period;
    }

    public void setPeriod(DeputyPeriod period) {
        this.period = period;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
