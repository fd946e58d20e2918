/*
 * Delete operation for business event classes. It loads id and adds a validator that puts an error
 * on each class EventUtil.evtClassIsQuote reports as referenced.
 */
package kd.fi.v2.fah.event.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.util.EventUtil;

/**
 * 核算引擎
 * 业务大类操作插件：删除
 */
public class FahEvtClassDeleteOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new FahEvtClassDeleteValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Ensures the primary key is loaded on each entity handed to the validator.
        e.getFieldKeys().add("id");
    }

    public static class FahEvtClassDeleteValidator extends AbstractValidator {

        @Override
        public void validate() {
            ExtendedDataEntity[] entities = this.getDataEntities();
            for (ExtendedDataEntity entity : entities) {
                // The bill key is cast to Long, so the primary key must be a Long.
                if (EventUtil.evtClassIsQuote((Long) entity.getBillPkId())) {
                    addErrorMessage(entity, String.format(ResManager.loadKDString("该业务大类被引用，不允许删除。","FahEvtClassDeleteOp_1", "fi-ai-opplugin")));
                }
            }
        }
    }
}
