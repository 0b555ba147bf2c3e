/*
 * Declares position queries beyond the generic repository: filtered table paging, a hint search by
 * language with a limit and a level, lookups by code alone or by code and type, and a save and
 * document removal attributed to a user.
 */
package bps.module.org.repository;

import bps.core.repository.Table;
import bps.module.admin.model.User;
import bps.module.org.model.Position;
import bps.module.org.repository.filter.PositionFilter;

import java.util.List;

public interface PositionsRepositoryCustom {
    public Table list(PositionFilter filter,Table table);
    public List<Position> findPositionsByHint(String hint, String lang, int limit,int level);
    public List<Position> all(int type);
    public List<Position> all();
    public Position findByCodeAndType(String code, int type);
    public Position findByCode(String code);
    void removePositionDocument(Long positionId, String documentGUID,User user);
    void savePosition(Position p,User user);
}
