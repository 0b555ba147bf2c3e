// Stand-in for the BPS platform: a DeputyListener that does nothing, to extend.
package bps.core.module;

import bps.module.admin.model.DeputyPeriod;

public class DefaultDeputyListener implements DeputyListener {
    @Override
    public void deputyActivated(DeputyPeriod deputyPeriod) {
    }

    @Override
    public void deputyChanged(DeputyPeriod oldDeputyPeriod, DeputyPeriod deputyPeriod) {
    }
}
