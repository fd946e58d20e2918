/*
 * Holder for one external data record: its extended data number and a map of field codes to
 * values, which the must-input validator uses as its expression context.
 */
package kd.fi.ai.event;

import java.util.Map;

/**
 * 一条外部数据：扩展数据编码和字段值
 */
public class AiEventData {

    private final String extDataNumber;

    /**
     * 字段编码 → 值
     */
    private final Map<String, Object> fieldValues;

    public AiEventData(String extDataNumber, Map<String, Object> fieldValues) {
        this.extDataNumber = extDataNumber;
        this.fieldValues = fieldValues;
    }

    public String getExtDataNumber() {
        return extDataNumber;
    }

    public Map<String, Object> getFieldValues() {
        return fieldValues;
    }
}
