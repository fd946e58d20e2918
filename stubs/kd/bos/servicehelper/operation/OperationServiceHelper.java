// Stand-in for the platform's operation service: runs an operation on data objects with a plug-in,
// calling its events in the platform's order.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;

public class OperationServiceHelper {

    /**
     * Runs the operation opKey (save, delete, enable; any other key does nothing of its own) on
     * objects of entityName. Objects that a validator gives an Error are left out of the rest.
     */
    public static OperationResult executeOperate(String opKey, String entityName, DynamicObject[] objects,
                                                 AbstractOperationServicePlugIn plugIn) {
        OperationResult result = new OperationResult();
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        if ("delete".equals(opKey)) {
            // The platform's delete checks, the base data reference check fifth; the first four
            // check what the stand-in does not keep (rights, locks, workflow, status).
            for (int i = 0; i < 4; i++) {
                validatorsArgs.getValidators().add(new AbstractValidator() {
                    @Override
                    public void validate() {
                    }
                });
            }
            validatorsArgs.getValidators().add(new BaseDataDeleteValidator());
        }
        plugIn.onAddValidators(validatorsArgs);
        if ("save".equals(opKey)) {
            // New objects get their ids before the checks, so that a refused one is told apart by its id.
            SaveServiceHelper.giveIds(objects);
        }

        ExtendedDataEntity[] entities = Arrays.stream(objects).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        Set<String> failed = new HashSet<>();
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            for (ValidationErrorInfo info : validator.run(entities)) {
                result.addErrorInfo(info);
                if (info.getLevel() == ErrorLevel.Error) {
                    failed.add(String.valueOf(info.getPkValue()));
                }
            }
        }
        DynamicObject[] passed = Arrays.stream(objects)
                .filter(obj -> !failed.contains(String.valueOf(obj.getPkValue()))).toArray(DynamicObject[]::new);
        if (passed.length > 0) {
            plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(passed));
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(passed));
            if ("enable".equals(opKey)) {
                Arrays.stream(passed).forEach(obj -> obj.set("enable", "1"));
            }
            if ("save".equals(opKey) || "enable".equals(opKey)) {
                SaveServiceHelper.save(passed);
            } else if ("delete".equals(opKey)) {
                Object[] ids = Arrays.stream(passed).map(DynamicObject::getPkValue).toArray();
                DeleteServiceHelper.delete(entityName, new QFilter("id", "in", ids).toArray());
            }
            plugIn.endOperationTransaction(new EndOperationTransactionArgs(passed));
            plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(passed));
            Arrays.stream(passed).forEach(obj -> result.getSuccessPkIds().add(obj.getPkValue()));
        }
        plugIn.onReturnOperation(new ReturnOperationArgs(result));
        ThreadCache.clear();
        return result;
    }
}
