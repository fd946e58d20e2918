/*
 * Totals, per voucher, the net local-currency amount of each account that has the deficit check,
 * and reports accounts whose net runs against their balance direction. Amounts are grouped by
 * account number across all entry rows, then the sign of each total is compared with the account's
 * dc value. One warning per voucher names every offending account, comma-separated in first-seen
 * order.
 */
package kd.fi.ai.bizvoucher.opplugin;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

/**
 * @description 赤字校验：勾选了赤字检查(accheck)的科目，凭证在该科目上的本位币净额与科目余额方向(dc，1借 -1贷)相反时，
 * 给出一条警告。警告放入构造时传入的列表，由操作插件在返回时并入操作结果，不阻止保存。
 */
public class BizVoucherDeficitValidator extends AbstractValidator {

    private final List<ValidationErrorInfo> errorInfos;

    public BizVoucherDeficitValidator(List<ValidationErrorInfo> errorInfos) {
        this.errorInfos = errorInfos;
    }

    @Override
    public void validate() {
        // The maps are rebuilt for each voucher, so totals never mix across vouchers.
        for (ExtendedDataEntity entity : this.dataEntities) {
            // 科目编码 → 本位币净额(借-贷)，以及科目方向
            Map<String, BigDecimal> netAmounts = new LinkedHashMap<>();
            Map<String, Integer> directions = new LinkedHashMap<>();
            for (DynamicObject entry : entity.getDataEntity().getDynamicObjectCollection("entryentity")) {
                DynamicObject account = entry.getDynamicObject("account");
                if (account == null || !account.getBoolean("accheck")) {
                    continue;
                }
                String number = account.getString("number");
                // Several rows on the same account add up; for example, rows of debit 100 and
                // credit 30 on one account give a net of 70.
                netAmounts.merge(number, entry.getBigDecimal("debitlocal").subtract(entry.getBigDecimal("creditlocal")), BigDecimal::add);
                directions.put(number, account.getInt("dc"));
            }
            StringBuilder deficits = new StringBuilder();
            netAmounts.forEach((number, net) -> {
                // A negative product means the signs disagree: dc 1 with net -70 gives -1, and dc
                // -1 with net 50 gives -1; a zero net never counts.
                if (net.signum() * directions.get(number) < 0) {
                    deficits.append(deficits.length() > 0 ? "," : "").append(number);
                }
            });
            if (deficits.length() > 0) {
                String msg = String.format(ResManager.loadKDString("科目%s出现赤字。", "BizVoucherDeficitValidator_0", "fi-ai-opplugin"), deficits);
                errorInfos.add(new ValidationErrorInfo(entity.getBillPkId(), msg, ErrorLevel.Warning));
            }
        }
    }
}
