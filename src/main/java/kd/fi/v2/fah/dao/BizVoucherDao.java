/*
 * Reads and writes business voucher tables on the module's database route for the
 * business-information refresh. It reads entry rows into DTOs, writes back their source entity
 * keys, replaces each entry's dimension rows and stamps the voucher's refresh time. Every write
 * takes positional parameter arrays, and their order must match the SQL.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dto.BizVoucherRefreshDto;

/**
 * 业务凭证刷新业务信息的数据访问
 */
public class BizVoucherDao {

    /**
     * @param ids 业务凭证ID
     * @return 这些业务凭证的每一行分录
     */
    public static List<BizVoucherRefreshDto> getBizVoucherRefreshDtoList(Collection<Long> ids) {
        List<BizVoucherRefreshDto> dtoList = new ArrayList<>();
        // One placeholder per ID; the query returns one DTO per entry row.
        String sql = "select fid, fentryid, fsourcebillentryid, fsourceentrykey, frelentitykey from t_ai_bizvoucherentry where fid in ("
                + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        try (DataSet dataSet = DB.queryDataSet(BizVoucherDao.class.getName(), FAHCommonConstant.AI, sql, ids.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                dtoList.add(new BizVoucherRefreshDto(row.getLong("fid"), row.getLong("fentryid"), row.getLong("fsourcebillentryid"),
                        row.getString("fsourceentrykey"), row.getString("frelentitykey")));
            }
        }
        return dtoList;
    }

    /**
     * @return 表table中是否有主键pkColumn为id的数据
     */
    public static boolean existData(String table, String routeKey, String pkColumn, Long id) {
        // Table and column names are joined into the SQL as given, while the ID is bound; routeKey
        // selects the database route.
        String sql = "select 1 from " + table + " where " + pkColumn + " = ?";
        try (DataSet dataSet = DB.queryDataSet(BizVoucherDao.class.getName(), DBRoute.of(routeKey), sql, new Object[]{id})) {
            return dataSet.hasNext();
        }
    }

    /**
     * 写入分录的源单实体标识和源单分录实体标识，每个参数为(单据实体标识, 分录实体标识, 业务凭证分录ID)
     */
    public static void updateBizVchEntryInfo(List<Object[]> params) {
        // Array order per entry: entity key first, then entry key, then the entry ID, matching the
        // three placeholders.
        DB.executeBatch(FAHCommonConstant.AI, "update t_ai_bizvoucherentry set frelentitykey = ?, fsourceentrykey = ? where fentryid = ?", params);
    }

    /**
     * 用新的业务信息替换这些分录原有的业务信息，每个参数为(业务凭证分录ID, 新ID, 序号, 核算维度类型, 核算维度值)
     */
    public static void doDeleteAndInsert(Collection<Long> entryIds, List<Object[]> params) {
        // Deleting first makes the insert a replacement, not an addition; an empty ID set skips
        // the delete but still runs the insert batch.
        if (!entryIds.isEmpty()) {
            DB.execute(FAHCommonConstant.AI, "delete from t_ai_bizvouchersubentry where fentryid in ("
                    + String.join(",", Collections.nCopies(entryIds.size(), "?")) + ")", entryIds.toArray());
        }
        DB.executeBatch(FAHCommonConstant.AI, "insert into t_ai_bizvouchersubentry (fentryid, fdetailid, fseq, fasstype, fassval) values (?, ?, ?, ?, ?)", params);
    }

    /**
     * 写入刷新时间，每个参数为(刷新时间, 业务凭证ID)
     */
    public static void doUpdateBizVoucher(List<Object[]> params) {
        DB.executeBatch(FAHCommonConstant.AI, "update t_ai_bizvoucher set frefreshtime = ? where fid = ?", params);
    }
}
