// Stand-in for the platform's QFilter: a condition on a property path ("=", "!=" or "in"), with ands.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Tests an object. A path that crosses an entry bound in rows reads that row; another entry
     * matches when any of its rows does. Values compare as text; a referenced object by its id.
     */
    public boolean test(DynamicObject obj, Map<String, DynamicObject> rows) {
        Set<String> wanted = (value instanceof Collection ? ((Collection<?>) value).stream()
                : value instanceof Object[] ? Arrays.stream((Object[]) value) : Stream.of(value))
                .map(String::valueOf).collect(Collectors.toSet());
        boolean hit = values(obj, property, rows).stream()
                .anyMatch(found -> wanted.contains(String.valueOf(found)) != "!=".equals(cp));
        return hit && ands.stream().allMatch(filter -> filter.test(obj, rows));
    }

    /**
     * The values that a property path reaches from an object: one per row of each entry it crosses
     * that rows don't bind; a referenced object gives its id.
     */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> rows) {
        List<Object> found = new ArrayList<>();
        collect(obj, path.split("\\."), 0, rows, found);
        return found;
    }

    private static void collect(Object current, String[] names, int i, Map<String, DynamicObject> rows, List<Object> found) {
        if (current instanceof Collection) {
            ((Collection<?>) current).forEach(row -> collect(row, names, i, rows, found));
        } else if (i == names.length || !(current instanceof DynamicObject)) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
        } else {
            Object next = rows.containsKey(names[i]) ? rows.get(names[i]) : ((DynamicObject) current).get(names[i]);
            collect(next, names, i + 1, rows, found);
        }
    }
}
