/*
 * Delete plugin for business-finance value mappings. It replaces the fifth default delete
 * validator with one that blocks deletion while any voucher template in t_ai_vchtemplate mentions
 * the mapping's id in its fxml text, and it lists those template numbers. After the delete
 * transaction ends, it removes fah_flex_mapval rows whose maptypeid is one of the deleted ids, so
 * no mapping values remain for a deleted mapping.
 */
package kd.fi.v2.fah.validate;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 业财数据映射删除操作类：扩展AbstractOperationServicePlugIn类，实现对业财数据映射的删除处理
 */
public class FahValMapDeleteOp extends AbstractOperationServicePlugIn {
    /**
     * 在添加验证器时调用此方法
     *
     * @param e 添加验证器事件参数对象
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // 获取验证器列表并移除特定索引的验证器
        final List<AbstractValidator> validators = e.getValidators();
        // Removal by index requires at least five validators in the list; the entry at that
        // position is dropped before the custom check is appended.
        validators.remove(4);

        // 添加新的删除验证器到验证器列表
        e.getValidators().add(new FahValMapDeleteValidator());
    }

    /**
     * 准备属性时调用此方法
     *
     * @param e 准备属性事件参数对象
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // 将"id"字段添加到属性键列表中
        e.getFieldKeys().add("id");
    }

    /**
     * 结束操作事务时调用此方法
     *
     * @param e 结束操作事务事件参数对象
     */
    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 初始化删除ID集合
        final Set<Long> deleteIdSet = new HashSet<>(4);

        // 遍历待删除的数据实体，将每个实体的主键值添加到deleteIdSet中
        for (final DynamicObject deleteData : e.getDataEntities()) {
            // Every deleted entity's primary key is collected as a Long, so a single delete call
            // covers the whole batch.
            deleteIdSet.add((Long)deleteData.getPkValue());
        }

        // 删除关联的外部数据弹性映射数据
        DeleteServiceHelper.delete("fah_flex_mapval", new QFilter[] {
                new QFilter("maptypeid", "in", deleteIdSet)
        });
    }

    /**
     * 数据删除验证器类：扩展AbstractValidator抽象类，用于验证删除操作的合法性
     */
    public static class FahValMapDeleteValidator extends AbstractValidator {

        /**
         * 执行删除验证操作
         */
        @Override
        public void validate() {
            // 遍历所有待删除的数据实体
            final ExtendedDataEntity[] entities = this.getDataEntities();
            for (final ExtendedDataEntity entity : entities) {
                // 初始化消息列表
                final List<String> message = new LinkedList<>();

                // 查询是否被引用，如果找到引用项，则将其编码添加到消息列表中
                try (final DataSet dataSet = this.getVchtemplateQuote((Long)entity.getValue("id"))) {
                    // Every matching template number is collected. With no match, the list stays
                    // empty and no error is added.
                    while (dataSet.hasNext()) {
                        final Row row = dataSet.next();
                        message.add(row.getString("fnumber"));
                    }
                }

                // 如果消息列表不为空，则添加错误信息到当前实体
                if (!message.isEmpty()) {
                    // Numbers are joined with ",", so templates V1 and V2 show as "V1,V2".
                    this.addErrorMessage(entity,
                            String.format(ResManager.loadKDString("该业财数据映射被凭证模板“%1$s”引用，不允许删除。",
                                    "FahValMapDeleteOp_1", "fi-ai-opplugin"), String.join(",", message)));
                }

            }
        }

        /**
         * 查询引用了指定业财数据映射的凭证模板
         *
         * @param id 业财数据映射ID
         * @return 查询结果数据集
         */
        private DataSet getVchtemplateQuote(final Long id) {
            final SqlBuilder sql = new SqlBuilder();
            // The id is matched as a substring of the template XML. A template counts as
            // referencing mapping 12 whenever its fxml contains the digits "12" anywhere.
            sql.append("select fnumber from t_ai_vchtemplate where fxml like ?", new Object[] {
                    "%" + id + "%"
            });
            // The caller closes the returned DataSet through try-with-resources in validate.
            return DB.queryDataSet(FahValMapDeleteValidator.class.getName(), FAHCommonConstant.AI, sql);
        }
    }
}
