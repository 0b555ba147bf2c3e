// Stand-in for the BPS platform: the users' list filter.
package bps.module.admin.repository.filter;

public class UsersFilter {
    private String nameHint;

    public String getNameHint() {
        return nameHint;
    }

    public void setNameHint(String nameHint) {
        this.nameHint = nameHint;
    }
}
