/*
 * Save operation plugin for business vouchers. It preloads the header and entry fields the
 * validators read, and registers a save validator and a deficit validator. The deficit validator
 * receives this plugin's errorInfos list, and onReturnOperation copies every entry of that list
 * into the operation result. Records whose primary key is not "0" and has no other error stay in
 * the success list.
 */
package kd.fi.ai.bizvoucher.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.ValidationErrorInfo;

public class BizVoucherSaveOp extends AbstractOperationServicePlugIn {

    /**
     * The same list instance is given to the deficit validator and read again when the operation
     * returns, so both sides must keep this reference.
     */
    private List<ValidationErrorInfo> errorInfos = new ArrayList<>(1);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> keys = e.getFieldKeys();
        keys.add("period");
        keys.add("book");
        keys.add("booktype");
        keys.add("vouchertype");
        keys.add("bookeddate");
        keys.add("bizdate");
        keys.add("sourcetype");
        keys.add("vdescription");
        keys.add("creator");
        keys.add("sourcebill");
        keys.add("sourcebilltype");
        keys.add("localcur");
        keys.add("mainstatus");
        keys.add("suppstatus");

        // Dotted keys load properties of referenced data and of entry rows, such as the account's
        // debit or credit direction and the currency precision.
        keys.add("localcur.amtprecision");
        keys.add("entryentity");
        keys.add("entryentity.account");
        keys.add("entryentity.account.number");
        keys.add("entryentity.account.dc");
        keys.add("entryentity.account.isqty");
        keys.add("entryentity.account.accheck");
        keys.add("entryentity.expiredate");
        keys.add("entryentity.assgrp");
        keys.add("entryentity.assgrp.id");
        keys.add("entryentity.seq");
        keys.add("entryentity.quantity");
        keys.add("entryentity.price");
        keys.add("entryentity.maincfitem");
        keys.add("entryentity.supcfitem");
        keys.add("entryentity.maincfamount");
        keys.add("entryentity.supfamount");
        keys.add("entryentity.creditlocal");
        keys.add("entryentity.debitlocal");
        keys.add("entryentity.creditori");
        keys.add("entryentity.debitori");
        keys.add("entryentity.currency");
        keys.add("entryentity.currency.id");
        keys.add("entryentity.edescription");
        keys.add("entryentity.localrate");
        keys.add("entryentity.currency.priceprecision");

        keys.add("entryentity.comassist1");
        keys.add("entryentity.comassist1.id");
        keys.add("entryentity.comassist2");
        keys.add("entryentity.comassist2.id");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new BizVoucherSaveValidator());
        //赤字校验
        e.getValidators().add(new BizVoucherDeficitValidator(this.errorInfos));
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        // Nothing is changed unless the deficit validator left entries in the shared list.
        if (errorInfos.size() > 0) {
            Set<Object> errorPkValues = new HashSet<>(errorInfos.size());
            // Collects the primary keys that already carry errors from any validator before the
            // deficit entries are added.
            for (OperateErrorInfo operateErrorInfo : e.getOperationResult().getAllErrorInfo()) {
                errorPkValues.add(operateErrorInfo.getPkValue());
            }
            this.errorInfos.forEach(errorInfo -> {
                e.getOperationResult().addErrorInfo(errorInfo);
                // Each deficit entry is added as an error, but its record is also put on the
                // success list unless its key is "0" or it already failed elsewhere. Deficit
                // findings are therefore reported without blocking the save of that record.
                if (!"0".equals(errorInfo.getPkValue().toString()) && !errorPkValues.contains(errorInfo.getPkValue()))
                    e.getOperationResult().getSuccessPkIds().add(errorInfo.getPkValue());
            });
        }
        super.onReturnOperation(e);
    }
}
