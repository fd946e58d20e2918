/*
 * Finds and removes duplicate dynamic extension field configurations, keyed by source page plus
 * number.
 */
package kd.fi.v2.fah.dao.event;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 动态扩展字段配置的数据访问
 */
public class FahEventRuleCfgDAO {

    private static final String DYN_EXT_FLD_CFG = "fah_dynextfld_cfg";

    /**
     * 是否存在来源页面和编码都相同的其他配置
     *
     * @param id         当前配置ID，不在查找之列
     * @param sourcepage 来源页面
     * @param number     编码
     */
    public static boolean isExistsSameDynExtFldCfg(Long id, String sourcepage, String number) {
        // Leaving out the current ID lets an edited record pass its own check; saving record 5
        // finds a clash only if another record has the same page and number.
        return QueryServiceHelper.exists(DYN_EXT_FLD_CFG, new QFilter("sourcepage", "=", sourcepage)
                .and(new QFilter("number", "=", number)).and(new QFilter("id", "!=", id)).toArray());
    }

    /**
     * 删除来源页面和编码都相同的配置
     */
    public static void deleteDynExtFldCfg(String sourcepage, String number) {
        // Removes every matching record, the current one included.
        DeleteServiceHelper.delete(DYN_EXT_FLD_CFG, new QFilter("sourcepage", "=", sourcepage)
                .and(new QFilter("number", "=", number)).toArray());
    }
}
