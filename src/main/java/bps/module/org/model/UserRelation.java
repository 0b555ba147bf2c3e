/*
 * A persistent, logged link from one User to another, labelled with a free-text relation code and
 * stored in org_UserRelation. Both users are marked @NotNull for validation, while relationCode
 * may be null. toString joins the three parts and acts as the @Loggable description.
 */
package bps.module.org.model;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.module.admin.model.User;

import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "org_UserRelation")
@Loggable(name = "UserRelation", entityPostConstruct = "logPostConstruct", descriptionMethod = "toString")
public class UserRelation extends DBPermanentEntity {

    /**
     * The source end of the relation, mapped one-to-one to a User and logged under the given key.
     */
    @LoggableField(name = "org.pages.userRelation.userFrom")
    @NotNull
    @OneToOne
    private User userFrom;

    /**
     * The target end of the relation, validated and mapped like userFrom.
     */
    @LoggableField(name = "org.pages.userRelation.userTo")
    @NotNull
    @OneToOne
    private User userTo;

    @LoggableField(name = "org.pages.userRelation.relationCode")
    private String relationCode;

    /**
     * Relies on User.toString for both ends. For example, a code of "manager" gives
     * "<userFrom>=>manager=><userTo>", and a missing part prints as "null".
     */
    @Override
    public String toString() {
        return this.userFrom + "=>" + relationCode + "=>" + this.userTo;
    }

    public User getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(User userFrom) {
        this.userFrom = userFrom;
    }

    public User getUserTo() {
        return userTo;
    }

    public void setUserTo(User userTo) {
        this.userTo = userTo;
    }

    public String getRelationCode() {
        return relationCode;
    }

    public void setRelationCode(String relationCode) {
        this.relationCode = relationCode;
    }
}
