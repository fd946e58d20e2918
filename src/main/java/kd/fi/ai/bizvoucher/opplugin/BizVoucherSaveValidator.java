/*
 * Rejects a business voucher that has no entry rows, has a row without an account, or has
 * local-currency debit and credit totals that differ. Errors are added to the voucher through the
 * validator, so one voucher can get several messages.
 */
package kd.fi.ai.bizvoucher.opplugin;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description 业务凭证保存校验：分录、科目、本位币借贷平衡
 */
public class BizVoucherSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : this.dataEntities) {
            DynamicObjectCollection entries = entity.getDataEntity().getDynamicObjectCollection("entryentity");
            if (entries.isEmpty()) {
                this.addErrorMessage(entity, ResManager.loadKDString("凭证至少需要一行分录。", "BizVoucherSaveValidator_0", "fi-ai-opplugin"));
                // An empty voucher skips the row checks and the balance check, so it gets only
                // this one message.
                continue;
            }
            BigDecimal debitLocal = BigDecimal.ZERO;
            BigDecimal creditLocal = BigDecimal.ZERO;
            for (DynamicObject entry : entries) {
                if (entry.getDynamicObject("account") == null) {
                    this.addErrorMessage(entity, String.format(ResManager.loadKDString("第%s行分录的科目不能为空。", "BizVoucherSaveValidator_1", "fi-ai-opplugin"), entry.getInt("seq")));
                }
                // Amounts are summed even on rows with no account, so such a voucher can also get
                // the imbalance message.
                debitLocal = debitLocal.add(entry.getBigDecimal("debitlocal"));
                creditLocal = creditLocal.add(entry.getBigDecimal("creditlocal"));
            }
            // compareTo ignores scale, so 100.00 and 100 count as balanced.
            if (debitLocal.compareTo(creditLocal) != 0) {
                this.addErrorMessage(entity, String.format(ResManager.loadKDString("本位币借方金额%1$s与贷方金额%2$s不平衡。", "BizVoucherSaveValidator_2", "fi-ai-opplugin"), debitLocal, creditLocal));
            }
        }
    }
}
