/*
 * Delete operation for source bill registrations. It loads enable and srcbilltype, and its
 * validator runs two passes. The first rejects every enabled registration and gathers the source
 * bill numbers of the rest. If any numbers were gathered, the second asks
 * FahRegBillDao.hasGenOrDispatchRule which of them already have rules and rejects each entity
 * whose source bill number is in the answer.
 */
package kd.fi.v2.fah.event.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.dao.event.FahRegBillDao;

/**
 * 来源单据注册 删除操作
 */
public class FahRegBillDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("enable");
        e.getFieldKeys().add("srcbilltype");
        super.onPreparePropertys(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                Set<String> disableSrcBills = new HashSet<>();
                for (ExtendedDataEntity entity : getDataEntities()) {
                    // srcbilltype must be set, since both branches call getString on it.
                    DynamicObject srcBill = (DynamicObject) entity.getValue("srcbilltype");
                    // Only the string "1" counts as enabled; any other value, including null, is
                    // treated as disabled.
                    if ("1".equals(entity.getValue("enable"))) {
                        addErrorMessage(entity, String.format(ResManager.loadKDString("来源单据“%s”已启用，不能删除。", "FahRegBillDeleteOp_0", "fi-ai-opplugin"), srcBill.getString("name")));
                    } else {
                        // Only disabled entities contribute numbers, and the set drops duplicates,
                        // so two registrations of the same bill send one number.
                        disableSrcBills.add(srcBill.getString("number"));
                    }
                }
                // Returns early so the DAO is not called when nothing is left to check.
                if (disableSrcBills.isEmpty()) {
                    return;
                }
                // 获取已创建了规则的来源单据编码
                Set<String> hasGenOrDispatchRule = FahRegBillDao.hasGenOrDispatchRule(disableSrcBills);
                if (hasGenOrDispatchRule.isEmpty()) {
                    return;
                }
                // This pass covers all entities, including enabled ones already rejected. An
                // enabled entity sharing a number that has rules gets a second error.
                for (ExtendedDataEntity entity : getDataEntities()) {
                    DynamicObject srcBill = (DynamicObject) entity.getValue("srcbilltype");
                    if (hasGenOrDispatchRule.contains(srcBill.getString("number"))) {
                        addErrorMessage(entity, String.format(ResManager.loadKDString("来源单据“%s”已创建事件规则或事件分流规则，不能删除。", "FahRegBillDeleteOp_1", "fi-ai-opplugin"), srcBill.getString("name")));
                    }
                }
            }
        });
    }
}
