/*
 * Context of a voucher-building run, into which callers set a task logger.
 */
package kd.fi.ai.builder;

import kd.fi.ai.mservice.builder.logger.BuildVchLogger;

/**
 * 构建凭证的上下文
 */
public interface IBuildVchContext {

    void setLogger(BuildVchLogger logger);
}
