// Stand-in for the BPS platform: UsersRepository's queries by name hint and its attribute store.
package bps.module.admin.repository;

import bps.core.repository.Table;
import bps.core.util.StringUtils;
import bps.module.admin.model.User;
import bps.module.admin.repository.filter.UsersFilter;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.transaction.annotation.Transactional;

public class UsersRepositoryImpl {
    @PersistenceContext
    private EntityManager em;

    public Table<User> list(UsersFilter filter, Table<User> table) {
        String where = " from User u where u.deleted = false";
        boolean hint = filter != null && !StringUtils.isEmpty(filter.getNameHint());
        if (hint) {
            where += " and (lower(concat(u.firstName, ' ', u.lastName)) like :hint"
                    + " or lower(concat(u.lastName, ' ', u.firstName)) like :hint or lower(u.login) like :hint)";
        }
        TypedQuery<Long> count = em.createQuery("select count(u)" + where, Long.class);
        String dir = table.isAsc() ? " asc" : " desc";
        String order = "login".equals(table.getOrder()) ? "lower(u.login)" + dir : "lower(u.lastName)" + dir + ", lower(u.firstName)" + dir;
        TypedQuery<User> q = em.createQuery("select u" + where + " order by " + order, User.class);
        if (hint) {
            String like = "%" + filter.getNameHint().toLowerCase() + "%";
            count.setParameter("hint", like);
            q.setParameter("hint", like);
        }
        table.setTotal(count.getSingleResult().intValue());
        table.setItems(q.setFirstResult((table.getPage() - 1) * table.getSize()).setMaxResults(table.getSize()).getResultList());
        return table;
    }

    @Transactional
    public void addAttribute(Long userId, String name, String value) {
        em.find(User.class, userId).getAttributes().put(name, value);
    }
}
