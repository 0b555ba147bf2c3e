// Stand-in for the BPS platform: told by the host when a user is saved, disabled or deleted.
package bps.core.module;

import bps.module.admin.model.User;

public interface UserListener {
    void onChange(User user);
}
