/*
 * Enumerates the two dimension data types, each carrying the string code that VchTplAcctItemMap
 * keeps in itemType.
 */
package kd.fi.ai;

/**
 * 核算维度的数据类型
 */
public enum DataType {

    /**
     * 基础资料
     */
    BASEDATA("1"),

    /**
     * 辅助资料
     */
    ASSISTANT("2");

    private final String value;

    DataType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
