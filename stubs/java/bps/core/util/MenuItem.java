// Stand-in for the BPS platform: one entry of a module's menu.
package bps.core.util;

public class MenuItem {
    private final String id;
    private final String titleKey;
    private final String url;
    private final String[] urlPrefixes;
    private final String parentId;
    private final String icon;

    public MenuItem(String id, String titleKey, String url, String[] urlPrefixes, String parentId, String icon) {
        this.id = id;
        this.titleKey = titleKey;
        this.url = url;
        this.urlPrefixes = urlPrefixes;
        this.parentId = parentId;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getUrl() {
        return url;
    }

    public String[] getUrlPrefixes() {
        return urlPrefixes;
    }

    public String getParentId() {
        return parentId;
    }

    public String getIcon() {
        return icon;
    }
}
