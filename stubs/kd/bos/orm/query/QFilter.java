/* Stand-in for the host platform's query filter: a property compared by "=" or "in" with a value. */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        // Only "=" and "in" work here; the platform's QFilter also takes ">" and "like".
        switch (cp) {
            case "=":
                return Objects.equals(actual, value);
            case "in":
                return ((Collection<?>) value).contains(actual);
            default:
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }
}
