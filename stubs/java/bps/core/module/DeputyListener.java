// Stand-in for the BPS platform: told by the host when a deputy period is added or changed.
package bps.core.module;

import bps.module.admin.model.DeputyPeriod;

public interface DeputyListener {
    void deputyActivated(DeputyPeriod deputyPeriod);

    void deputyChanged(DeputyPeriod oldDeputyPeriod, DeputyPeriod deputyPeriod);
}
