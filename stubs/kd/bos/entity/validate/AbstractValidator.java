// Stand-in for the platform's AbstractValidator: checks the data objects of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private final List<ValidationErrorInfo> errorInfos = new ArrayList<>();

    public abstract void validate();

    /**
     * Called by the stand-in's operation runner: validates the entities and returns the messages.
     */
    public List<ValidationErrorInfo> run(ExtendedDataEntity[] entities) {
        dataEntities = entities;
        errorInfos.clear();
        validate();
        return errorInfos;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity entity, String message, ErrorLevel level) {
        errorInfos.add(new ValidationErrorInfo(entity.getBillPkId(), message, level));
    }
}
