/*
 * Save plugin for a registration bill that copies a date field setting from the bill onto matching
 * event generation rules. During the transaction it reads the source bill type number of the first
 * saved bill. It then loads every fah_evt_gen_rule whose group equals that number and writes the
 * first key-field entry's srcbilldatefieldnum into each rule's bookeddate. Finally it updates
 * those rules. A validator is also registered that reads the first entity's keyfieldentry
 * collection.
 */
package kd.fi.v2.fah.event.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FahRegBillSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity dataEntity = this.getDataEntities()[0];
                DynamicObjectCollection entry = (DynamicObjectCollection) dataEntity.getValue("keyfieldentry");
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject saveData = args.getDataEntities()[0];
        String srcBillType = saveData.getDynamicObject("srcbilltype").getString("number");
        QFilter qFilter = new QFilter("group", "=", srcBillType);
        // Only the bookeddate property is loaded, and rules are matched by group alone. An empty
        // result leaves nothing to update.
        DynamicObject[] evtGenRules = BusinessDataServiceHelper.load("fah_evt_gen_rule", "bookeddate", qFilter.toArray());
        for (int i = 0; i < evtGenRules.length; i++) {
            DynamicObjectCollection entryDoCol = (DynamicObjectCollection) saveData.get("keyfieldentry");
            // With no key-field rows, the rules keep the bookeddate they were loaded with but are
            // still passed to update below.
            if (null != entryDoCol && !entryDoCol.isEmpty()) {
                //事件规则记账日期为登记表单号字段上的日期字段
                evtGenRules[i].set("bookeddate", entryDoCol.get(0).getString("srcbilldatefieldnum"));
            }
        }
        SaveServiceHelper.update(evtGenRules);
    }
}
