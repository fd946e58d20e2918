/*
 * Holds one data model field's name and its required condition, both set once through the
 * constructor and only read back through plain getters.
 */
package kd.fi.v2.fah.models.modeling.impl;

/**
 * 数据模型的字段配置
 */
public class DataModelFieldCfg {

    private final String name;

    /**
     * 必录条件，JSON行(field, compare, value)；为空则总是必录
     */
    private final String requiredCondition;

    public DataModelFieldCfg(String name, String requiredCondition) {
        this.name = name;
        this.requiredCondition = requiredCondition;
    }

    public String getName() {
        return name;
    }

    public String getRequiredCondition() {
        return requiredCondition;
    }
}
