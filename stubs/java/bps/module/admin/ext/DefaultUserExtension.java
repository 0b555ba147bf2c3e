// Stand-in for the BPS platform: a module's part of the host's user page.
package bps.module.admin.ext;

import bps.core.util.BPException;
import bps.module.admin.model.User;

import java.util.Map;

public abstract class DefaultUserExtension {
    /** Message key of the part's heading. */
    public abstract String getTitleKey();

    /** JSP under /WEB-INF/views, included in the user form. */
    public abstract String getView();

    /** Request attributes for the view. */
    public abstract Map<String, Object> prepareModel(User user);

    /** Saves the part from the request parameters (name to String[]). */
    public abstract void save(Map<String, Object> map, User user) throws BPException;

    /** Place of the part on the page, lowest first. */
    public abstract int getPosition();
}
