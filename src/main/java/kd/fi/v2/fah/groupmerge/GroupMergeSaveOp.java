/*
 * Save plugin for the group-merge form that appends a GroupMergeSaveValidator to the validator
 * list the platform passes in. Its checks then run alongside the existing save validation.
 */
package kd.fi.v2.fah.groupmerge;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.fi.v2.fah.validate.GroupMergeSaveValidator;

/**
 * 组合合并表单保存操作插件<br/>
 * 该类继承自AbstractOperationServicePlugIn抽象类，用于处理组合合并表单保存操作时的业务逻辑。
 */
public class GroupMergeSaveOp extends AbstractOperationServicePlugIn {
    /**
     * 当添加验证器事件触发时，添加一个组合合并保存验证器。
     * 该验证器将在数据保存操作时自动执行，以确保保存的数据符合组合合并表单的要求。
     *
     * @param e 添加验证器事件参数对象，包含验证器相关的信息和操作。
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.getValidators().add(new GroupMergeSaveValidator());
    }
}
