/*
 * Rebuilds business dimension groups while the operation validates. The validator gathers every
 * entity's primary key and runs BuildEventBizDataService.buildEventBizDimData once over the whole
 * set, collecting errors in a fresh OperationResult. On failure it maps those errors back to
 * entities by primary key, so only entities with a matching error are rejected, each with the
 * service's message.
 */
package kd.fi.v2.fah.event.opplugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.event.mservice.service.BuildEventBizDataService;

/**
 * 重新生成维度组
 */
public class FahEvtGenBizDimGrpOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new FahEvtGenBizDimGrpValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");
    }

    private static class FahEvtGenBizDimGrpValidator extends AbstractValidator {
        @Override
        public void validate() {
            // Keys are cast to Long and collected into a set, so a key repeated across entities is
            // built only once.
            Set<Long> evtIds = Arrays.stream(getDataEntities()).map(a -> (Long) a.getDataEntity().getPkValue()).collect(Collectors.toSet());
            OperationResult or = new OperationResult();
            new BuildEventBizDataService(or).buildEventBizDimData(evtIds);
            if (or.isSuccess()) {
                // 成功则不处理
                return;
            }
            // 失败·转移错误信息
            Map<Long, String> errMsg = new HashMap<>(evtIds.size());
            // If two errors share one key, the later message replaces the earlier one. Error keys
            // must be Long for the cast.
            for (OperateErrorInfo err : or.getAllErrorInfo()) {
                errMsg.put((Long) err.getPkValue(), err.getMessage());
            }
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                // An entity with no matching error gets no message and passes. An error without a
                // key matches no entity.
                String msg = errMsg.get((Long) dataEntity.getDataEntity().getPkValue());
                if (null != msg) {
                    addErrorMessage(dataEntity, msg);
                }
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

    }
}
