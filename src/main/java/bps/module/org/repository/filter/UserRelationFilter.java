/*
 * Filter for UserRelation entities that only seeds the inherited item field with an empty
 * UserRelation.
 */
package bps.module.org.repository.filter;

import bps.core.repository.filter.DBEntityFilter;
import bps.module.org.model.UserRelation;

public class UserRelationFilter extends DBEntityFilter<UserRelation> {

    public UserRelationFilter() {
        item = new UserRelation();
    }

}
