package bps.module.org.repository.filter;

import bps.module.admin.model.User;
import bps.module.org.model.Position;

import java.util.List;

/**
 * Filter of the organisation graph: positions to find, a user to find, and whether roles are shown.
 */
public class GraphFilter {
    private List<Position> positions;
    private User user;
    private boolean withRoles;

    public List<Position> getPositions() {
        return positions;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isWithRoles() {
        return withRoles;
    }

    public void setWithRoles(boolean withRoles) {
        this.withRoles = withRoles;
    }
}
