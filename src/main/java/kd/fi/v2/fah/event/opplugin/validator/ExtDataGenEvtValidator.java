/*
 * Blocks event creation from external data records that are in an unusable state. Each entity is
 * checked in turn, and the first failing condition adds one error carrying the record's number. A
 * record therefore gets at most one message.
 */
package kd.fi.v2.fah.event.opplugin.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.fi.ai.enums.EventPagingEnum;

public class ExtDataGenEvtValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (final ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            this.checkStatus(extendedDataEntity);
        }
    }

    private boolean checkStatus(final ExtendedDataEntity extendedDataEntity) {
        String status = extendedDataEntity.getDataEntity().getString("status");
        String number = extendedDataEntity.getDataEntity().getString("number");
        // Status "2" is reported as discarded external data and status "3" as data that failed
        // verification. Either one returns before the paging field is read.
        if ("2".equals(status)) {
            this.addMessage(extendedDataEntity, ResManager.loadKDString("%s：已废弃的外部数据不能创建事件。", "ExtDataGenEvtValidator_0", "fi-ai-opplugin", new Object[] { number}),
                    ErrorLevel.Error);
            return false;
        }
        if ("3".equals(status)) {
            this.addMessage(extendedDataEntity, ResManager.loadKDString("%s：校验失败的外部数据不能创建事件。", "ExtDataGenEvtValidator_1", "fi-ai-opplugin", new Object[] { number}),
                    ErrorLevel.Error);
            return false;
        }
        String paging = extendedDataEntity.getDataEntity().getString("paging");
        // The stored paging value is trimmed before comparison, so surrounding spaces do not
        // prevent a match with the not-committed status. Records whose entry import is unfinished
        // are rejected.
        if (EventPagingEnum.NO_COMMIT.getStatus().equals(paging.trim())) {
            this.addMessage(extendedDataEntity, ResManager.loadKDString("%s：分录数据导入未完成的外部数据不能创建事件。", "ExtDataGenEvtValidator_2", "fi-ai-opplugin", new Object[] { number}),
                    ErrorLevel.Error);
            return false;
        }
        return true;
    }
}
