package kd.fi.v2.fah.utils;

/**
 * 财务引擎字符串工具
 */
public class StringUtils {

    /**
     * @param value 任意值，按其文本判断
     * @return 为null或文本为空时返回true
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
