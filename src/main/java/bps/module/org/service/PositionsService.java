/*
 * Declares position operations: the positions a user holds, who holds a position, a user's leaders
 * and subordinates at a given level, deputy activation and removal, and saving a user's position
 * list. Several lookups come as overloads that add more parameters.
 */
package bps.module.org.service;

import bps.module.admin.model.DeputyPeriod;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;

import java.util.List;

public interface PositionsService {

    List<UserPosition> getUserPositions(long userId);

    List<User> getUsersWithPosition(long positionId);

    List<User> getUsersWithSubpositions(long positionId);

    List<User> getLeadersOfUser(long userId, int leaderLevel123, boolean goUpperIfMissing);

    List<User> getLeadersOfUser(long userId, int leaderLevel123, boolean goUpperIfMissing, String includeRelation);

    List<User> getSubordinatesOfUser(long userId, int subordinateLevel123, @Deprecated String includeRelation);

    /**
     * @param subordinateByPrimaryPosition ak je hodnota true zisti sa ako subordinati su ludia s primarnou poziciou
     */
    List<User> getSubordinatesOfUser(long userId, int subordinateLevel123, String includeRelation, boolean subordinateByPrimaryPosition);

    /**
     * This is the widest subordinate lookup, adding excludeRelation next to includeRelation and
     * the primary-position switch.
     */
    List<User> getSubordinatesOfUser(long userId, int subordinateLevel123, String includeRelation, String excludeRelation, boolean subordinateByPrimaryPosition);

    List<User> getSubordinatesOfUser(long userId, int subordinateLevel123);

    Position getPositionByLineManagerRole(long roleId);

    Position getLeaderPositionOfUser(long userId, int upLevels);

    List<User> userIsPrimaryDeputyOf(long userId);

    List<Position> getSubpositions(Long positionId);

    List<UserPosition> getUserPositions();

    void saveUserPositions(User user, List<UserPosition> positions, User currentUser);

    /**
     * Takes the previous DeputyPeriod alongside the new one.
     */
    void activateDeputy(DeputyPeriod oldDeputyPeriod, DeputyPeriod deputyPeriod);

    List<UserPosition> getActiveDeputiesOfUser(User user);

    void removeUserFromDeputies(User user);

    boolean positionIsUsedByActiveUser(long positionId);
}
