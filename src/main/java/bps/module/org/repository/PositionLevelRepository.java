/*
 * Repository contract for position levels: a save that takes the acting user, and a lookup that
 * returns all levels as an array.
 */
package bps.module.org.repository;

import bps.core.repository.BPSRepository;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.org.model.PositionLevel;

public interface PositionLevelRepository extends BPSRepository<PositionLevel> {
    void saveLevel(PositionLevel level,User user) throws BPException;
    PositionLevel[] getLevelsArray();
}
