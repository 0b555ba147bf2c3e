/*
 * Stores user relations through CommonRepository and lists them with hand-built JPQL. Save and
 * delete each run in a transaction and clear every entry of the usersPositions cache, so a
 * relation change is not followed by stale cached data. list builds one query body and counts over
 * it to fill the Table total. It then appends the ordering and runs a paged select over the same
 * body to fill the items.
 */
package bps.module.org.repository;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.util.StringUtils;
import bps.module.org.model.UserRelation;
import bps.module.org.repository.filter.UserRelationFilter;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class UserRelationRepositoryImpl
{
    @Autowired
    private EntityManager entityManager;

    @Autowired
    private CommonRepository commonRepository;

    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "usersPositions",allEntries = true)
    public void save(UserRelation relation){
        commonRepository.save(relation);
    }

    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "usersPositions",allEntries = true)
    public void delete(Long id){
        commonRepository.delete(UserRelation.class,id);
    }

    public void list(UserRelationFilter filter, Table table){
        StringBuilder sb = new StringBuilder();
        // Left joins keep relations whose userFrom or userTo is missing. The uf and ut aliases are
        // used by the order by clauses below.
        sb.append("from "+UserRelation.class.getName()+" ur " +
                "left join ur.userFrom uf " +
                "left join ur.userTo ut "+
                "where ur.deleted=false "
        );
        // A non-null filter must carry a non-null item, since getItem is dereferenced without a
        // check. Each clause added here needs a matching setParameter in both blocks below, or the
        // query fails on an unbound or unknown parameter.
        if(filter!=null) {
            if (!StringUtils.isEmpty(filter.getItem().getRelationCode())) {
                sb.append(" and ur.relationCode=:relationCode ");
            }
            if(filter.getItem().getUserFrom()!=null&&filter.getItem().getUserFrom().getId()!=null){
                sb.append(" and ur.userFrom.id=:userFromId ");
            }
            if(filter.getItem().getUserTo()!=null&&filter.getItem().getUserTo().getId()!=null){
                sb.append(" and ur.userTo.id=:userToId ");
            }
        }

        // The count runs before the order by is appended, so the total ignores sorting and paging.
        Query q=entityManager.createQuery("select count(ur) "+sb.toString());
        if(filter!=null){
            if (!StringUtils.isEmpty(filter.getItem().getRelationCode())) {
                q.setParameter("relationCode",filter.getItem().getRelationCode());
            }
            if(filter.getItem().getUserFrom()!=null&&filter.getItem().getUserFrom().getId()!=null){
                q.setParameter("userFromId",filter.getItem().getUserFrom().getId());
            }
            if(filter.getItem().getUserTo()!=null&&filter.getItem().getUserTo().getId()!=null){
                q.setParameter("userToId",filter.getItem().getUserTo().getId());
            }
        }
        // The count result comes back as a Long and is narrowed to int for the Table.
        table.setTotal(((Long)q.getSingleResult()).intValue());

        // Each sort key is followed by the other name columns as tie-breakers, all in the same
        // direction. lower makes the sorting case-insensitive. An unknown or null order falls back
        // to ur.id.
        sb.append(" order by ");
        if("userFrom".equalsIgnoreCase(table.getOrder())){
            sb.append(" lower(uf.lastName) ").append(table.isAsc() ? "asc" : "desc");
            sb.append(" ,lower(ut.lastName) ").append(table.isAsc() ? "asc" : "desc");
        }else if("userTo".equalsIgnoreCase(table.getOrder())){
            sb.append(" lower(ut.lastName) ").append(table.isAsc() ? "asc" : "desc");
            sb.append(" ,lower(uf.lastName) ").append(table.isAsc() ? "asc" : "desc");
        }else if("relationCode".equalsIgnoreCase(table.getOrder())){
            sb.append(" lower(ur.relationCode) ").append(table.isAsc() ? "asc" : "desc");
            sb.append(" ,lower(uf.lastName) ").append(table.isAsc() ? "asc" : "desc");
            sb.append(" ,lower(ut.lastName) ").append(table.isAsc() ? "asc" : "desc");
        }else{
            sb.append(" ur.id ").append(table.isAsc() ? "asc" : "desc");
        }

        q= entityManager.createQuery("select ur "+sb.toString());
        // Pages are 1-based: page 3 with size 20 skips 40 rows and returns at most 20.
        q.setFirstResult((table.getPage()-1) * table.getSize())
                .setMaxResults(table.getSize());
        // Parameters are bound again because this is a new Query object.
        if (filter!=null) {
            if (!StringUtils.isEmpty(filter.getItem().getRelationCode())) {
                q.setParameter("relationCode", filter.getItem().getRelationCode());
            }
            if(filter.getItem().getUserFrom()!=null&&filter.getItem().getUserFrom().getId()!=null){
                q.setParameter("userFromId",filter.getItem().getUserFrom().getId());
            }
            if(filter.getItem().getUserTo()!=null&&filter.getItem().getUserTo().getId()!=null){
                q.setParameter("userToId",filter.getItem().getUserTo().getId());
            }
        }
        table.setItems(q.getResultList());
    }
}
