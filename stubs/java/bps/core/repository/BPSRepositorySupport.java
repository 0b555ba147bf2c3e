// Stand-in for the BPS platform: the Spring Data base class behind every BPSRepository.
package bps.core.repository;

import bps.core.model.DBEntity;
import bps.core.model.DBPermanentEntity;
import bps.module.admin.model.User;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.hibernate.Hibernate;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

public class BPSRepositorySupport<T extends DBEntity> extends SimpleJpaRepository<T, Long> implements BPSRepository<T> {
    private final EntityManager em;
    private final Class<T> type;

    public BPSRepositorySupport(JpaEntityInformation<T, ?> information, EntityManager em) {
        super(information, em);
        this.em = em;
        this.type = information.getJavaType();
    }

    private boolean permanent() {
        return DBPermanentEntity.class.isAssignableFrom(type);
    }

    private String from() {
        return " from " + type.getName() + " e" + (permanent() ? " where e.deleted = false" : "");
    }

    @Override
    public T get(Long id) {
        T e = id == null ? null : em.find(type, id);
        return e instanceof DBPermanentEntity && ((DBPermanentEntity) e).isDeleted() ? null : e;
    }

    @Override
    public List<T> all() {
        return all("id", true);
    }

    @Override
    public List<T> all(String order, boolean asc) {
        return em.createQuery("select e" + from() + " order by e." + order + (asc ? " asc" : " desc"), type).getResultList();
    }

    @Override
    public Table<T> list(Table<T> table) {
        table.setTotal(em.createQuery("select count(e)" + from(), Long.class).getSingleResult().intValue());
        String order = table.getOrder() == null ? "id" : table.getOrder();
        TypedQuery<T> q = em.createQuery("select e" + from() + " order by e." + order + (table.isAsc() ? " asc" : " desc"), type);
        table.setItems(q.setFirstResult((table.getPage() - 1) * table.getSize()).setMaxResults(table.getSize()).getResultList());
        return table;
    }

    @Override
    @Transactional
    public void delete(Long id) {
        CommonRepository.remove(em, type, id);
    }

    @Override
    @Transactional
    public void delete(Long id, User user) {
        delete(id);
    }

    @Override
    public T getStatefull(Long id, String[] paths) {
        T e = get(id);
        if (e != null) {
            BeanWrapperImpl wrapper = new BeanWrapperImpl(e);
            for (String path : paths) {
                Hibernate.initialize(wrapper.getPropertyValue(path));
            }
        }
        return e;
    }
}
