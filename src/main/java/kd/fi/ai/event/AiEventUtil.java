/*
 * Turns a stored JSON condition list into one boolean expression string over the entity's fields.
 */
package kd.fi.ai.event;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;

/**
 * 事件数据工具
 */
public class AiEventUtil {

    /**
     * 把保存的条件转为表达式，如 [{"field":"org","compare":"=","value":"A"}] 为 org == 'A'，各行以&&连接；数值不加引号，按数值比较。
     * 实体类型上没有的字段所在的行不参与。
     *
     * @param condition 条件，JSON行(field, compare, value)
     * @param type      字段所在的实体类型
     * @return 表达式；没有条件时为null
     */
    public static String getFilterExpression(String condition, MainEntityType type) {
        if (condition == null || condition.isEmpty()) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        // The condition must be a JSON array of objects, because each element is cast to a map.
        for (Object item : SerializationUtils.fromJsonString(condition, List.class)) {
            Map<?, ?> row = (Map<?, ?>) item;
            String field = String.valueOf(row.get("field"));
            // Fields absent from the entity type are skipped; if every row is skipped, the result
            // is null.
            if (type.getProperties().stream().noneMatch(p -> p.getName().equals(field))) {
                continue;
            }
            // Only = is rewritten; other operators such as > or != pass through as written.
            String compare = "=".equals(row.get("compare")) ? "==" : String.valueOf(row.get("compare"));
            String value = String.valueOf(row.get("value"));
            try {
                // Numeric text is normalised, so 05 becomes 5; any other text is quoted with its
                // backslashes and quotes escaped, so it's becomes 'it\'s' and a missing value
                // becomes 'null'.
                value = new BigDecimal(value).toString();
            } catch (NumberFormatException e) {
                value = "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
            }
            parts.add(field + " " + compare + " " + value);
        }
        return parts.isEmpty() ? null : String.join(" && ", parts);
    }
}
