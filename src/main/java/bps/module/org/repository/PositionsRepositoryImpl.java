/*
 * Stores and queries Position entities through JPA: title-hint and code lookups, cached lists per
 * level and per locale language, a paged and filtered table listing, deletion that first detaches
 * every reference to the position, document removal with a change-log record, and saving with a
 * code-uniqueness check. The list method builds one JPQL from/where fragment and uses it twice,
 * first for a count and then for the page. The delete and save methods evict the whole
 * "usersPositions" cache so the cached all() results pick up changes. The delete and
 * document-removal methods take a pessimistic write lock on the position before changing anything.
 */
package bps.module.org.repository;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.ChangeLogItem;
import bps.module.admin.model.ChangeLogRecord;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;
import bps.module.org.repository.filter.PositionFilter;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class PositionsRepositoryImpl implements PositionsRepositoryCustom {

    @Autowired
    private EntityManager entityManager;

    @Autowired
    private CommonRepository commonRepository;

    @Transactional
    public List<Position> findPositionsByHint(String hint, String lang, int limit,int level) {
        // The "in (p.titles)" clause joins the title map, and index(pt) is its key, so only the
        // title in the requested language is matched.
        Query q= entityManager.createQuery("select p\nfrom Position p, in (p.titles) pt\nwhere pt like :hint and index(pt) = :lang and level=:level and deleted=:deleted");
        // Asterisks become SQL wildcards and the hint is wrapped in them, so "ab*c" becomes
        // "%ab%c%"; a null hint fails here.
        q.setParameter("hint", "%"+hint.replace("*","%") +"%");
        q.setParameter("lang", lang);
        q.setParameter("level", level);
        q.setParameter("deleted", false);
        q.setMaxResults(limit);

        return q.getResultList();
    }

    /**
     * REQUIRES_NEW runs the lookup in its own transaction and suspends any transaction the caller
     * holds.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Position findByCodeAndType(String code, int type) {
        Query q= entityManager.createQuery("select p from Position p where lower(p.code)=:code and level=:level and deleted=:deleted");
        // Lowercasing both sides makes the match case-insensitive, so "ABC" finds a stored "abc";
        // the type argument is bound to level.
        q.setParameter("code", code.toLowerCase());
        q.setParameter("level", type);
        q.setParameter("deleted", false);

        // If several positions share the code, only the first row is returned; null means no
        // match.
        q.setMaxResults(1);
        List<Position> results=q.getResultList();
        return results.size()>0
                ?results.get(0)
                :null;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Position findByCode(String code) {
        // Level is not constrained here, so the first matching code from any level is returned.
        Query q= entityManager.createQuery("select p from Position p where lower(p.code)=:code and deleted=:deleted");
        q.setParameter("code", code.toLowerCase());
        q.setParameter("deleted", false);

        q.setMaxResults(1);
        List<Position> results=q.getResultList();
        return results.size()>0
                ?results.get(0)
                :null;
    }

    /**
     * The default cache key is the type argument; entries stay until savePosition or delete evicts
     * the whole cache.
     */
    @Cacheable(value = "usersPositions")
    public List<Position> all(int type) {
        Query q= entityManager.createQuery("select p from Position p where level=:level and deleted=:deleted");
        q.setParameter("level", type);
        q.setParameter("deleted", false);

        return q.getResultList();
    }

    /**
     * The key pairs the method with the current language, so each language keeps its own list and
     * these entries stay apart from those of all(int).
     */
    @Cacheable(value = "usersPositions", key = "{#root.method, T(org.springframework.context.i18n.LocaleContextHolder).getLocale().getLanguage()}")
    public List<Position> all() {
        // The language is uppercased before it is matched against the title key, so "en" becomes
        // "EN".
        String lang=LocaleContextHolder.getLocale().getLanguage().toUpperCase();
        // The left join keeps positions that have no title in this language; such rows sort by
        // level with a null title.
        Query q= entityManager.createQuery("select p from Position p left join p.titles pt on index(pt)=:lang where deleted=false order by level asc, lower(pt) asc");
        q.setParameter("lang", lang );

        return q.getResultList();
    }


    @Transactional
    public Table list(PositionFilter filter, Table table){
        String lang=LocaleContextHolder.getLocale().getLanguage().toUpperCase();
        StringBuilder sb = new StringBuilder();
        // The parent's titles are joined only so that rows can be sorted by parent title.
        sb.append(
                "from Position p " +
                        "left join p.parent pp " +
                        "left join p.titles pt on index(pt)=:lang left join pp.titles ppt on index(ppt)=:lang where p.deleted=:deleted "
        );
        if(filter!=null) {
            if (filter.getLevel() != null) {
                sb.append(" and p.level=:level ");
            }
            if(filter.getHint()!=null){
                // The hint is lowercased and checked against both title and code; unlike
                // findPositionsByHint, asterisks are not translated.
                sb.append(" and ( lower(pt) like :hint or lower(p.code) like :hint )");
            }
            // All filter conditions are ANDed together, so these level limits combine with an
            // explicit level.
            if(filter.isOnlyOrganizationalStructurePositions()){
                sb.append(" and p.level<10 ");
            }
            if(filter.isNoTags()){
                sb.append(" and p.level!=10 ");
            }
            if(filter.getBeforeLevel()!=null){
                sb.append(" and p.level<:beforelevel ");
            }
        }

        // The count runs on the bare fragment, before any ordering is appended, so total counts
        // every match and not just one page.
        Query q=entityManager.createQuery("select count(p) "+sb.toString());
        q.setParameter("lang", lang );
        q.setParameter("deleted",false);
        if(filter!=null) {
            if (filter.getLevel() != null) {
                q.setParameter("level", filter.getLevel());
            }
            if(filter.getHint()!=null){
                q.setParameter("hint", "%"+filter.getHint().toLowerCase()+"%");
            }
            if(filter.getBeforeLevel()!=null){
                q.setParameter("beforelevel", filter.getBeforeLevel());
            }
        }
        // JPQL count returns a Long, which is narrowed to int for the table.
        table.setTotal(((Long)q.getSingleResult()).intValue());

        // An unknown or null order name falls through to sorting by code.
        sb.append(" order by ");
        if("parent".equalsIgnoreCase(table.getOrder())){
                sb.append(" lower(ppt) ").append(table.isAsc() ? "asc" : "desc");
        }else if ("title".equalsIgnoreCase(table.getOrder())){
            // When the title is null or empty the code is used instead, so untitled positions
            // still sort sensibly.
            sb.append(" lower(coalesce(NULLIF(pt,''),p.code)) ").append(table.isAsc() ? "asc" : "desc");
        }else if ("level".equalsIgnoreCase(table.getOrder())){
            sb.append(" p.level ").append(table.isAsc() ? "asc" : "desc");
            // Ties within a level are broken by title, in the same direction.
            sb.append(" ,lower(pt) ").append(table.isAsc() ? "asc" : "desc");
        }
        else{
            sb.append(" lower(p.code) ").append(table.isAsc() ? "asc" : "desc");
        }

        q= entityManager.createQuery("select p "+sb.toString());
        q.setParameter("lang", lang );
        q.setParameter("deleted",false);
        // Pages are 1-based; with page 3 and size 20, rows start at offset 40.
        q.setFirstResult((table.getPage()-1) * table.getSize())
                .setMaxResults(table.getSize());
        // The parameters must be bound again because this is a new Query object.
        if (filter!=null) {
            if (filter.getLevel() != null) {
                q.setParameter("level", filter.getLevel());
            }
            if(filter.getHint()!=null){
                q.setParameter("hint", "%"+filter.getHint().toLowerCase()+"%");
            }
            if(filter.getBeforeLevel()!=null){
                q.setParameter("beforelevel", filter.getBeforeLevel());
            }
        }
        table.setItems(q.getResultList());

        if(filter!=null&&filter.isWithSubpositions()){
            // touch the lazy collection so subpositions get loaded
            for(Position p:(List<Position>)table.getItems()){
                // This runs inside the transaction, so the collections load while the persistence
                // context is still open.
                p.getSubpositions().size();
            }
        }

        return table;
    }

    @Transactional
    @CacheEvict(value = "usersPositions", allEntries = true)
    public void delete(Long positionId, User user){
        // The lock blocks concurrent changes to the row; an unknown id does nothing.
        Position p=entityManager.find(Position.class,positionId, LockModeType.PESSIMISTIC_WRITE);
        // User links, child parent pointers and line-manager pointers are cleared first, so
        // nothing refers to the position when it is deleted.
        if(p!=null){
            //1. delete all relations
            entityManager.createQuery("delete from "+ UserPosition.class.getName()+" where position.id=:id").setParameter("id",positionId).executeUpdate();
            //2. update all subpositions
            entityManager.createQuery("update "+ Position.class.getName()+" set parent=null where parent.id=:id").setParameter("id",positionId).executeUpdate();
            //3. update all lines managers
            entityManager.createQuery("update "+ Position.class.getName()+" set lineManager.id=null where lineManager.id=:id").setParameter("id",positionId).executeUpdate();
            //4. delete postion
            commonRepository.delete(Position.class,positionId,user);
        }
    }

    /**
     * Callers need the ORG_MANAGE_POSITION_DOCUMENTS role, and the position row is locked while
     * its list is edited.
     */
    @PreAuthorize("hasRole('ORG_MANAGE_POSITION_DOCUMENTS')")
    @Transactional
    public void removePositionDocument(Long positionId, String documentGUID,User user) {
        Position p=entityManager.find(Position.class,positionId, LockModeType.PESSIMISTIC_WRITE);
        // A missing position or a null document list leaves everything untouched and writes no
        // log.
        if(p!=null&&p.getDocuments()!=null) {
            ChangeLogRecord clr=new ChangeLogRecord();
            clr.setKeyPrefix("org.pages.position.");
            clr.setModuleId("org");
            clr.setEntityName("Position");
            clr.setUser(user);
            List<ChangeLogItem> changes=new ArrayList<>();
            clr.setType("D");
            clr.setItems(changes);
            String description="";
            // The loop stops at the first matching GUID, so only one document is removed even if
            // the GUID repeats.
            for (int i = 0; i < p.getDocuments().size(); i++) {
                BPSFile file=p.getDocuments().get(i);
                if (file.getGuid().equals(documentGUID)) {
                    description+="\n"+p.getDocuments().get(i).getName();
                    changes.add(new ChangeLogItem("document",p.getDocuments().get(i).getName()));
                    p.getDocuments().remove(i);
                    break;
                }
            }
            clr.setDescription(description);
            // The log record is persisted only when a document was removed; the description begins
            // with a newline before the name.
            if(!changes.isEmpty())
                entityManager.persist(clr);
        }
    }

    @Transactional
    @CacheEvict(value = "usersPositions", allEntries = true)
    public void savePosition(Position p,User user) {
        // The code is compared exactly here, unlike the case-insensitive finders, so "ABC" and
        // "abc" can coexist on one level.
        List existingPos=entityManager.createQuery("from Position p" +
                " where level=:level and deleted = false and code=:code")
                .setParameter("level", p.getLevel())
                .setParameter("code",p.getCode())
                .getResultList();
        // A new position with no id is rejected if any live position on its level has the same
        // code.
        if(p.getId()==null&&existingPos.size()>0){
            throw new DataIntegrityViolationException("Position code is not unique");
        }
        // An existing position passes only if the sole match is itself; editing id 5 to a code
        // held by id 7 is rejected.
        if(existingPos.size()>1||(existingPos.size()==1&&!((Position)existingPos.get(0)).getId().equals(p.getId()))){
            throw new DataIntegrityViolationException("Position code is not unique");
        }

        // Attached files are persisted before the position is saved, and null entries are skipped.
        if(p.getDocuments()!=null){
            for(BPSFile file:p.getDocuments()){
                if(file!=null){
                    entityManager.persist(file);
                }
            }
        }
        commonRepository.save(p);
    }
}
