/*
 * Delete plugin for flexible structure types that refuses deletion while a value set type still
 * points at the structure. onPreparePropertys makes sure id is loaded so the validator can read
 * it. For each entity, the validator looks up fah_valueset_type by struc.id and, when a row is
 * found, reports that value set's number.
 */
package kd.fi.v2.fah.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 操作插件类，用于处理扩展字段结构类型的删除操作
 */
public class FahFlexStrucTypeDeleteOp extends AbstractOperationServicePlugIn {
    /**
     * 在添加验证器时，添加删除验证器到验证器列表中
     *
     * @param e 添加验证器事件参数
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.getValidators().add(new FahFlexStrucTypeDeleteValidator());
    }

    /**
     * 准备属性时，添加id字段到属性键列表中
     *
     * @param e 准备属性事件参数
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");
    }

    /**
     * 扩展字段结构类型删除验证器类
     * 该类负责验证扩展字段结构类型是否允许被删除
     */
    public static class FahFlexStrucTypeDeleteValidator extends AbstractValidator {
        /**
         * 执行验证逻辑
         * 检查扩展字段结构类型是否被值集类型引用，若被引用则不允许删除
         */
        @Override
        public void validate() {
            final ExtendedDataEntity[] entities = this.getDataEntities();
            for (final ExtendedDataEntity entity : entities) {
                final Long id = (Long) entity.getValue("id");
                // Only one referencing value set is fetched, so the message names a single number
                // even if several value sets use the structure.
                final DynamicObject fahValueSetType = QueryServiceHelper.queryOne("fah_valueset_type", "number",
                        new QFilter[]{new QFilter("struc.id", "=", id)});
                // A null result means nothing references the structure, and that entity may be
                // deleted.
                if (fahValueSetType != null) {
                    this.addErrorMessage(entity,
                            String.format(ResManager.loadKDString("该值集扩展字段定义被外部数据值集“%1$s”引用，不允许删除。",
                                            "FahFlexStrucTypeDeleteOp_1", "fi-ai-opplugin"),
                                    fahValueSetType.getString("number")));
                }
            }
        }
    }
}
