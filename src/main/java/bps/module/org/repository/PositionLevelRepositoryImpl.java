/*
 * Validates and saves position levels, and loads the non-deleted ones into a ten-slot array
 * indexed by level number, both through the shared CommonRepository. saveLevel keeps each level
 * within 0..9 and unique among non-deleted records. getLevelsArray relies on that rule when it
 * uses the level number directly as an array index.
 */
package bps.module.org.repository;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.org.model.PositionLevel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class PositionLevelRepositoryImpl {

    @Autowired
    private CommonRepository commonRepository;

    @Transactional(rollbackFor = Exception.class)
    public void saveLevel(PositionLevel level,User user) throws BPException {
        // The bounds match the ten slots of getLevelsArray, so a level of 10 or -1 is rejected
        // here.
        if(level.getLevel()<0||level.getLevel()>9){
            throw new BPException("ORG_LEVEL_INTERVAL", "org.errors.level.level_0_9");
        }
        List<PositionLevel> list=commonRepository.all(PositionLevel.class,
                new Filter()
                        .where(
                                Condition.equal("deleted",false),
                                Condition.equal("level",level.getLevel())
                        )
        );
        //Check duplicate of level, exclude current level in update mode
        if(list.size()>0&&(level.getId()==null||!level.getId().equals(list.get(0).getId()))){
            // Only the first match is compared. Saving id 5 with level 3 while id 7 holds level 3
            // throws. Re-saving id 7 with level 3 passes.
            throw new BPException("ORG_LEVEL_ALREADY_EXISTS", "org.errors.level.level_already_exists",new BPException.WEP("level",level.getLevel()));
        }
        commonRepository.save(level,user);
    }

    /**
     * Return all levels in array, indexed by level
     */
    public PositionLevel[] getLevelsArray(){
        // Slots for unused levels stay null, so callers must check each entry. If two non-deleted
        // records share a level, the one read later overwrites the earlier one in its slot.
        PositionLevel[] levels=new PositionLevel[10];

        List<PositionLevel> levelList=commonRepository.all(PositionLevel.class,
                new Filter()
                    .where(
                        Condition.equal("deleted",false)
                    ),
                "level",
                true
        );
        for(PositionLevel level : levelList){
            levels[level.getLevel()]=level;
        }

        return levels;
    }
}
