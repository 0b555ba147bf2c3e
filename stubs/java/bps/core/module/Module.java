// Stand-in for the BPS platform: the contract a module implements to plug into the host.
package bps.core.module;

import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;

import java.util.List;

public interface Module {
    String getId();

    String getVersion();

    List<Right> getRights();

    void onStart();

    void onClose();

    List<MenuItem> getMenu(User user);

    List<Dependency> getDependencies();
}
