/*
 * Answers reference checks for the finance engine's base data by asking QueryServiceHelper whether
 * any record of a referring entity points at a given id. It also collects, for a set of account
 * books, which other accounting purposes already list them. Each method builds one QFilter and
 * runs a single query with no shared state, so the methods can be called in any order.
 */
package kd.fi.v2.fah.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 财务引擎基础资料的引用检查
 */
public class EventUtil {

    /**
     * 业务大类是否被业务小类引用
     */
    public static boolean evtClassIsQuote(Long id) {
        return QueryServiceHelper.exists("fah_evt_type", new QFilter("evtclass", "=", id).toArray());
    }

    /**
     * 业务小类是否被事件规则引用
     */
    public static boolean evtTypeIsQuote(Long id) {
        return QueryServiceHelper.exists("fah_evt_gen_rule", new QFilter("evttype", "=", id).toArray());
    }

    /**
     * 事件行类型是否被事件规则的事件行引用
     */
    public static boolean lineTypeIsQuote(Long id) {
        // The dotted property reaches into the rule's evtrule_line entry, so a match on any one
        // line counts as a reference.
        return QueryServiceHelper.exists("fah_evt_gen_rule", new QFilter("evtrule_line.linetype", "=", id).toArray());
    }

    /**
     * 核算规则是否被子分类账引用
     */
    public static boolean acctRuleIsQuote(Long id) {
        return QueryServiceHelper.exists("fah_subledger", new QFilter("acctrule", "=", id).toArray());
    }

    /**
     * 核算目的是否被子分类账引用
     */
    public static boolean accountPurposeIsQuote(Long id) {
        return QueryServiceHelper.exists("fah_subledger", new QFilter("acctpurpose", "=", id).toArray());
    }

    /**
     * 账簿已在其他核算目的中配置的情况
     *
     * @param bookIds   账簿ID
     * @param purposeId 当前核算目的ID，不在查找之列
     * @return 账簿编码 → 配置了该账簿的其他核算目的名称
     */
    public static Map<String, String> getAcctBookNumbers(Set<Long> bookIds, Object purposeId) {
        QFilter filter = new QFilter("entryentity.accountbook", "in", bookIds).and(new QFilter("id", "!=", purposeId));
        Map<String, String> numbers = new HashMap<>(bookIds.size());
        for (DynamicObject row : QueryServiceHelper.query("fah_acctpurpose", "name,entryentity.accountbook.number", filter.toArray())) {
            // When one book number appears under several purposes, the later row overwrites the
            // earlier one, so only one purpose name is kept per book.
            numbers.put(row.getString("entryentity.accountbook.number"), row.getString("name"));
        }
        return numbers;
    }
}
