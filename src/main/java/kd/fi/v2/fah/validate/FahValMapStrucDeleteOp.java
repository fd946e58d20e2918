/*
 * Delete plugin for mapping structures. It drops the fifth default delete validator and adds one
 * that refuses to delete a structure still used by a value mapping type in fah_valmap_typenew,
 * naming that mapping's number. Once the delete transaction ends, fah_flex_struc rows whose
 * parentid is among the deleted ids are removed as well.
 */
package kd.fi.v2.fah.validate;

import java.util.HashSet;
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
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 映射结构删除操作类<br/>
 * 该类继承自AbstractOperationServicePlugIn，专门用于处理映射结构的删除操作，包括删除验证和相关数据的处理。
 */
public class FahValMapStrucDeleteOp extends AbstractOperationServicePlugIn {

    /**
     * 在添加验证器事件触发时执行<br/>
     * 该方法负责移除索引为4的验证器并添加自定义的删除验证器。
     *
     * @param e 添加验证器事件参数
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        final List<AbstractValidator> validators = e.getValidators();
        // Removal by position assumes the list has at least five entries; fewer would throw
        // IndexOutOfBoundsException.
        validators.remove(4);

        e.getValidators().add(new FahValMapStrucDeleteValidator());
    }

    /**
     * 准备属性事件触发时执行<br/>
     * 该方法负责添加必要的属性key，以便在操作过程中使用。
     *
     * @param e 准备属性事件参数
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // id must be loaded here because the validator reads it from each entity.
        e.getFieldKeys().add("id");
    }

    /**
     * 结束操作事务事件触发时执行 <br/>
     * 该方法处理删除事务的结束阶段，包括清理数据和相关记录。
     *
     * @param e 结束操作事务事件参数
     */
    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        final Set<Long> deleteIdSet = new HashSet<>(4);

        // Each deleted row's primary key is gathered as a Long, so one filtered delete handles the
        // whole batch.
        for (final DynamicObject deleteData : e.getDataEntities()) {
            deleteIdSet.add((Long) deleteData.getPkValue());
        }

        // 删除以被删数据为父级的结构
        DeleteServiceHelper.delete("fah_flex_struc", new QFilter[]{
                new QFilter("parentid", "in", deleteIdSet)
        });
    }

    /**
     * 映射结构删除验证器类<br/>
     * 该类继承自AbstractValidator，用于验证映射结构删除操作的合法性。
     */
    public static class FahValMapStrucDeleteValidator extends AbstractValidator {

        /**
         * 验证映射结构是否可以删除<br/>
         * 该方法检查映射结构是否被引用，如果被引用则不允许删除。
         */
        @Override
        public void validate() {
            final ExtendedDataEntity[] entities = this.getDataEntities();
            for (final ExtendedDataEntity entity : entities) {

                final Long id = (Long) entity.getValue("id");

                // Only one referencing mapping is fetched, so the message names a single number
                // even if several mappings use the structure.
                final DynamicObject fahValMapType = QueryServiceHelper.queryOne("fah_valmap_typenew", "number", new QFilter[]{
                        new QFilter("struc.id", "=", id)
                });

                // A null result means no mapping uses the structure, and the entity passes
                // validation.
                if (fahValMapType != null) {
                    this.addErrorMessage(entity,
                            String.format(ResManager.loadKDString("该映射结构定义被业财数据映射“%1$s”引用，不允许删除。",
                                    "FahValMapStrucDeleteOp_1", "fi-ai-opplugin"), fahValMapType.getString("number")));
                }
            }
        }
    }
}
