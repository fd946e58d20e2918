package kd.fi.v2.fah.event.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.util.EventUtil;

/**
 * 财务引擎
 * 事件行类型操作插件：删除
 */
public class FahEvtLineTypeDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new FahEvtLineTypeDeleteValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");
    }

    public static class FahEvtLineTypeDeleteValidator extends AbstractValidator {

        @Override
        public void validate() {
            ExtendedDataEntity[] entities = this.getDataEntities();
            for (ExtendedDataEntity entity : entities) {
                if (EventUtil.lineTypeIsQuote((Long) entity.getBillPkId())) {
                    addErrorMessage(entity, String.format(ResManager.loadKDString("该事件行类型被引用，不允许删除。","FahEvtLineTypeDeleteOp_1", "fi-ai-opplugin")));
                }
            }
        }
    }


}
