/*
 * Looks up voucher templates by ID, serving cached ones from a static map and fetching the rest
 * from t_ai_vchtemplate in one query. Fetched templates are added to the cache, and nothing in
 * this class removes them, so later calls for the same IDs skip the database.
 */
package kd.fi.ai.dap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.fi.ai.VCHTemplate;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 凭证模板缓存
 */
public class DapCache {

    private static final Map<Long, VCHTemplate> TEMPLATES = new ConcurrentHashMap<>();

    /**
     * 先取缓存中的凭证模板，缓存中没有的从t_ai_vchtemplate读取并放入缓存
     *
     * @param ids 凭证模板ID
     * @return 找到的凭证模板
     */
    public static List<VCHTemplate> getTemplateByCacheThenSelectByIds(List<Long> ids) {
        List<VCHTemplate> templates = new ArrayList<>(ids.size());
        List<Long> missing = new ArrayList<>(ids.size());
        // The result lists cached templates first, in the order of ids, then fetched ones in
        // result order; IDs absent from the table are left out.
        for (Long id : ids) {
            VCHTemplate template = TEMPLATES.get(id);
            if (template != null) {
                templates.add(template);
            } else {
                missing.add(id);
            }
        }
        if (missing.isEmpty()) {
            return templates;
        }
        // One placeholder per missing ID; three missing IDs give in (?,?,?).
        String sql = "select fid, frelsrcbills from t_ai_vchtemplate where fid in ("
                + String.join(",", Collections.nCopies(missing.size(), "?")) + ")";
        try (DataSet dataSet = DB.queryDataSet(DapCache.class.getName(), FAHCommonConstant.AI, sql, missing.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String relSrcBills = row.getString("frelsrcbills");
                // A null or empty column gives an empty list; a,b gives [a, b].
                List<String> relations = relSrcBills == null || relSrcBills.isEmpty() ? List.of() : Arrays.asList(relSrcBills.split(","));
                VCHTemplate template = new VCHTemplate(row.getLong("fid"), relations);
                TEMPLATES.put(template.getId(), template);
                templates.add(template);
            }
        }
        return templates;
    }
}
