// Stand-in for the BPS platform: one "property equals value" condition of a Filter.
package bps.core.repository.common;

public class Condition {
    private final String property;
    private final Object value;

    private Condition(String property, Object value) {
        this.property = property;
        this.value = value;
    }

    public static Condition equal(String property, Object value) {
        return new Condition(property, value);
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
