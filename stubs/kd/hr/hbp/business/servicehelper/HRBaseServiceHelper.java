/* Stand-in for the HR base module's entity helper: an in-memory store of rows per entity, empty at each start. */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>();
    private final List<DynamicObject> rows;

    public HRBaseServiceHelper(String entityName) {
        rows = STORE.computeIfAbsent(entityName, name -> new CopyOnWriteArrayList<>());
    }

    /** The stored rows themselves that match all filters, with every property. */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return rows.stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toArray(DynamicObject[]::new);
    }

    /** Adds a row built from property names each followed by its value. */
    public DynamicObject add(Object... propertiesAndValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            row.set((String) propertiesAndValues[i], propertiesAndValues[i + 1]);
        }
        rows.add(row);
        return row;
    }
}
