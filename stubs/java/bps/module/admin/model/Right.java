// Stand-in for the BPS platform: a right a module offers; users hold rights by code.
package bps.module.admin.model;

public class Right {
    private final String code;

    public Right(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
