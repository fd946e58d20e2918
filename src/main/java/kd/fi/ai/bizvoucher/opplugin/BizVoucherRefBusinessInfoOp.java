/*
 * Operation plugin for refreshing business info. It loads the source bill id and template id,
 * which the validator reads to group vouchers and find templates, and it registers that validator,
 * which does the actual refresh.
 */
package kd.fi.ai.bizvoucher.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @description 刷新业务信息
 */

public class BizVoucherRefBusinessInfoOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        keys.add("sourcebill.id");
        keys.add("templateid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new BizVoucherRefBusInfoValidator());
    }
}
