/*
 * Implements IBuildVchContext by storing the logger it is given; this class offers no way to read
 * the logger back.
 */
package kd.fi.ai.mservice.builder.context;

import kd.fi.ai.builder.IBuildVchContext;
import kd.fi.ai.mservice.builder.logger.BuildVchLogger;

public class BuildVchContext implements IBuildVchContext {

    private BuildVchLogger logger;

    @Override
    public void setLogger(BuildVchLogger logger) {
        this.logger = logger;
    }
}
