/*
 * Delete plugin for business dimension combinations that replaces one of the platform's delete
 * validators with its own check and then removes dependent data. The validator rejects
 * system-reserved combinations and those referenced by event rules. It reads id and issysreserved,
 * which onPreparePropertys adds to the loaded fields. After the delete transaction ends, the
 * deleted ids drive removal of dimension member entries, group data through FahBizDimComDao, and
 * dimension groups.
 */
package kd.fi.v2.fah.validate;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.v2.fah.dao.DaoFactory;
import kd.fi.v2.fah.dao.event.FahBizDimComDao;

/**
 * 删除操作类，继承自AbstractOperationServicePlugIn，用于处理数据删除相关的操作插件逻辑
 */
public class FahBizDimCombineDeleteOp extends AbstractOperationServicePlugIn {
    private final FahBizDimComDao instance = DaoFactory.getInstance(FahBizDimComDao.class);

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        //删除校验
        final List<AbstractValidator> validators = e.getValidators();
        // Drops the fifth validator supplied by the platform before adding the custom one. The
        // list must hold at least five entries, or remove throws IndexOutOfBoundsException.
        validators.remove(4);
        e.getValidators().add(new FahBizDimCombineDeleteValidator());
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // 添加id字段到字段键列表，用于标识数据项
        e.getFieldKeys().add("id");
        // Without these keys, the validator could not read id or issysreserved from the entities
        // being deleted.
        e.getFieldKeys().add("issysreserved");
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        // This id set feeds all three cleanup steps below. They run in this order: member entries
        // filtered by fid, group data by dimension group id, then groups by dimgrpid.
        final Set<Long> deleteIdSet = new HashSet<>(8);

        //将待删除数据放入deleteIdSet中
        for (final DynamicObject deleteData : e.getDataEntities()) {
            // Primary keys are cast to Long, so the entity's ids must be long values.
            deleteIdSet.add((Long)deleteData.getPkValue());
        }

        // 删除关联的业务维度组合维度成员
        DeleteServiceHelper.delete("fah_biz_dimgrp_en", new QFilter[] {
                new QFilter("fid", "in", deleteIdSet)
        });
        //删除关联的业务维度组合数据
        instance.deleteGroupDataByDimGrpId(deleteIdSet);

        // 删除关联的业务维度组合
        DeleteServiceHelper.delete("fah_biz_dimgroup", new QFilter[] {
                new QFilter("dimgrpid", "in", deleteIdSet)
        });
    }

    /**
     * 删除验证器类，继承自AbstractValidator，用于验证数据删除的合法性
     */
    public static class FahBizDimCombineDeleteValidator extends AbstractValidator {
        private final FahBizDimComDao instance = DaoFactory.getInstance(FahBizDimComDao.class);

        @Override
        public void validate() {
            // 遍历所有数据实体进行验证
            final ExtendedDataEntity[] entities = this.getDataEntities();
            for (final ExtendedDataEntity entity : entities) {
                // 获取引用该数据的事件规则列表
                final List<String[]> quoteEventRuleArray = instance.getQuoteEventRuleValueById((Long)entity.getValue("id"));

                // A reserved combination gets only the reserved message. References are reported
                // only for combinations that are not reserved.
                if ((Boolean)entity.getValue("issysreserved")) {
                    this.addErrorMessage(entity,
                            String.format(ResManager.loadKDString("该业务维度组合为系统预置，不允许删除。", "FahBizDimCombineDeleteOp_1", "fi-ai-opplugin")));
                } else {
                    // 收集引用该数据的事件规则信息
                    final List<String> message = new LinkedList<>();
                    for (final String[] valueArr : quoteEventRuleArray) {
                        // Each reference is its first two array values joined by a full-width
                        // comma, and references are then joined with ",". Two rules {"R1","A"} and
                        // {"R2","B"} give "R1，A,R2，B".
                        message.add(valueArr[0] + "，" + valueArr[1]);

                    }

                    // No error is added when no event rule references the combination.
                    if (!message.isEmpty()) {
                        this.addErrorMessage(entity,
                                String.format(
                                        ResManager.loadKDString("事件规则【%1$s】引用了该业务维度组合，不允许删除。",
                                                "FahBizDimCombineDeleteOp_2", "fi-ai-opplugin"),
                                        String.join(",", message)));
                    }
                }
            }
        }
    }
}
