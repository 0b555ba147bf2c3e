// Stand-in for the BPS platform: an id and a label, as the *.json endpoints answer them.
package bps.core.util;

public class IdLabel {
    private final String id;
    private final String label;

    public IdLabel(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
