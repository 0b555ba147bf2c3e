/*
 * A Spring component that forwards deputy-period events to PositionsService.activateDeputy.
 * Activation passes null as the old period and leaves the cache alone. A change passes both
 * periods and clears every entry of the usersPositions cache.
 */
package bps.module.org.component;

import bps.core.module.DefaultDeputyListener;
import bps.module.admin.model.DeputyPeriod;
import bps.module.org.service.PositionsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Component;

@Component
public class DeputyListener extends DefaultDeputyListener implements bps.core.module.DeputyListener
{
    @Autowired
    PositionsService positionsService;

    @Override
    public void deputyActivated(DeputyPeriod deputyPeriod)
    {
        // Unlike deputyChanged, this path does not evict usersPositions.
        positionsService.activateDeputy(null, deputyPeriod);
    }

    @Override
    @CacheEvict(value = "usersPositions", allEntries = true)
    public void deputyChanged(DeputyPeriod oldDeputyPeriod, DeputyPeriod deputyPeriod)
    {
        positionsService.activateDeputy(oldDeputyPeriod, deputyPeriod);
    }
}
