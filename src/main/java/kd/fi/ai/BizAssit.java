/*
 * Immutable pair of an accounting dimension type and its value, both kept as strings;
 * BizAssistRefreshGetHandle fills the type from the item class ID.
 */
package kd.fi.ai;

/**
 * 一个核算维度的值
 */
public class BizAssit {

    /**
     * 核算维度类型
     */
    private final String asstype;

    /**
     * 核算维度值
     */
    private final String assval;

    public BizAssit(String asstype, String assval) {
        this.asstype = asstype;
        this.assval = assval;
    }

    public String getAsstype() {
        return asstype;
    }

    public String getAssval() {
        return assval;
    }
}
