package kd.fi.v2.fah.constant;

import kd.bos.db.DBRoute;

/**
 * 财务引擎公共常量
 */
public class FAHCommonConstant {

    /**
     * 本模块的数据库路由
     */
    public static final DBRoute AI = DBRoute.of("ai");
}
