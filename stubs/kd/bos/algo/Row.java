// Stand-in for the platform's Row: one row of a DataSet, read by column label in any case.
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    private Object get(String label) {
        return values.get(label.toLowerCase());
    }

    public String getString(String label) {
        Object value = get(label);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String label) {
        Object value = get(label);
        return value == null ? null : ((Number) value).intValue();
    }

    public Long getLong(String label) {
        Object value = get(label);
        return value == null ? null : ((Number) value).longValue();
    }
}
