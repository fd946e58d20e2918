/*
 * Queries and maintains business dimension groups: which event rules use a group, which fields
 * make up a group, and the per-event group data rows in t_fah_biz_dimgrp_data. Group data can be
 * deleted by group or by event, and both skip the database when given no IDs.
 */
package kd.fi.v2.fah.dao.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 业务维度组合的数据访问
 */
public class FahBizDimComDao {

    /**
     * @param id 业务维度组合ID
     * @return 引用该组合的事件规则的编码和名称
     */
    public List<String[]> getQuoteEventRuleValueById(Long id) {
        List<String[]> rules = new ArrayList<>();
        // Each result is a two-element array, rule number then name.
        for (DynamicObject rule : QueryServiceHelper.query("fah_evt_gen_rule", "number,name", new QFilter("dimgrp", "=", id).toArray())) {
            rules.add(new String[]{rule.getString("number"), rule.getString("name")});
        }
        return rules;
    }

    /**
     * @param id 业务维度组合ID
     * @return 组合的维度字段
     */
    public List<String> getDimFields(Long id) {
        List<String> fields = new ArrayList<>();
        // BuildEventBizDataService treats an empty list as a missing group.
        for (DynamicObject member : QueryServiceHelper.query("fah_biz_dimgrp_en", "dimfield", new QFilter("fid", "=", id).toArray())) {
            fields.add(member.getString("dimfield"));
        }
        return fields;
    }

    /**
     * 删除业务维度组合的维度组数据
     */
    public void deleteGroupDataByDimGrpId(Collection<Long> dimGrpIds) {
        deleteGroupData("fdimgrpid", dimGrpIds);
    }

    /**
     * 删除事件的维度组数据
     */
    public void deleteGroupDataByEventId(Collection<Long> eventIds) {
        deleteGroupData("fevtid", eventIds);
    }

    private void deleteGroupData(String column, Collection<Long> ids) {
        if (!ids.isEmpty()) {
            // The column name comes only from the two methods above, and each passes a fixed name.
            DB.execute(FAHCommonConstant.AI, "delete from t_fah_biz_dimgrp_data where " + column + " in ("
                    + String.join(",", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray());
        }
    }

    /**
     * 写入维度组数据，每行为(业务维度组合ID, 事件ID, 维度值)
     */
    public void insertGroupData(List<Object[]> rows) {
        // Each row's array order must be group ID, event ID, value.
        DB.executeBatch(FAHCommonConstant.AI, "insert into t_fah_biz_dimgrp_data (fdimgrpid, fevtid, fdimvalue) values (?, ?, ?)", rows);
    }
}
