/*
 * Produces the dimension values of one source-bill row, for a refresh of business information,
 * from the configured source fields. The configured dimensions are filtered to those that have a
 * source field. getVars turns each into a variable with its full property path, and GetVchFldValue
 * reads the same paths from a query row through the map built by getDynamicPropertys. Both walk
 * the filtered list in the same order, so the Nth variable and the Nth value refer to the same
 * dimension.
 */
package kd.fi.ai.mservice.builder.getvaluehandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.fi.ai.BizAssit;
import kd.fi.ai.BizAssitEntry;
import kd.fi.ai.VchTplAcctItemMap;
import kd.fi.ai.VchTplBizAssists;
import kd.fi.ai.builder.ISingleTaskContext;
import kd.fi.ai.mservice.builder.getvaluemode.IVariableMode;
import kd.fi.ai.mservice.builder.getvaluemode.SourceBillFieldMode;

/**
 * 刷新业务信息时，从源单分录取核算维度值
 */
public class BizAssistRefreshGetHandle {

    private final ISingleTaskContext taskContext;

    private final VchTplBizAssists bizAssists;

    public BizAssistRefreshGetHandle(ISingleTaskContext taskContext, VchTplBizAssists bizAssists) {
        this.taskContext = taskContext;
        this.bizAssists = bizAssists;
    }

    /**
     * @return 每个配置了源单字段的核算维度一个变量，完整属性名带上源单中该字段所在分录的路径
     */
    public List<IVariableMode> getVars() {
        List<IVariableMode> vars = new ArrayList<>();
        for (VchTplAcctItemMap item : getFieldItems()) {
            vars.add(new SourceBillFieldMode(item.getSourceFieldKey(), getFullPropName(item.getSourceFieldKey())));
        }
        return vars;
    }

    /**
     * @param type 源单查询结果的类型
     * @return 完整属性名 → 查询结果中的属性
     */
    public Map<String, DynamicProperty> getDynamicPropertys(DynamicObjectType type) {
        // Keys are the result's own property names, so a lookup succeeds only when the query names
        // its columns with the full paths from getFullPropName, such as e1.material.
        Map<String, DynamicProperty> properties = new HashMap<>();
        for (DynamicProperty property : type.getProperties()) {
            properties.put(property.getName(), property);
        }
        return properties;
    }

    /**
     * @param fldProperties getDynamicPropertys的结果
     * @param row           源单查询结果的一行
     * @param varValues     表达式变量的值；刷新业务信息只取源单字段，传null
     * @return 每个配置了源单字段的核算维度一个值
     */
    public BizAssitEntry GetVchFldValue(Map<String, DynamicProperty> fldProperties, DynamicObject row, Map<String, Object> varValues) {
        BizAssitEntry entry = new BizAssitEntry();
        for (VchTplAcctItemMap item : getFieldItems()) {
            // A configured field that is missing from the query result gives a null value, not an
            // error, and the dimension is still added.
            DynamicProperty property = fldProperties.get(getFullPropName(item.getSourceFieldKey()));
            Object value = property == null ? null : property.getValue(row);
            // The value is stored as its toString form, paired with the item class as the
            // dimension type.
            entry.getBizAssits().add(new BizAssit(item.getItemClass(), value == null ? null : value.toString()));
        }
        return entry;
    }

    private List<VchTplAcctItemMap> getFieldItems() {
        List<VchTplAcctItemMap> items = new ArrayList<>();
        for (VchTplAcctItemMap item : bizAssists.getItemClassMaps()) {
            if (item.getSourceFieldKey() != null && !item.getSourceFieldKey().isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 字段在源单中的完整属性名：表头字段为字段本身，分录字段为e1.field，子分录字段为e1.s1.field
     */
    private String getFullPropName(String field) {
        // The first entity whose properties include the field decides the path; a field found on
        // the header entity, or on no entity, is returned bare.
        for (EntityType type : taskContext.getSrcEntityType().getAllEntities().values()) {
            if (type.getProperties().stream().anyMatch(p -> p.getName().equals(field))) {
                if (type instanceof SubEntryType) {
                    return type.getParent().getName() + "." + type.getName() + "." + field;
                } else if (type instanceof EntryType) {
                    return type.getName() + "." + field;
                }
                break;
            }
        }
        return field;
    }
}
