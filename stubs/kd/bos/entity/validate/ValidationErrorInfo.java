// Stand-in for the platform's ValidationErrorInfo: a message that a validator gives.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {

    public ValidationErrorInfo(Object pkValue, String message, ErrorLevel level) {
        super(pkValue, message, level);
    }
}
