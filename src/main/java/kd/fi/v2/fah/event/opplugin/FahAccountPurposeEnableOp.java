/*
 * Enable operation for accounting purposes. For each purpose it collects the account book ids from
 * its entry rows and passes them, with the purpose's own key, to EventUtil.getAcctBookNumbers.
 * Each returned pair is reported in one message per purpose, naming the book and the other purpose
 * that already configures it.
 */
package kd.fi.v2.fah.event.opplugin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.util.EventUtil;

/**
 * 财务引擎
 * 核算目的操作插件：启用
 */
public class FahAccountPurposeEnableOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new FahAccountPurposeEnableValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the accountbook field of the entryentity rows, which the validator reads.
        e.getFieldKeys().add("entryentity.accountbook");
    }

    public static class FahAccountPurposeEnableValidator extends AbstractValidator {

        @Override
        public void validate() {
            ExtendedDataEntity[] entities = getDataEntities();
            for (ExtendedDataEntity  entity : entities) {
                DynamicObjectCollection datas = entity.getDataEntity().getDynamicObjectCollection("entryentity");
                // A set makes a book that appears on several rows count once.
                Set<Long> acctbookIds = new HashSet<>(5);
                datas.forEach(v -> acctbookIds.add(v.getLong("accountbook.id")));
                Map<String, String> numbers = EventUtil.getAcctBookNumbers(acctbookIds, entity.getBillPkId());
                if (!numbers.isEmpty()) {
                    StringBuilder msg = new StringBuilder();
                    // Each map entry becomes one line, with the key shown as the book and the
                    // value as the other purpose. Two conflicts give two newline-ended lines in
                    // the same message.
                    numbers.forEach((k,v) -> {
                        msg.append(String.format(ResManager.loadKDString("账簿：“%1$s” 已在其他核算目的：“%2$s” 中配置，请修改配置。","FahAccountPurposeEdit_11", "fi-ai-formplugin"), k, v)).append("\n");
                    });
                    addMessage(entity, msg.toString());
                }
            }
        }
    }
}
