/*
 * Enable operation for source bill registrations. It loads enable and srcbilltype and adds a
 * validator that rejects each registration that is already enabled, naming its source bill in the
 * message.
 */
package kd.fi.v2.fah.event.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 来源单据注册 启用操作
 */
public class FahRegBillEnableOp extends AbstractOperationServicePlugIn {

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
                for (ExtendedDataEntity entity : getDataEntities()) {
                    // Only the string "1" counts as already enabled; every other value, null
                    // included, passes.
                    if ("1".equals(entity.getValue("enable"))) {
                        // srcbilltype is read only for rejected entities, to put its name into the
                        // message.
                        DynamicObject srcBill = (DynamicObject) entity.getValue("srcbilltype");
                        addErrorMessage(entity, String.format(ResManager.loadKDString("来源单据“%s”已为启用状态。", "FahRegBillEnableOp_0", "fi-ai-opplugin"), srcBill.getString("name")));
                    }
                }
            }
        });
    }
}
