/*
 * Logger for voucher building, bound to one task ID at construction.
 */
package kd.fi.ai.mservice.builder.logger;

/**
 * 构建凭证的日志，按任务ID
 */
public class BuildVchLogger {

    private final String taskId;

    public BuildVchLogger(String taskId) {
        this.taskId = taskId;
    }
}
