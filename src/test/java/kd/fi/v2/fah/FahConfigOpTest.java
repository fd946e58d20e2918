/*
 * Tests the finance engine's configuration operation plug-ins one at a time. They cover saves of
 * extension field configs, event rules, source bills, group merges and mapping structures,
 * generating events from external data, and enabling purposes and source bills. They also cover
 * deletes, which must be refused while another record refers to the one being deleted and must
 * otherwise remove its dependent records. Each test stores fixtures, runs one operation over
 * several objects and checks the error messages, the ids that succeeded and what is left in the
 * store.
 */
package kd.fi.v2.fah;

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
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.fi.v2.fah.cache.cacheservice.EventRuleModelCfgCacheService;
import kd.fi.v2.fah.cache.cacheservice.FAHDataCacheMgr;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.event.opplugin.DynExtFldCfgSaveOp;
import kd.fi.v2.fah.event.opplugin.EventRuleSaveOp;
import kd.fi.v2.fah.event.opplugin.ExtDataGenEvtOp;
import kd.fi.v2.fah.event.opplugin.FahAccountPurposeDeleteOp;
import kd.fi.v2.fah.event.opplugin.FahAccountPurposeEnableOp;
import kd.fi.v2.fah.event.opplugin.FahAcctRuleDeleteOp;
import kd.fi.v2.fah.event.opplugin.FahEvtClassDeleteOp;
import kd.fi.v2.fah.event.opplugin.FahEvtLineTypeDeleteOp;
import kd.fi.v2.fah.event.opplugin.FahEvtTypeDeleteOp;
import kd.fi.v2.fah.event.opplugin.FahRegBillDeleteOp;
import kd.fi.v2.fah.event.opplugin.FahRegBillEnableOp;
import kd.fi.v2.fah.event.opplugin.FahRegBillSaveOp;
import kd.fi.v2.fah.groupmerge.GroupMergeSaveOp;
import kd.fi.v2.fah.validate.FahFlexStrucTypeDeleteOp;
import kd.fi.v2.fah.validate.FahValMapDeleteOp;
import kd.fi.v2.fah.validate.FahValMapStrucDeleteOp;
import kd.fi.v2.fah.validate.FahValMapStrucSaveOp;

class FahConfigOpTest {

    @BeforeEach
    void setUp() {
        // Only the two tables filled with raw SQL are emptied by name; reset also clears the
        // object store that holds every other entity.
        reset("t_fah_evt_gen_rule", "t_ai_vchtemplate");
    }

    @Test
    void dynExtFldCfgSaveReplacesSameConfigAndJoinsEnabledFunctions() {
        store(obj("fah_dynextfld_cfg", "id", 1L, "sourcepage", "p1", "number", "n1"));
        // Config 2 has the same source page and number as stored config 1, so saving it is
        // expected to remove config 1.
        DynamicObject cfg = obj("fah_dynextfld_cfg", "id", 2L, "sourcepage", "p1", "number", "n1", "funcentry", rows(
                obj("funcentry", "seq", 1, "func_enable", true), obj("funcentry", "seq", 2, "func_enable", false),
                obj("funcentry", "seq", 3, "func_enable", true)));

        assertTrue(run("save", new DynExtFldCfgSaveOp(), cfg).isSuccess());
        assertNull(stored("fah_dynextfld_cfg", 1L));
        // The rows with seq 1 and 3 are enabled, and their zero-based positions 0 and 2 are joined
        // with a bar.
        assertEquals("0|2", stored("fah_dynextfld_cfg", 2L).getString("enablefunction"));
    }

    private static DynamicObject eventRule(String number, long masterId, boolean needAcct, DynamicObject... lines) {
        // When no lines are given, the empty array still becomes an empty evtrule_line entry.
        return obj("fah_evt_gen_rule", "number", number, "masterid", masterId, "needacct", needAcct, "evtrule_line", lines);
    }

    @Test
    void eventRuleSaveChecksNumberUniqueByMasterIdAndSetsStatus() {
        DB.execute(FAHCommonConstant.AI, "insert into t_fah_evt_gen_rule (fid, fnumber, fmasterid) values (1, 'r_1', 100)", new Object[0]);
        EventRuleModelCfgCacheService cache = FAHDataCacheMgr.instance.getEventRuleModelCfgCacheService();

        // R_1 is expected to clash with the stored r_1 although the letter case differs and the
        // master id is another one.
        OperationResult clash = run("save", new EventRuleSaveOp(), eventRule("R_1", 200L, false, obj("evtrule_line")));
        assertEquals(List.of("已存在相同编码的事件规则。"), messages(clash));

        // The same number under master id 100, the stored row's own master, is not a clash.
        DynamicObject resaved = eventRule("R_1", 100L, false, obj("evtrule_line"));
        resaved.set("id", 7L);
        DynamicObject other = eventRule("R_2", 0L, false, obj("evtrule_line"));
        other.set("id", 8L);
        // Both cache keys are seeded with old values and then read with a new supplier, which
        // shows that the save dropped each saved rule's cached config.
        cache.getFromCache(7L, () -> "old config");
        cache.getFromCache(8L, () -> "old config");
        assertTrue(run("save", new EventRuleSaveOp(), resaved, other).isSuccess());
        assertEquals("C", stored("fah_evt_gen_rule", 7L).getString("status"));
        assertEquals("new config", cache.getFromCache(7L, () -> "new config"));
        assertEquals("new config", cache.getFromCache(8L, () -> "new config"));
    }

    @Test
    void eventRuleSaveReportsEveryBrokenRule() {
        // The number is 32 characters long and holds a hyphen, needacct is set with no booked
        // date, and no line is given. All four checks fail, and all four messages are expected in
        // one result.
        OperationResult result = run("save", new EventRuleSaveOp(), eventRule("R-" + "1".repeat(30), 0L, true));

        assertEquals(List.of("编码长度不能超过30个字符。", "编码只能由字母、数字和下划线组成。", "记账日期不能为空。", "至少录入一行事件行类型。"),
                messages(result));
        assertTrue(result.getSuccessPkIds().isEmpty());
    }

    @Test
    void extDataGenEvtBlocksDiscardedFailedAndUncommittedData() {
        // D1 has status 2, D2 has status 3, and D3 has a paging value padded with spaces, which is
        // still expected to block it as an unfinished import. Only D4, with status 1 and paging 0,
        // may create events.
        OperationResult result = run("genevent", new ExtDataGenEvtOp(),
                obj("fah_ext_data", "id", 1L, "number", "D1", "status", "2", "paging", "1"),
                obj("fah_ext_data", "id", 2L, "number", "D2", "status", "3", "paging", "0"),
                obj("fah_ext_data", "id", 3L, "number", "D3", "status", "1", "paging", " 1 "),
                obj("fah_ext_data", "id", 4L, "number", "D4", "status", "1", "paging", "0"));

        assertEquals(List.of("D1：已废弃的外部数据不能创建事件。", "D2：校验失败的外部数据不能创建事件。", "D3：分录数据导入未完成的外部数据不能创建事件。"),
                messages(result));
        assertEquals(List.of(4L), result.getSuccessPkIds());
    }

    @Test
    void accountPurposeDeleteBlockedOnlyBySubledger() {
        DynamicObject used = store(obj("fah_acctpurpose", "id", 1L));
        DynamicObject free = store(obj("fah_acctpurpose", "id", 2L));
        store(obj("fah_subledger", "id", 10L, "acctpurpose", used));
        // the platform's base data reference check is taken out, so another reference doesn't block
        store(obj("fah_other", "id", 11L, "acctpurpose", free));

        OperationResult result = run("delete", new FahAccountPurposeDeleteOp(), used, free);

        assertEquals(List.of("该核算目的被引用，不允许删除。"), messages(result));
        assertNotNull(stored("fah_acctpurpose", 1L));
        assertNull(stored("fah_acctpurpose", 2L));
    }

    @Test
    void accountPurposeEnableBlockedByBookOnOtherPurpose() {
        DynamicObject book1 = store(obj("bd_accountbook", "id", 11L, "number", "B1"));
        DynamicObject book2 = store(obj("bd_accountbook", "id", 12L, "number", "B2"));
        // P1 is stored with book B1, while P2 is only passed to the operation. So P1 is not
        // blocked by P2, but P2 is blocked by P1.
        DynamicObject first = store(obj("fah_acctpurpose", "id", 1L, "name", "P1", "entryentity", rows(obj("entryentity", "accountbook", book1))));
        DynamicObject second = obj("fah_acctpurpose", "id", 2L, "name", "P2", "entryentity", rows(
                obj("entryentity", "accountbook", book2), obj("entryentity", "accountbook", book1)));

        OperationResult result = run("enable", new FahAccountPurposeEnableOp(), first, second);

        // Only B1 is named, since B2 appears on no other purpose, and the message ends with a
        // newline.
        assertEquals(List.of("账簿：“B1” 已在其他核算目的：“P1” 中配置，请修改配置。\n"), messages(result));
        assertEquals(List.of(1L), result.getSuccessPkIds());
    }

    @Test
    void acctRuleDeleteCascadesUnlessSubledgerUsesIt() {
        DynamicObject used = store(obj("fah_evt_acctrule", "id", 1L));
        DynamicObject free = store(obj("fah_evt_acctrule", "id", 2L));
        store(obj("fah_subledger", "id", 10L, "acctrule", used));
        // Each child entity gets one record for the free rule (id 20) and one for the used rule
        // (id 21).
        for (String child : new String[]{"fah_evt_acctgroup", "fah_evt_acctpublicinfo", "fah_evt_acctline"}) {
            store(obj(child, "id", 20L, "acctrule", free));
            store(obj(child, "id", 21L, "acctrule", used));
        }

        OperationResult result = run("delete", new FahAcctRuleDeleteOp(), used, free);

        assertEquals(List.of("该核算规则被子分类账引用，不允许删除。"), messages(result));
        // Deleting the free rule takes its group, public info and line records with it, while the
        // refused rule keeps all of its own.
        for (String child : new String[]{"fah_evt_acctgroup", "fah_evt_acctpublicinfo", "fah_evt_acctline"}) {
            assertNull(stored(child, 20L));
            assertNotNull(stored(child, 21L));
        }
        assertNull(stored("fah_evt_acctrule", 2L));
    }

    @Test
    void evtClassDeleteBlockedWhileEvtTypeUsesIt() {
        DynamicObject used = store(obj("fah_evt_class", "id", 1L));
        DynamicObject free = store(obj("fah_evt_class", "id", 2L));
        // The type refers to the class by a plain id value, not by an object.
        store(obj("fah_evt_type", "id", 10L, "evtclass", 1L));

        OperationResult result = run("delete", new FahEvtClassDeleteOp(), used, free);

        assertEquals(List.of("该业务大类被引用，不允许删除。"), messages(result));
        assertNull(stored("fah_evt_class", 2L));
    }

    @Test
    void evtLineTypeDeleteBlockedWhileRuleLineUsesIt() {
        DynamicObject used = store(obj("fah_evt_linetype", "id", 1L));
        // The matching line is the second of two, so every line is checked, not only the first.
        store(obj("fah_evt_gen_rule", "id", 10L, "evtrule_line", rows(obj("evtrule_line", "linetype", 3L), obj("evtrule_line", "linetype", 1L))));

        assertEquals(List.of("该事件行类型被引用，不允许删除。"), messages(run("delete", new FahEvtLineTypeDeleteOp(), used)));
    }

    @Test
    void evtTypeDeleteBlockedWhileRuleUsesIt() {
        DynamicObject used = store(obj("fah_evt_type", "id", 1L));
        store(obj("fah_evt_gen_rule", "id", 10L, "evttype", 1L));

        assertEquals(List.of("该业务小类被引用，不允许删除。"), messages(run("delete", new FahEvtTypeDeleteOp(), used)));
    }

    private static DynamicObject regBill(long id, String enable, String number) {
        // Each source bill's display name is its number plus 名, and this is the name the messages
        // quote.
        return obj("fah_reg_bill", "id", id, "enable", enable, "srcbilltype", obj("bos_entityobject", "id", number, "number", number, "name", number + "名"));
    }

    @Test
    void regBillDeleteBlockedWhenEnabledOrRuled() {
        // bill_b is used by an event rule and bill_c by a dispatch rule, both through a group
        // field that holds the bill number.
        store(obj("fah_evt_gen_rule", "id", 10L, "group", "bill_b"));
        store(obj("fah_evt_dispatch_rule", "id", 11L, "group", "bill_c"));
        DynamicObject[] bills = {regBill(1L, "1", "bill_a"), regBill(2L, "0", "bill_b"), regBill(3L, "0", "bill_c"), regBill(4L, "0", "bill_d")};
        for (DynamicObject bill : bills) {
            store(bill);
        }

        // bill_a is refused as enabled, bill_b and bill_c as used by rules, and only bill_d is
        // deleted.
        OperationResult result = run("delete", new FahRegBillDeleteOp(), bills);

        assertEquals(List.of("来源单据“bill_a名”已启用，不能删除。", "来源单据“bill_b名”已创建事件规则或事件分流规则，不能删除。",
                "来源单据“bill_c名”已创建事件规则或事件分流规则，不能删除。"), messages(result));
        assertEquals(List.of(4L), result.getSuccessPkIds());
        assertNull(stored("fah_reg_bill", 4L));
    }

    @Test
    void regBillEnableRefusesEnabledBill() {
        // bill_a is already enabled and is refused. bill_b is saved with enable 1, while bill_a,
        // never stored, stays absent.
        OperationResult result = run("enable", new FahRegBillEnableOp(), regBill(1L, "1", "bill_a"), regBill(2L, "0", "bill_b"));

        assertEquals(List.of("来源单据“bill_a名”已为启用状态。"), messages(result));
        assertEquals("1", stored("fah_reg_bill", 2L).getString("enable"));
        assertNull(stored("fah_reg_bill", 1L));
    }

    @Test
    void regBillSaveSetsBookedDateOfItsRules() {
        store(obj("fah_evt_gen_rule", "id", 10L, "group", "bill_a"));
        store(obj("fah_evt_gen_rule", "id", 11L, "group", "bill_b", "bookeddate", "date"));
        // bizdate, the date field of the first key field row, is expected to become the booked
        // date of bill_a's rule, which has none set. bill_b's rule keeps its own value.
        DynamicObject bill = obj("fah_reg_bill", "id", 1L, "srcbilltype", obj("bos_entityobject", "number", "bill_a"), "keyfieldentry",
                rows(obj("keyfieldentry", "srcbilldatefieldnum", "bizdate"), obj("keyfieldentry", "srcbilldatefieldnum", "auditdate")));

        assertTrue(run("save", new FahRegBillSaveOp(), bill).isSuccess());
        assertEquals("bizdate", stored("fah_evt_gen_rule", 10L).getString("bookeddate"));
        assertEquals("date", stored("fah_evt_gen_rule", 11L).getString("bookeddate"));
    }

    @Test
    void groupMergeSaveNeedsFieldSetOnEnabledRows() {
        // Enabled rows need a non-empty field set. org, with an empty one, and material, with
        // none, are reported; dept with {} passes, and the disabled amount row is skipped.
        OperationResult result = run("save", new GroupMergeSaveOp(), obj("fah_groupmerge", "entryentity", rows(
                obj("entryentity", "srcfieldenable", true, "srcfield", "org", "fieldset", ""),
                obj("entryentity", "srcfieldenable", true, "srcfield", "dept", "fieldset", "{}"),
                obj("entryentity", "srcfieldenable", false, "srcfield", "amount"),
                obj("entryentity", "srcfieldenable", true, "srcfield", "material"))));

        assertEquals(List.of("请填写org（名称）的取值设置。", "请填写material（名称）的取值设置。"), messages(result));
    }

    @Test
    void flexStrucTypeDeleteBlockedWhileValueSetTypeUsesIt() {
        DynamicObject used = store(obj("fah_flex_struc_type", "id", 1L));
        DynamicObject free = store(obj("fah_flex_struc_type", "id", 2L));
        store(obj("fah_valueset_type", "id", 10L, "number", "VS01", "struc", used));

        OperationResult result = run("delete", new FahFlexStrucTypeDeleteOp(), used, free);

        // Only the presence of the reference message is checked, so other messages may accompany
        // it.
        assertTrue(messages(result).contains("该值集扩展字段定义被外部数据值集“VS01”引用，不允许删除。"));
        assertEquals(List.of(2L), result.getSuccessPkIds());
    }

    @Test
    void valMapDeleteBlockedByTemplateXmlElseMapValuesGo() {
        // T1 holds 51 as an attribute value and T2 holds it as element text; both are expected to
        // block map 51 and are named together as T1,T2.
        DB.execute(FAHCommonConstant.AI, "insert into t_ai_vchtemplate (fid, fnumber, fxml) values (1, 'T1', '<map id=\"51\"/>'), (2, 'T2', '<x>51</x>')", new Object[0]);
        DynamicObject used = store(obj("fah_valmap_typenew", "id", 51L));
        DynamicObject free = store(obj("fah_valmap_typenew", "id", 52L));
        store(obj("fah_flex_mapval", "id", 60L, "maptypeid", 52L));
        store(obj("fah_flex_mapval", "id", 61L, "maptypeid", 51L));

        OperationResult result = run("delete", new FahValMapDeleteOp(), used, free);

        assertEquals(List.of("该业财数据映射被凭证模板“T1,T2”引用，不允许删除。"), messages(result));
        // Deleting the free map 52 removes its map value 60, while value 61 stays with the refused
        // map 51.
        assertNull(stored("fah_flex_mapval", 60L));
        assertNotNull(stored("fah_flex_mapval", 61L));
    }

    @Test
    void valMapStrucDeleteBlockedWhileMappingUsesItElseChildrenGo() {
        DynamicObject used = store(obj("fah_flex_struc", "id", 1L));
        DynamicObject free = store(obj("fah_flex_struc", "id", 2L));
        // Structure 3 is a child of free structure 2 and is expected to be deleted along with it.
        store(obj("fah_flex_struc", "id", 3L, "parentid", 2L));
        store(obj("fah_valmap_typenew", "id", 10L, "number", "M01", "struc", used));

        OperationResult result = run("delete", new FahValMapStrucDeleteOp(), used, free);

        assertEquals(List.of("该映射结构定义被业财数据映射“M01”引用，不允许删除。"), messages(result));
        assertNull(stored("fah_flex_struc", 3L));
        assertNotNull(stored("fah_flex_struc", 1L));
    }

    @Test
    void valMapStrucSaveJoinsCodeClashes() {
        // Structure 1 has source codes a, b and target codes c, a, c. This gives a source-target
        // clash on a (source 1, target 2) and a duplicate c at target row 3. Structure 2 has
        // source codes '', a, c and target codes c, a, b, b. This gives clashes on a (source 2,
        // target 2) and c (source 3, target 1) and a duplicate b at target row 4, while the empty
        // source code is not reported. Each structure's findings are joined with newlines into one
        // message.
        OperationResult result = run("save", new FahValMapStrucSaveOp(), obj("fah_flex_struc", "id", 1L,
                "entryentity", rows(obj("entryentity", "seq", 1, "attnum", "a"), obj("entryentity", "seq", 2, "attnum", "b")),
                "entryentity1", rows(obj("entryentity1", "seq", 1, "attnum1", "c"), obj("entryentity1", "seq", 2, "attnum1", "a"),
                        obj("entryentity1", "seq", 3, "attnum1", "c"))), obj("fah_flex_struc", "id", 2L,
                "entryentity", rows(obj("entryentity", "seq", 1, "attnum", ""), obj("entryentity", "seq", 2, "attnum", "a"), obj("entryentity", "seq", 3, "attnum", "c")),
                "entryentity1", rows(obj("entryentity1", "seq", 1, "attnum1", "c"), obj("entryentity1", "seq", 2, "attnum1", "a"),
                        obj("entryentity1", "seq", 3, "attnum1", "b"), obj("entryentity1", "seq", 4, "attnum1", "b"))));

        assertEquals(List.of("映射源第“1”行编码和映射目标第“2”行编码重复，请重新输入。\n映射目标第“3”行编码重复，请重新输入。",
                "映射源第“2”行编码和映射目标第“2”行编码重复，请重新输入。\n映射源第“3”行编码和映射目标第“1”行编码重复，请重新输入。\n映射目标第“4”行编码重复，请重新输入。"),
                messages(result));
    }
}
