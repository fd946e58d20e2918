/*
 * Mutable configuration, filled through setters, of how one accounting dimension gets its value.
 * During a refresh, only entries with a non-empty sourceFieldKey are used: that field's value
 * becomes the dimension value and itemClass becomes its type.
 */
package kd.fi.ai;

/**
 * 一个核算维度的取值配置
 */
public class VchTplAcctItemMap {

    /**
     * 核算维度类型ID
     */
    private String itemClass;

    private String itemName;

    /**
     * 数据类型，见DataType
     */
    private String itemType;

    /**
     * 基础资料的值来源，或辅助资料类型编码
     */
    private String itemNumber;

    /**
     * 取值表达式
     */
    private String exp;

    /**
     * 取值的源单字段
     */
    private String sourceFieldKey;

    public String getItemClass() {
        return itemClass;
    }

    public void setItemClass(String itemClass) {
        this.itemClass = itemClass;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * Expected to hold one of DataType's codes, "1" or "2"; the setter does not check it.
     */
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }

    /**
     * A null or empty key leaves this dimension out of BizAssistRefreshGetHandle's variables and
     * values.
     */
    public void setSourceFieldKey(String sourceFieldKey) {
        this.sourceFieldKey = sourceFieldKey;
    }
}
