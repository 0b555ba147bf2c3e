/*
 * Repository contract for user relations: paged listing into a Table by filter, plus save, and
 * delete by id.
 */
package bps.module.org.repository;

import bps.core.repository.BPSRepository;
import bps.core.repository.Table;
import bps.module.org.model.UserRelation;
import bps.module.org.repository.filter.UserRelationFilter;

public interface UserRelationRepository extends BPSRepository<UserRelation>
{
    public void list(UserRelationFilter filter, Table table);

    public void save(UserRelation userRelation);

    public void delete(Long id);
}
