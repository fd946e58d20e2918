// Stand-in for the platform's QueryServiceHelper: flat rows from the stand-in's data store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * One row per row of the entries that the fields cross (header values repeated), keyed by the
     * field names asked, kept when every filter holds on it.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        // Each comma-separated piece is taken whole as a field name, with no trimming and no alias
        // handling, unlike the platform's query, which accepts aliases such as "number as code".
        String[] fields = selectFields.split(",");
        DynamicObjectType type = new DynamicObjectType(entityName,
                Arrays.stream(fields).map(field -> new DynamicProperty(field, field)).toArray(DynamicProperty[]::new));
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        for (DynamicObject obj : BusinessDataServiceHelper.stored(entityName).values()) {
            List<Map<String, DynamicObject>> rowsList = List.of(Map.of());
            for (String field : fields) {
                List<Map<String, DynamicObject>> bound = new ArrayList<>();
                rowsList.forEach(rows -> bound.addAll(bind(obj, field.split("\\."), rows)));
                rowsList = bound;
            }
            for (Map<String, DynamicObject> rows : rowsList) {
                if (Arrays.stream(filters).allMatch(filter -> filter.test(obj, rows))) {
                    DynamicObject row = new DynamicObject(type);
                    for (String field : fields) {
                        List<Object> values = QFilter.values(obj, field, rows);
                        row.set(field, values.isEmpty() ? null : values.get(0));
                    }
                    result.add(row);
                }
            }
        }
        return result;
    }

    /**
     * Extends rows with one binding for each row of the first unbound entry on the path.
     */
    private static List<Map<String, DynamicObject>> bind(DynamicObject obj, String[] names, Map<String, DynamicObject> rows) {
        Object current = obj;
        for (String name : names) {
            if (!(current instanceof DynamicObject)) {
                break;
            }
            Object next = rows.containsKey(name) ? rows.get(name) : ((DynamicObject) current).get(name);
            if (next instanceof DynamicObjectCollection && !((Collection<?>) next).isEmpty()) {
                List<Map<String, DynamicObject>> bound = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) next) {
                    Map<String, DynamicObject> withRow = new HashMap<>(rows);
                    withRow.put(name, row);
                    bound.addAll(bind(obj, names, withRow));
                }
                return bound;
            }
            current = next;
        }
        return List.of(rows);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, null, filters).length > 0;
    }
}
