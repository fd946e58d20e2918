/*
 * Checks required fields on external data records; a field can be always required, or required
 * only when its condition expression holds for that record. Each record's field values serve as
 * the variables of a JEXL expression. Every field that fails is reported through the caller's
 * consumer, so one record can report several fields.
 */
package kd.fi.ai.validate;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import kd.fi.ai.event.AiEventData;

/**
 * 事件数据的必录校验
 */
public class AiEventClassMustInputValidator {

    /**
     * Non-strict and silent, so an unknown variable or a failing expression does not throw; the
     * result is then not Boolean.TRUE, and the field is treated as not required.
     */
    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(true).create();

    /**
     * 字段编码 → 必录条件表达式，null为总是必录
     */
    private final Map<String, String> fieldAndCondition;

    private final List<AiEventData> aiEventDataList;

    /**
     * 字段编码 → 名称
     */
    private final Map<String, String> fieldNumberAndName;

    /**
     * @param modelId 数据模型ID，条件已按模型转为表达式，这里不再用到
     */
    public AiEventClassMustInputValidator(Map<String, String> fieldAndCondition, long modelId, List<AiEventData> aiEventDataList,
                                          Map<String, String> fieldNumberAndName) {
        this.fieldAndCondition = fieldAndCondition;
        this.aiEventDataList = aiEventDataList;
        this.fieldNumberAndName = fieldNumberAndName;
    }

    /**
     * 对每条数据的每个必录字段，必录条件成立而值为空时，以(扩展数据编码, {字段编码, 字段名称})调用consumer
     *
     * @param consumer      接收校验不通过的字段
     * @param withCondition 为false时不看必录条件，字段总是必录
     */
    public void doMustInputValidation(BiConsumer<String, String[]> consumer, boolean withCondition) {
        for (AiEventData data : aiEventDataList) {
            MapContext context = new MapContext(data.getFieldValues());
            fieldAndCondition.forEach((field, condition) -> {
                if (withCondition && condition != null && !Boolean.TRUE.equals(JEXL.createExpression(condition).evaluate(context))) {
                    return;
                }
                Object value = data.getFieldValues().get(field);
                // Blank text counts as empty, so a value of spaces fails while 0 passes.
                if (value == null || value.toString().trim().isEmpty()) {
                    consumer.accept(data.getExtDataNumber(), new String[]{field, fieldNumberAndName.get(field)});
                }
            });
        }
    }
}
