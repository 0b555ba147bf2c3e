// Stand-in for the BPS platform: saves, deletes and finds any entity; soft delete for DBPermanentEntity.
package bps.core.repository;

import bps.core.model.DBEntity;
import bps.core.model.DBPermanentEntity;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.admin.model.User;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class CommonRepository {
    @PersistenceContext
    private EntityManager em;

    static void remove(EntityManager em, Class<?> type, Long id) {
        Object e = em.find(type, id);
        if (e instanceof DBPermanentEntity) {
            ((DBPermanentEntity) e).setDeleted(true);
        } else if (e != null) {
            em.remove(e);
        }
    }

    public <T> T get(Class<T> type, Long id) {
        return em.find(type, id);
    }

    public void save(DBEntity entity) {
        if (entity.getId() == null) {
            em.persist(entity);
        } else {
            em.merge(entity);
        }
    }

    public void save(DBEntity entity, User user) {
        save(entity);
    }

    public void delete(Class<?> type, Long id) {
        remove(em, type, id);
    }

    public void delete(Class<?> type, Long id, User user) {
        remove(em, type, id);
    }

    public <T> List<T> all(Class<T> type, Filter filter) {
        return all(type, filter, "id", true);
    }

    public <T> List<T> all(Class<T> type, Filter filter, String order, boolean asc) {
        StringBuilder jpql = new StringBuilder("select e from " + type.getName() + " e where 1 = 1");
        List<Condition> conditions = filter.getConditions();
        for (int i = 0; i < conditions.size(); i++) {
            jpql.append(" and e.").append(conditions.get(i).getProperty()).append(" = :p").append(i);
        }
        jpql.append(" order by e.").append(order).append(asc ? " asc" : " desc");
        TypedQuery<T> q = em.createQuery(jpql.toString(), type);
        for (int i = 0; i < conditions.size(); i++) {
            q.setParameter("p" + i, conditions.get(i).getValue());
        }
        return q.getResultList();
    }
}
