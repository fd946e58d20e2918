/*
 * Tests the business voucher operations. Save must refuse vouchers with no entries, a missing
 * account or unequal local debit and credit totals, and must warn about an account deficit while
 * still saving. The business-info refresh must rebuild material assist lines and fill source entry
 * keys from the source bills' entry tables. Fixtures go through the shared store and raw SQL on
 * the AI route, and every test starts from cleared voucher and template tables.
 */
package kd.fi.ai.bizvoucher.opplugin;

import static kd.fi.TestSupport.messages;
import static kd.fi.TestSupport.obj;
import static kd.fi.TestSupport.reset;
import static kd.fi.TestSupport.rows;
import static kd.fi.TestSupport.run;
import static kd.fi.TestSupport.store;
import static kd.fi.TestSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.fi.v2.fah.constant.FAHCommonConstant;

class BizVoucherOpTest {

    @BeforeEach
    void setUp() {
        reset("t_ai_bizvoucher", "t_ai_bizvoucherentry", "t_ai_bizvouchersubentry", "t_ai_vchtemplate");
    }

    private static DynamicObject row(DynamicObject account, int debit, int credit) {
        // Every row gets seq 1, so the row number in an account message is that seq value, not the
        // row's position.
        return obj("entryentity", "seq", 1, "account", account, "debitlocal", new BigDecimal(debit), "creditlocal", new BigDecimal(credit));
    }

    @Test
    void saveRefusesEmptyUnaccountedAndUnbalancedVouchers() {
        DynamicObject cash = obj("bd_accountview", "id", 1L, "number", "1001");
        // new vouchers, without ids, as a user saves them
        DynamicObject balanced = obj("ai_bizvoucher", "entryentity", rows(row(cash, 100, 0), row(cash, 0, 100)));
        // Four vouchers go in one call: the balanced one, one whose credits total 90 against 100
        // of debits, one with no entry at all, and one whose second row has no account.
        OperationResult result = run("save", new BizVoucherSaveOp(), balanced,
                obj("ai_bizvoucher", "entryentity", rows(row(cash, 100, 0), row(cash, 0, 90))),
                obj("ai_bizvoucher"),
                obj("ai_bizvoucher", "entryentity", rows(row(cash, 100, 0), row(null, 0, 100))));

        // Messages come back in voucher order, and the balanced voucher is the only one saved.
        assertEquals(List.of("本位币借方金额100与贷方金额90不平衡。", "凭证至少需要一行分录。", "第1行分录的科目不能为空。"), messages(result));
        assertEquals(List.of(balanced.getPkValue()), result.getSuccessPkIds());
        assertEquals(balanced, stored("ai_bizvoucher", balanced.getPkValue()));
    }

    @Test
    void saveWarnsOfDeficitAndStillSaves() {
        // Account 1001 has accheck set and dc 1 but receives only a credit of 100 here, which the
        // test expects to be reported as a deficit.
        DynamicObject checked = obj("bd_accountview", "id", 1L, "number", "1001", "accheck", true, "dc", 1);
        DynamicObject other = obj("bd_accountview", "id", 2L, "number", "6001", "accheck", false, "dc", -1);
        DynamicObject voucher = obj("ai_bizvoucher", "entryentity", rows(row(other, 100, 0), row(checked, 0, 100)));

        OperationResult result = run("save", new BizVoucherSaveOp(), voucher);

        assertEquals(List.of("科目1001出现赤字。"), messages(result));
        // The deficit is reported as a warning, so the operation still succeeds and the voucher is
        // saved.
        assertEquals(ErrorLevel.Warning, result.getAllErrorInfo().get(0).getLevel());
        assertTrue(result.isSuccess());
        assertTrue(result.getSuccessPkIds().contains(voucher.getPkValue()));
        assertEquals(voucher, stored("ai_bizvoucher", voucher.getPkValue()));
    }

    private static void sql(String sql) {
        DB.execute(FAHCommonConstant.AI, sql, new Object[0]);
    }

    private static List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("test", FAHCommonConstant.AI, sql, new Object[0])) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Each row becomes the text "a b"; a SQL null comes back as the word null, which
                // the expected lists rely on.
                rows.add(row.getString("a") + " " + row.getString("b"));
            }
        }
        return rows;
    }

    private static void registerBill(String bill, String entry, long... entryIds) {
        // Registers a bill entity stored in t_<bill>, with entry rows in t_<bill>_<entry> and a
        // material column, so the refresh can find entries by id in those tables.
        MainEntityType type = new MainEntityType(bill, "t_" + bill, new DynamicProperty("id", "fid"));
        new EntryType(entry, "t_" + bill + "_" + entry, type, new DynamicProperty("id", "fentryid"), new DynamicProperty("material", "fmaterialid"));
        EntityMetadataCache.register(type);
        sql("create table if not exists t_" + bill + " (fid bigint)");
        sql("create table if not exists t_" + bill + "_" + entry + " (fentryid bigint)");
        DynamicObject[] rows = new DynamicObject[entryIds.length];
        for (int i = 0; i < entryIds.length; i++) {
            sql("insert into t_" + bill + "_" + entry + " values (" + entryIds[i] + ")");
            // Each entry's material id is M followed by the entry id, so entry 11 carries M11.
            rows[i] = obj(entry, "id", entryIds[i], "material", obj("bd_material", "id", "M" + entryIds[i]));
        }
        store(obj(bill, "id", 1L, entry, rows));
    }

    private static DynamicObject assistRow(String bill) {
        // Each assist row ties assist type 501, whose values come from bd_material, to the bill's
        // material field.
        DynamicObject assistType = obj("bd_asstacttype", "id", 501L, "name", "物料", "datatype", "1", "valuesource", obj("bos_entityobject", "id", "bd_material"));
        return obj("entryentity", "billno", bill, "asstacttypeid", assistType, "field", "material");
    }

    @Test
    void refreshRewritesAssistLinesFromSourceEntries() {
        registerBill("demo_bill", "e1", 11L, 12L);
        registerBill("demo_bill2", "e2", 13L);
        // An enabled standard event covers both bills and gives each of them an assist row for the
        // material field.
        store(obj("ai_standardevent", "id", 1L, "enable", "1",
                "billtype", rows(obj("billtype", "fbasedataid", obj("bos_entityobject", "id", "demo_bill")),
                        obj("billtype", "fbasedataid", obj("bos_entityobject", "id", "demo_bill2"))),
                "entryentity", rows(assistRow("demo_bill"), assistRow("demo_bill2"))));
        // Every voucher uses template 900, which lists demo_bill2 as a related source bill. The
        // test expects entry 13, which exists only in demo_bill2, to be found for a voucher whose
        // source bill is demo_bill.
        sql("insert into t_ai_vchtemplate (fid, fnumber, frelsrcbills) values (900, 'TPL', 'demo_bill2')");
        sql("insert into t_ai_bizvoucher (fid) values (1), (2), (3), (4), (5)");
        // Voucher entries 101 to 105 point at source entries 11, 12, 99, 13 and 88. Entries 101
        // and 105 already carry the demo_bill.e1 keys, while neither bill holds 99 or 88.
        sql("insert into t_ai_bizvoucherentry values (1, 101, 11, 'e1', 'demo_bill'), (2, 102, 12, null, null), "
                + "(3, 103, 99, null, null), (4, 104, 13, null, null), "
                + "(5, 105, 88, 'e1', 'demo_bill')");
        DynamicObject[] vouchers = new DynamicObject[5];
        for (int i = 0; i < 5; i++) {
            vouchers[i] = obj("ai_bizvoucher", "id", i + 1L, "sourcebill", obj("bos_entityobject", "id", "demo_bill"), "templateid", 900L);
        }

        // The refresh runs twice to check that the second run replaces the assist rows written by
        // the first instead of adding more: only three rows of type 501 are expected.
        run("refreshbusinessinfo", new BizVoucherRefBusinessInfoOp(), vouchers);
        OperationResult result = run("refreshbusinessinfo", new BizVoucherRefBusinessInfoOp(), vouchers);

        // voucher 5's source entry 88 was deleted, so its entry is not rewritten
        assertEquals(List.of("刷新业务信息失败。", "刷新业务信息失败。"), messages(result));
        // Vouchers 3 and 5 fail because source entries 99 and 88 are not found, and they alone are
        // left without a refresh time.
        assertEquals(List.of(1L, 2L, 4L), result.getSuccessPkIds());
        assertEquals(List.of("101 M11", "102 M12", "104 M13"),
                query("select fentryid a, fassval b from t_ai_bizvouchersubentry where fasstype = '501' order by fentryid"));
        // Entry 102 gains demo_bill's key and 104 gains demo_bill2's. Entry 103 shows null because
        // a null operand makes the SQL concatenation null, and 105 keeps its earlier key.
        assertEquals(List.of("102 demo_bill.e1", "103 null", "104 demo_bill2.e2", "105 demo_bill.e1"),
                query("select fentryid a, frelentitykey || '.' || fsourceentrykey b from t_ai_bizvoucherentry where fentryid > 101 order by fentryid"));
        assertEquals(List.of("3 null", "5 null"), query("select fid a, frefreshtime b from t_ai_bizvoucher where frefreshtime is null"));
        // a voucher with no source entry found is refused even when no other voucher of its bill type refreshes
        assertEquals(List.of("刷新业务信息失败。"), messages(run("refreshbusinessinfo", new BizVoucherRefBusinessInfoOp(), vouchers[2])));
    }
}
