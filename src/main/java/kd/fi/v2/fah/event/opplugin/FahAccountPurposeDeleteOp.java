/*
 * Delete operation for accounting purposes. It takes one validator out of the list the platform
 * built and adds a check that rejects any purpose EventUtil.accountPurposeIsQuote reports as
 * referenced.
 */
package kd.fi.v2.fah.event.opplugin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.util.EventUtil;

/**
 * 财务引擎
 * 核算目的操作插件：删除
 */
public class FahAccountPurposeDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        List<AbstractValidator> validators = e.getValidators();
        // Removes by position only, whatever validator sits at index 4. The list must hold at
        // least five entries, or remove throws IndexOutOfBoundsException.
        validators.remove(4);
        e.getValidators().add(new FahAccountPurposeDeleteValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads id so that each entity carries its primary key for the validator.
        e.getFieldKeys().add("id");
    }

    public static class FahAccountPurposeDeleteValidator extends AbstractValidator {

        @Override
        public void validate() {
            ExtendedDataEntity[] entities = this.getDataEntities();
            for (ExtendedDataEntity entity : entities) {
                // The bill key is cast to Long, so the primary key must be a Long.
                if (EventUtil.accountPurposeIsQuote((Long) entity.getBillPkId())) {
                    addErrorMessage(entity, ResManager.loadKDString("该核算目的被引用，不允许删除。","FahAccountPurposeDeleteOp_1", "fi-ai-opplugin"));
                }
            }
        }
    }
}
