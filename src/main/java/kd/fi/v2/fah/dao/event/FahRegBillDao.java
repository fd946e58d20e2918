/*
 * Finds which registered source bills already have rules, by querying both event generation rules
 * and event dispatch rules for the given bill numbers.
 */
package kd.fi.v2.fah.dao.event;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 来源单据注册的数据访问
 */
public class FahRegBillDao {

    /**
     * @param numbers 来源单据编码
     * @return 已创建了事件规则或事件分流规则的来源单据编码
     */
    public static Set<String> hasGenOrDispatchRule(Set<String> numbers) {
        // The set merges both queries, so a bill with rules of both kinds appears once.
        Set<String> hasRule = new HashSet<>(numbers.size());
        for (String ruleEntity : new String[]{"fah_evt_gen_rule", "fah_evt_dispatch_rule"}) {
            for (DynamicObject rule : QueryServiceHelper.query(ruleEntity, "group", new QFilter("group", "in", numbers).toArray())) {
                hasRule.add(rule.getString("group"));
            }
        }
        return hasRule;
    }
}
