// Stand-in for the BPS platform: the conditions of a CommonRepository query.
package bps.core.repository.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Filter {
    private final List<Condition> conditions = new ArrayList<>();

    public Filter where(Condition... conditions) {
        this.conditions.addAll(Arrays.asList(conditions));
        return this;
    }

    public List<Condition> getConditions() {
        return conditions;
    }
}
