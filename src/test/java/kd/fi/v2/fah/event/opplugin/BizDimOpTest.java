/*
 * Tests building and deleting business dimension combinations. Rebuilding an event's group data
 * must write one row per distinct dimension tuple of its entries and replace earlier rows.
 * Deleting a combination must remove its members, groups and group data unless it is reserved or
 * used by an event rule. Each test starts from combination 1, with members org and dept, group 12,
 * and event 100, whose entries hold the tuple (A,X) twice and (A,Y) once.
 */
package kd.fi.v2.fah.event.opplugin;

import static kd.fi.TestSupport.messages;
import static kd.fi.TestSupport.obj;
import static kd.fi.TestSupport.reset;
import static kd.fi.TestSupport.rows;
import static kd.fi.TestSupport.run;
import static kd.fi.TestSupport.store;
import static kd.fi.TestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.validate.FahBizDimCombineDeleteOp;

class BizDimOpTest {

    private DynamicObject combination;

    private DynamicObject event;

    @BeforeEach
    void setUp() {
        reset("t_fah_biz_dimgrp_data");
        combination = store(obj("fah_biz_dimcombine", "id", 1L, "issysreserved", false));
        store(obj("fah_biz_dimgrp_en", "id", 10L, "fid", 1L, "dimfield", "org"));
        store(obj("fah_biz_dimgrp_en", "id", 11L, "fid", 1L, "dimfield", "dept"));
        store(obj("fah_biz_dimgroup", "id", 12L, "dimgrpid", 1L));
        event = store(obj("fah_event", "id", 100L, "dimgrp", combination, "entryentity", rows(
                obj("entryentity", "org", "A", "dept", "X", "amount", 1), obj("entryentity", "org", "A", "dept", "X", "amount", 2),
                obj("entryentity", "org", "A", "dept", "Y", "amount", 3))));
    }

    /**
     * Reads fdimvalue from the rows where the named column equals the given id, sorted, so the
     * results compare as lists.
     */
    private static List<String> groupData(long column, String where) {
        List<String> values = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("test", FAHCommonConstant.AI,
                "select fdimvalue from t_fah_biz_dimgrp_data where " + where + " = ? order by fdimvalue", new Object[]{column})) {
            dataSet.forEachRemaining(row -> values.add(row.getString("fdimvalue")));
        }
        return values;
    }

    @Test
    void rebuildWritesOneGroupRowPerDistinctTupleAndReplacesOldRows() {
        DynamicObject noCombination = store(obj("fah_event", "id", 101L, "entryentity", rows(obj("entryentity", "org", "A"))));

        run("rebuild", new FahEvtGenBizDimGrpOp(), event);
        // The rebuild runs twice and still only two rows are found, which shows that old rows are
        // replaced. The JSON keys appear as org, then dept.
        OperationResult result = run("rebuild", new FahEvtGenBizDimGrpOp(), event, noCombination);

        assertEquals(List.of("{\"org\":\"A\",\"dept\":\"X\"}", "{\"org\":\"A\",\"dept\":\"Y\"}"), groupData(100L, "fevtid"));
        assertEquals(List.of("事件的业务维度组合不存在。"), messages(result));
        assertEquals(List.of(100L), result.getSuccessPkIds());
    }

    @Test
    void rebuildReportsMissingEvent() {
        // Event 999 was never stored, so the lookup finds nothing.
        assertEquals(List.of("事件不存在。"), messages(run("rebuild", new FahEvtGenBizDimGrpOp(), obj("fah_event", "id", 999L))));
    }

    @Test
    void combinationDeleteRemovesMembersGroupDataAndGroups() {
        run("rebuild", new FahEvtGenBizDimGrpOp(), event);

        // The rebuild first writes group data under combination 1, which the delete must then
        // remove along with member 10 and group 12.
        assertEquals(List.of(1L), run("delete", new FahBizDimCombineDeleteOp(), combination).getSuccessPkIds());
        assertNull(stored("fah_biz_dimgrp_en", 10L));
        assertNull(stored("fah_biz_dimgroup", 12L));
        assertEquals(List.of(), groupData(1L, "fdimgrpid"));
    }

    @Test
    void combinationDeleteRefusedWhenReservedOrUsedByRule() {
        DynamicObject reserved = store(obj("fah_biz_dimcombine", "id", 2L, "issysreserved", true));
        // Rule R1 refers to combination 1 and combination 2 is reserved, so both deletes are
        // refused and member 10 stays.
        store(obj("fah_evt_gen_rule", "id", 20L, "number", "R1", "name", "规则一", "dimgrp", combination));

        OperationResult result = run("delete", new FahBizDimCombineDeleteOp(), combination, reserved);

        assertEquals(List.of("事件规则【R1，规则一】引用了该业务维度组合，不允许删除。", "该业务维度组合为系统预置，不允许删除。"), messages(result));
        assertNotNull(stored("fah_biz_dimgrp_en", 10L));
    }
}
