package kd.fi.v2.fah.event.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * 事件规则发布
 */
public class EventRulePublishOp extends AbstractOperationServicePlugIn {

}
