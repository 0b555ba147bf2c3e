/*
 * Answers organisation-chart questions over positions, role positions, user assignments and deputy
 * periods with JPQL queries, and writes assignment changes. Positions form a tree through parent
 * and subposition links. A position of ROLE level is mapped to the non-role position that names it
 * as line manager. Users reach positions through UserPosition rows, optionally bounded by a period
 * that must cover today. Subordinate and leader lookups walk that tree, add users from explicit
 * user relations, then remove users from negating relations and the caller. Most read methods
 * share the usersPositions cache, and each write method evicts all of its entries.
 */
package bps.module.org.service;

import bps.core.model.DBEntity;
import bps.core.repository.CommonRepository;
import bps.module.admin.model.DeputyPeriod;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;
import bps.module.org.model.UserRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PositionsServiceImpl implements PositionsService {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private EntityManager entityManager;

    @Autowired
    private CommonRepository commonRepository;

    /**
     * Two nulls are equal, one null and one non-null are not, and two entities are equal when
     * their ids are equal.
     */
    private static boolean eq(DBEntity e1, DBEntity e2) {
        return (e1 == null && e2 == null) || (e1 != null && e2 != null && e1.getId().equals(e2.getId()));
    }


    @Override
    @Cacheable("usersPositions")
    public List<User> userIsPrimaryDeputyOf(long userId) {
        // Returns the distinct owners of non-deleted deputy periods covering today, inclusive,
        // whose default deputy is userId, skipping deleted or disabled owners. The left join on
        // dp.user behaves as an inner join because the where clause filters on u.
        Query q = entityManager.createQuery("select distinct dp.user from " + DeputyPeriod.class.getName() + " dp" +
                " left join dp.user u" +
                " where u.deleted=false and u.disabled=false and u.defaultDeputy.id=:userId and dp.from <= CURRENT_DATE() and dp.to >= CURRENT_DATE() and dp.deleted=false");
        q.setParameter("userId", userId);
        return q.getResultList();
    }

    @Override
    @Cacheable("usersPositions")
    public List<User> getUsersWithPosition(long positionId) {
        // A user holds the position when an assignment has no period, which makes it permanent, or
        // when its period is non-deleted and covers today inclusive on both ends. Distinct
        // collapses a user who holds it through several rows.
        Query q = entityManager.createQuery("select distinct up.user from " + UserPosition.class.getName() + " up" +
                " left join up.period period" +
                " where up.position.id = :positionId and up.user.deleted = false and up.user.disabled = false and (period is null or (period.from <= CURRENT_DATE() and period.to >= CURRENT_DATE() and period.deleted=false))");
        q.setParameter("positionId", positionId);
        return q.getResultList();
    }

    private List<User> getUsersWithPrimaryPosition(long positionId) {
        // Same filter as getUsersWithPosition, restricted to assignments flagged as the user's
        // default position.
        Query q = entityManager.createQuery("select distinct up.user from " + UserPosition.class.getName() + " up" +
                " left join up.period period" +
                " where up.user.disabled = false and up.position.id = :positionId and up.user.deleted = false and up.defaultPosition = true and (period is null or (period.from <= CURRENT_DATE() and period.to >= CURRENT_DATE() and period.deleted=false))");
        q.setParameter("positionId", positionId);
        return q.getResultList();
    }


    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getUsersWithSubpositions(long positionId) {
        // Collects holders of positionId. For each descendant from getSubpositions it then adds
        // the holders of that descendant's line-manager role, and recurses into it.
        // getSubpositions already returns all descendants, so deeper ones are reached both
        // directly and through recursion. The result is a list, so a user can appear more than
        // once.
        List<User> result = new ArrayList<>();

        result.addAll(getUsersWithPosition(positionId));
        for (Position subposition : getSubpositions(positionId)) {
            if (subposition.getLineManager() != null) {
                result.addAll(getUsersWithPosition(subposition.getLineManager().getId()));
            }
            result.addAll(getUsersWithSubpositions(subposition.getId()));
        }

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public Position getPositionByLineManagerRole(long roleId) {
        // Returns the first non-deleted position that names this role as line manager, or null
        // when there is none. No order by is given, so with several matches the row returned
        // depends on the database.
        Query q = entityManager.createQuery("select p from " + Position.class.getName() + " p where p.deleted=false and p.lineManager.id=:roleId");
        q.setParameter("roleId", roleId);
        q.setMaxResults(1);
        List<Position> list = q.getResultList();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * @param deepness hlbka v akej sa budu hladat subordinati
     * @param subordinatesByPrimaryPosition viz getSubordinatesOfUser
     */
    private Set<User> getPositionSubordinates(Position p, int deepness, Map<Long, List<Position>> hierarchyMap, boolean subordinatesByPrimaryPosition) {
        // Returns users below p down to deepness levels, holders of the start position included.
        // Deepness 0 or a null p gives an empty set. A negative deepness never reaches 0 by
        // decrement, so the tree depth alone bounds the recursion. Example: A has children B,
        // whose manager role R is held by active user X, and C with no manager; the result is
        // holders of A, holders of R, holders of C and C's subtree to deepness - 1.
        Set<User> result = new HashSet<>();
        if (deepness == 0 || p == null) return result;

        Position pos;
        // A ROLE-level node is replaced by the position it leads, so both role ids and position
        // ids may be passed in.
        if (p.getLevel() == Position.ROLE) {
            pos = getPositionByLineManagerRole(p.getId());
            if (pos == null) return result;
        } else {
            pos = p;
        }
        if (subordinatesByPrimaryPosition) {
            result.addAll(getUsersWithPrimaryPosition(pos.getId()));
        } else {
            result.addAll(getUsersWithPosition(pos.getId()));
        }
        List<Position> children = hierarchyMap.get(pos.getId());
        if (children != null) {
            for (Position child : children) {
                List<User> childLeaders = new ArrayList<>();
                // A child with no line-manager role, or whose role is not assigned to any
                // non-deleted, enabled user, counts as leaderless. Its members are absorbed into
                // this level and the walk goes deeper through it.
                boolean childHasNoLeaderAssigned = child.getLineManager() == null || !positionIsUsedByActiveUser(child.getLineManager().getId());
                if (child.getLineManager() != null) {
                    if (subordinatesByPrimaryPosition) {
                        childLeaders.addAll(getUsersWithPrimaryPosition(child.getLineManager().getId()));
                    } else {
                        childLeaders.addAll(getUsersWithPosition(child.getLineManager().getId()));
                    }
                }
                if (childHasNoLeaderAssigned) {
                    if (subordinatesByPrimaryPosition) {
                        result.addAll(getUsersWithPrimaryPosition(child.getId()));
                    } else {
                        result.addAll(getUsersWithPosition(child.getId()));
                    }
                    result.addAll(getPositionSubordinates(child, deepness - 1, hierarchyMap, subordinatesByPrimaryPosition));
                } else {
                    // A child with a leader contributes only its leaders, and the walk stops
                    // there.
                    result.addAll(childLeaders);
                }
            }
        }
        return result;
    }

    /**
     * Depth-first collection of non-deleted descendants; a deleted node prunes its whole subtree.
     * Nothing tracks visited nodes, so the parent links must form no cycle.
     */
    private void getSubpositions(Position position, Set<Position> subpositions) {
        for (Position subp : position.getSubpositions()) {
            if (!subp.isDeleted()) {
                subpositions.add(subp);
                getSubpositions(subp, subpositions);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<Position> getSubpositions(Long positionId) {
        // An unknown id yields an empty list. The set removes duplicates, and the order of the
        // result is not defined.
        Set<Position> result = new HashSet<>();

            Position p = entityManager.find(Position.class, positionId);
            if (p != null) {
                getSubpositions(p, result);
            }
        return new ArrayList<>(result);
    }

    /**
     * Vrati podriadenych pouzivatela do urcenej urovne
     */
    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getSubordinatesOfUser(long userId, int subordinateLevel123) {
        return getSubordinatesOfUser(userId, subordinateLevel123, null);
    }

    /**
     * Vrati podriadenych pouzivatela do urcenej urovne
     */
    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getSubordinatesOfUser(long userId, int subordinateLevel123, String includeRelation) {
        return getSubordinatesOfUser(userId, subordinateLevel123, includeRelation, false);
    }


    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getSubordinatesOfUser(long userId, int subordinateLevel123, String includeRelation, String excludeRelation) {
        return getSubordinatesOfUser(userId, subordinateLevel123, includeRelation, excludeRelation, false);
    }

    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getSubordinatesOfUser(long userId, int subordinateLevel123, String includeRelation, boolean subordinateByPrimaryPosition) {
        // Each overload funnels into the five-argument version; the ones without the flag pass
        // false, so all current assignments count rather than only default ones.
        return getSubordinatesOfUser(userId, subordinateLevel123, includeRelation, null, subordinateByPrimaryPosition);
    }


    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getSubordinatesOfUser(long userId, int subordinateLevel123, String includeRelation, String excludeRelation, boolean subordinateByPrimaryPosition) {
        Set<User> users = new HashSet<>();

        // All non-deleted positions other than TAG and ROLE levels are loaded once and indexed by
        // parent id. getPositionSubordinates can then find children from this map instead of
        // querying per node.
        List<Position> allPositions = entityManager.createQuery("select p from " + Position.class.getName() + " p" +
                        " where level not in (:tag,:role) and deleted=false ",
                Position.class)
                .setParameter("tag", Position.TAG)
                .setParameter("role", Position.ROLE).getResultList();

        Map<Long, List<Position>> leaderRoleToPosition = new HashMap<>();
        Map<Long, List<Position>> hierarchyMap = new HashMap<>();

        for (Position p : allPositions) {
            if (p.getLineManager() != null) {
                List<Position> positions = leaderRoleToPosition.get(p.getLineManager().getId());
                if (positions == null) {
                    positions = new ArrayList<>();
                    leaderRoleToPosition.put(p.getLineManager().getId(), positions);
                }
                positions.add(p);
            }
            if (p.getParent() != null) {
                List<Position> subPositions = hierarchyMap.get(p.getParent().getId());
                if (subPositions == null) {
                    subPositions = new ArrayList<>();
                    hierarchyMap.put(p.getParent().getId(), subPositions);
                }
                subPositions.add(p);
            }
        }

        // Only the user's ROLE assignments count. Each role is mapped to the position it leads,
        // and that position's subtree is searched up to subordinateLevel123 levels; non-role
        // assignments add nothing. getUserPositions includes period assignments active today, so
        // roles held as a substitute also count.
        for (UserPosition up : getUserPositions(userId)) {
            if (up.getPosition().getLevel() == Position.ROLE) {
                Position position = getPositionByLineManagerRole(up.getPosition().getId());
                if (position != null) {
                    users.addAll(getPositionSubordinates(position, subordinateLevel123, hierarchyMap, subordinateByPrimaryPosition));
                }
            }
        }

        // pridaj uzivatelov s relaciou BEM Line Manager
        users.addAll(entityManager.createQuery("select ur.userTo from " + UserRelation.class.getName() + " ur" +
                        " left join ur.userFrom uf" +
                        " where uf.id=:userFromId and ur.deleted=false and uf.deleted=false  and uf.disabled=false and ur.relationCode=:relationCode ",
                User.class)
                .setParameter("userFromId", userId)
                .setParameter("relationCode", "BEM Line Manager").getResultList());

        // vylucenie uzivatelov s relaciou BEM NOT Line Manager
        users.removeAll(entityManager.createQuery("select ur.userTo from " + UserRelation.class.getName() + " ur" +
                        " left join ur.userFrom uf" +
                        " where uf.id=:userFromId and ur.deleted=false and uf.deleted=false  and uf.disabled=false and ur.relationCode=:relationCode ",
                User.class)
                .setParameter("userFromId", userId)
                .setParameter("relationCode", "BEM NOT Line Manager").getResultList());

        // vylucim seba
        User self = new User();
        // The stub carries only the id, so the removal matches only if User equality compares ids.
        self.setId(userId);
        users.remove(self);

        return new ArrayList<>(users);
    }

    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public Position getLeaderPositionOfUser(long userId, int upLevels) {
        // Only the first default assignment in query order is examined, since each path inside the
        // loop returns. Example: for a non-role assignment at C, with parent B and grandparent A,
        // upLevels 3 steps C to B to A and returns A's line-manager role, while upLevels 1 returns
        // C's own.
        for (UserPosition up : getUserPositions(userId)) {

            // preskoc pozicie, ktore nie su primarne
            if (!up.isDefaultPosition()) continue;

            // A default assignment with no position ends the search with null instead of trying
            // another assignment.
            if (up.getPosition() == null) return null;

            Position pos;
            // For a role holder the climb starts at the parent of the position the role leads, so
            // the user's own role is not returned. A missing led position or parent gives null.
            if (up.getPosition().getLevel() == Position.ROLE) {
                pos = getPositionByLineManagerRole(up.getPosition().getId());
                if (pos != null && pos.getParent() != null) {
                    pos = pos.getParent();
                } else {
                    return null;
                }
            } else {
                pos = up.getPosition();
            }

            int i = upLevels; // posun o upLevels - 1 urovni vyssie
            // An upLevels of 0 or 1 moves nothing; stepping past the root leaves pos null and the
            // method returns null.
            while (i > 1 && pos != null) {
                pos = pos.getParent();
                i--;
            }
            if (pos != null && pos.getLineManager() != null) {
                return pos.getLineManager();
            }
            return null; // nemam patricny level nadriadeneho
        }
        return null; // nemam ziadnu primarnu poziciu
    }


    /**
     * Vrati nadriadenych pouzivatela
     *
     * @param leaderLevel123 je nepouzivany
     * @param goUpperIfMissing je nepouzivany
     */
    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getLeadersOfUser(long userId, int leaderLevel123, boolean goUpperIfMissing) {
        return getLeadersOfUser(userId, leaderLevel123, goUpperIfMissing,null);
    }

    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<User> getLeadersOfUser(long userId, @Deprecated int leaderLevel123, @Deprecated boolean goUpperIfMissing, String includeRelation) {
        // Only permanent default assignments are climbed, and the leaders found for each of them
        // accumulate in one set.
        Set<User> users = new HashSet<>();

        for (UserPosition up : getUserPositions(userId)) {

            // preskoc intervalove (zastupovanie) a nie primarne pozicie
            if (up.getPeriod() != null || !up.isDefaultPosition()) continue;

            // A default assignment with no position returns null rather than a list, and the
            // relation handling below is skipped.
            if (up.getPosition() == null) return null; // nemam ziadnu poziciu

            Position pos;

            if (up.getPosition().getLevel() == Position.ROLE) {
                pos = getPositionByLineManagerRole(up.getPosition().getId());
                if (pos == null || pos.getParent() == null) {
                    // break leaves the loop over assignments, so later default assignments are not
                    // examined, but the relation handling below still runs.
                    break;
                }
                pos = pos.getParent();
            } else {
                pos = up.getPosition();
            }

            int levelCounter = 0;

            // Visits at most 11 positions, the start included, since the counter passes 0 through
            // 10. It stops at the first position whose manager role has a current holder. Because
            // users is shared across assignments, once an earlier assignment has found leaders,
            // the size check stops at the first position that has a manager role, even one with no
            // holders. Example: C's role has no holder and parent B's role is held by X, so X is
            // added and the climb ends.
            while (pos != null && levelCounter++ < 11) { // max 11 levelov hore,  vzdy najdi poziciu s nadriadenym
                if (pos.getLineManager() != null) {
                    users.addAll(getUsersWithPosition(pos.getLineManager().getId()));
                    if (users.size() > 0) {
                        break;
                    }
                }
                pos = pos.getParent();

            }
        }

        // pridaj uzivatelov s relaciou BEM Line Manager
        users.addAll(entityManager.createQuery("select ur.userFrom from " + UserRelation.class.getName() + " ur" +
                        " left join ur.userTo ut" +
                        " where ut.id=:userToId and ur.deleted=false and ut.deleted=false and ut.disabled=false and  ur.relationCode=:relationCode ",
                User.class)
                .setParameter("userToId", userId)
                .setParameter("relationCode", "BEM Line Manager").getResultList());

        // vylucenie uzivatelov s relaciou BEM NOT Line Manager
        users.removeAll(entityManager.createQuery("select ur.userFrom from " + UserRelation.class.getName() + " ur" +
                        " left join ur.userTo ut" +
                        " where ut.id=:userToId and ur.deleted=false and ut.deleted=false and ut.disabled=false and  ur.relationCode=:relationCode ",
                User.class)
                .setParameter("userToId", userId)
                .setParameter("relationCode", "BEM NOT Line Manager").getResultList());

        // vylucim seba
        User self = new User();
        self.setId(userId);
        users.remove(self);
        return new ArrayList<>(users);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(allEntries=true, value= {"usersPositions"})
    public void saveUserPositions(User user, List<UserPosition> positions, User currentUser) {
        // Brings the user's permanent assignments in line with positions. Entries are matched on
        // deputy, default flag and position id. Unmatched new entries are saved and unmatched
        // permanent ones deleted; period-bound deputy rows are never touched. Example: existing
        // {P1 default, P2} and new {P1 default, P3} delete P2, save P3 and leave P1 alone.
        User u = user;

        // A stored user is re-read under a pessimistic write lock, which serialises this with
        // other transactions locking the same user row. A new user, with a null id, is used as
        // passed and starts with no existing assignments.
        if (user.getId() != null) u = entityManager.find(User.class, user.getId(), LockModeType.PESSIMISTIC_WRITE);

        // u is null only when the id names no stored user, and then nothing is written.
        if (u != null) {

            List<UserPosition> saveList = new ArrayList<>();
            List<UserPosition> deleteList = new ArrayList<>();

            List<UserPosition> existingPositions;
            if (user.getId() == null) {
                existingPositions = new ArrayList<>();
            } else {
                // getUserPositions returns only assignments to non-deleted positions whose period,
                // if any, covers today.
                existingPositions = getUserPositions(user.getId());
            }

            boolean found;

            // New entries are compared only with permanent existing ones. Two identical unmatched
            // new entries are both saved.
            for (UserPosition newp : positions) {
                found = false;
                for (UserPosition exp : existingPositions) {
                    if (exp.getPeriod() == null && eq(newp.getDeputy(), exp.getDeputy())
                            && newp.isDefaultPosition() == exp.isDefaultPosition()
                            && newp.getPosition().getId().equals(exp.getPosition().getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    saveList.add(newp);
                }
            }

            for (UserPosition exp : existingPositions) {
                if (exp.getPeriod() == null) {
                    found = false;
                    for (UserPosition newp : positions) {
                        if (eq(newp.getDeputy(), exp.getDeputy())
                                && newp.isDefaultPosition() == exp.isDefaultPosition()
                                && newp.getPosition().getId().equals(exp.getPosition().getId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        deleteList.add(exp);
                    }
                }
            }

            // Deletes run before saves, and both go through commonRepository on behalf of
            // currentUser.
            for (UserPosition up : deleteList) {
                commonRepository.delete(UserPosition.class, up.getId(), currentUser);
            }

            for (UserPosition up : saveList) {
                commonRepository.save(up, currentUser);
            }
        }
    }


    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<UserPosition> getUserPositions(long userId) {
        Query q = entityManager.createQuery("select up from " + UserPosition.class.getName() + " up" +
                " left join up.period period" +
                " left join up.position p" +
                " where p.deleted = false and up.user.id=:userId and (period is null or (period.from <= CURRENT_DATE() and period.to >= CURRENT_DATE() and period.deleted=false))");
        q.setParameter("userId", userId);
        return q.getResultList();
    }


    @Override
    @Transactional(readOnly = true)
    @Cacheable("usersPositions")
    public List<UserPosition> getUserPositions() {
        Query q = entityManager.createQuery("select up from " + UserPosition.class.getName() + " up" +
                " left join up.position p" +
                " left join up.user u" +
                " where p.deleted = false and u.deleted=false");
        return q.getResultList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(allEntries=true, value= {"usersPositions"})
    public void activateDeputy(DeputyPeriod oldDeputyPeriod, DeputyPeriod deputyPeriod) {
        // Rebuilds the substitute assignments for a deputy period. It drops the rows of the old
        // period and of this period. Then, for each permanent assignment of the absent user, it
        // creates a copy tied to the period, held by the substitute, with the absent user recorded
        // as deputy.
        User u = entityManager.find(User.class, deputyPeriod.getUser().getId(), LockModeType.PESSIMISTIC_READ); // zamkne usera pocas prepinania user positions
        if (oldDeputyPeriod != null && oldDeputyPeriod.getId() != null) {
            // A bulk JPQL delete bypasses the persistence context, so UserPosition entities
            // already loaded in this transaction are not updated by it.
            entityManager.createQuery("delete from " + UserPosition.class.getName() + " up where up.period.id=:periodId").setParameter("periodId", oldDeputyPeriod.getId()).executeUpdate();
        }

        // vsetky zastupovania ktore patria k deputy ktory sa bude aktivovat zmaz
        TypedQuery<UserPosition> q = entityManager.createQuery("select up from "+ UserPosition.class.getName() +" up" +
                " where up.period.id=:periodId", UserPosition.class);
        q.setParameter("periodId", deputyPeriod.getId());
        List<UserPosition> lst = q.getResultList();
        // Rows already tied to this period are removed first, so activating the same period again
        // does not duplicate them.
        for (UserPosition up : lst) {
            entityManager.remove(up);
        }


        // Only the exact string "1" turns on routing every permanent assignment to the user's
        // default deputy.
        boolean defaultDeputyForAllRoles = "1".equals(u.getAttribute("ORG_DEFAULTDEPUTY_FOR_ALL_ROLES"));
        List<UserPosition> userPositions = getUserPositions(u.getId());

        for (UserPosition up : userPositions) {
            // The && binds tighter than ||, so the test reads: (flag on and default deputy set) or
            // the assignment has its own deputy, and in either case the assignment must be
            // permanent. With the flag on and a default deputy set, every copy goes to that
            // default deputy. Otherwise only assignments with their own deputy are copied, each to
            // that deputy.
            if ( (defaultDeputyForAllRoles && deputyPeriod.getUser().getDefaultDeputy() != null || up.getDeputy() != null) && up.getPeriod() == null) {
                // vytvor deputy user position

                UserPosition deputyUserPosition = new UserPosition();
                if (defaultDeputyForAllRoles && deputyPeriod.getUser().getDefaultDeputy() != null) {
                    deputyUserPosition.setUser(deputyPeriod.getUser().getDefaultDeputy());
                } else {
                    deputyUserPosition.setUser(up.getDeputy());
                }
                deputyUserPosition.setPeriod(deputyPeriod);
                deputyUserPosition.setDeputy(deputyPeriod.getUser());
                deputyUserPosition.setPosition(up.getPosition());
                entityManager.persist(deputyUserPosition);
            }
        }
    }

    @Override
    public List<UserPosition> getActiveDeputiesOfUser(User user) {
        // Returns assignments naming this user as deputy whose non-deleted period covers today,
        // such as the rows activateDeputy creates for that user's absences. This lookup is not
        // cached.
        TypedQuery<UserPosition> query = entityManager.createQuery("select up from " + UserPosition.class.getName() + " up" +
                " inner join up.period p" +
                " where up.deputy =:user and p.deleted = false and p.from <= CURRENT_DATE() and p.to >= CURRENT_DATE()", UserPosition.class);
        query.setParameter("user", user);
        return query.getResultList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(allEntries=true, value= {"usersPositions"})
    public void removeUserFromDeputies(User user) {
          // Clears the deputy only on permanent assignments, while rows tied to a period keep
          // theirs. A bulk update bypasses the persistence context, so entities already loaded
          // keep their old deputy.
          entityManager.createQuery("update " + UserPosition.class.getName() + " set deputy = null " +
                "where deputy=:user and period is null").setParameter("user",user).executeUpdate();

    }


    @Override
    public boolean positionIsUsedByActiveUser(long positionId){
        // Counts assignments held by non-deleted, enabled users regardless of period. Unlike
        // getUsersWithPosition, an expired or deleted period still counts.
        TypedQuery<Long> query = entityManager.createQuery("select count(up) from "+ UserPosition.class.getName() + " up " +
                "where up.position.id = :positionId and up.user.deleted = false and up.user.disabled = false", Long.class);
        query.setParameter("positionId", positionId);
        return query.getSingleResult() > 0;
    }

}
