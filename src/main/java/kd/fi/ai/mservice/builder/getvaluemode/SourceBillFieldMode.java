/*
 * Immutable variable for one source-bill field: the field key serves as the variable name, paired
 * with the field's full property path as computed by BizAssistRefreshGetHandle.
 */
package kd.fi.ai.mservice.builder.getvaluemode;

/**
 * 取源单字段值的变量
 */
public class SourceBillFieldMode implements IVariableMode {

    /**
     * 源单字段标识
     */
    private final String var;

    /**
     * 字段的完整属性名，带所在分录的路径，如e1.material
     */
    private final String fullPropName;

    public SourceBillFieldMode(String var, String fullPropName) {
        this.var = var;
        this.fullPropName = fullPropName;
    }

    @Override
    public String getVar() {
        return var;
    }

    public String getFullPropName() {
        return fullPropName;
    }
}
