/*
 * Delete operation for accounting rules. It replaces the platform's BaseDataDeleteValidator with a
 * check that rejects any rule EventUtil.acctRuleIsQuote reports as referenced. At the end of the
 * delete transaction it removes the group, public factor and line records whose acctrule points at
 * the deleted rules.
 */
package kd.fi.v2.fah.event.opplugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.v2.fah.util.EventUtil;

/**
 * 财务引擎
 * 核算规则操作插件：删除
 */
public class FahAcctRuleDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        List<AbstractValidator> validators = e.getValidators();
        // index counts the entries before the first BaseDataDeleteValidator.
        int index = 0;
        for (AbstractValidator validator : validators) {
            if (validator instanceof BaseDataDeleteValidator) {
                break;
            }
            index++;
        }
        // Precondition: a BaseDataDeleteValidator is in the list. If none is present, index equals
        // the list size and remove throws IndexOutOfBoundsException.
        validators.remove(index);
        e.getValidators().add(new FahAcctRuleDeleteValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // This runs inside the operation transaction, so the three child deletes commit or roll
        // back together with the rule delete.
        super.endOperationTransaction(e);
        Set<Long> acctRuleIds = new HashSet<>();
        // The ids of all entities go into one set, and each delete below uses a single "in" filter
        // over that set.
        Arrays.stream(e.getDataEntities()).forEach(v -> acctRuleIds.add(v.getLong("id")));
        // 核算组
        DeleteServiceHelper.delete("fah_evt_acctgroup", new QFilter[]{new QFilter("acctrule", "in", acctRuleIds)});
        // 公共核算因子
        DeleteServiceHelper.delete("fah_evt_acctpublicinfo", new QFilter[]{new QFilter("acctrule", "in", acctRuleIds)});
        // 核算行
        DeleteServiceHelper.delete("fah_evt_acctline", new QFilter[]{new QFilter("acctrule", "in", acctRuleIds)});
    }

    public static class FahAcctRuleDeleteValidator extends AbstractValidator {

        @Override
        public void validate() {
            ExtendedDataEntity[] entities = this.getDataEntities();
            for (ExtendedDataEntity entity : entities) {
                if (EventUtil.acctRuleIsQuote((Long) entity.getBillPkId())) {
                    addErrorMessage(entity, String.format(ResManager.loadKDString("该核算规则被子分类账引用，不允许删除。","FahAcctRuleDeleteOp_1", "fi-ai-opplugin")));
                }
            }
        }
    }


}
