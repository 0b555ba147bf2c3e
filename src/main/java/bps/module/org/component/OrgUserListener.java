/*
 * Reacts to user changes by removing a deleted or disabled user from deputies through
 * PositionsService, and clears all usersPositions cache entries after each call that returns
 * without an exception.
 */
package bps.module.org.component;

import bps.core.module.UserListener;
import bps.module.admin.model.User;
import bps.module.org.service.PositionsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Component;

@Component
public class OrgUserListener implements UserListener
{
    @Autowired
    PositionsService positionsService;

    @Override
    @CacheEvict(value = "usersPositions", allEntries = true)
    public void onChange(User user)
    {
        // For any other user change, nothing is done beyond the cache eviction.
        if (user.isDeleted() || user.isDisabled())
        {
            positionsService.removeUserFromDeputies(user);
        }
    }
}
