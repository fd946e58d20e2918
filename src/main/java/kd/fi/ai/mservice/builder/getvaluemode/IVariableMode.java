package kd.fi.ai.mservice.builder.getvaluemode;

/**
 * 取值变量
 */
public interface IVariableMode {

    /**
     * @return 变量名
     */
    String getVar();
}
