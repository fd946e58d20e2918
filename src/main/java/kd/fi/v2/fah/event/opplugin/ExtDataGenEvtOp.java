/*
 * Attaches ExtDataGenEvtValidator to the operation and names the fields the platform must load
 * onto the entities.
 */
package kd.fi.v2.fah.event.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.fi.v2.fah.event.opplugin.validator.ExtDataGenEvtValidator;

public class ExtDataGenEvtOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new ExtDataGenEvtValidator());
    }
    
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Any field the validator reads must appear in this list, or it will not be loaded on the
        // entities passed to the validator.
        e.getFieldKeys().add("status");
        e.getFieldKeys().add("eventclass");
        e.getFieldKeys().add("eventclass_id");
        e.getFieldKeys().add("org_id");
        e.getFieldKeys().add("paging");
        e.getFieldKeys().add("number");
    }
}
