// Stand-in for the BPS platform: a module's dependency on another module.
package bps.core.module;

public class Dependency {
    private String moduleId;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
