/*
 * Save operation for event rules. It registers EventRuleSaveValidator, sets status to "C" on every
 * entity before the transaction, and after the transaction evicts each rule from the event rule
 * model config cache by its id.
 */
package kd.fi.v2.fah.event.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.fi.v2.fah.cache.cacheservice.EventRuleModelCfgCacheService;
import kd.fi.v2.fah.cache.cacheservice.FAHDataCacheMgr;
import kd.fi.v2.fah.validate.EventRuleSaveValidator;

/**
 * 事件规则保存
 */
public class EventRuleSaveOp extends AbstractOperationServicePlugIn {
    
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new EventRuleSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();
        for (DynamicObject entity : entities) {
            // Status is overwritten with "C" on every save, whatever value the entity held before.
            entity.set("status", "C");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // The cache service comes from the static FAHDataCacheMgr.instance, so every operation
        // works on the same cache.
        EventRuleModelCfgCacheService cacheService = FAHDataCacheMgr.instance.getEventRuleModelCfgCacheService();
        // Clears the cached model config keyed by each data entity's id, so later reads reload it.
        for (DynamicObject entity : e.getDataEntities()) {
            cacheService.removeFromCache(entity.getLong("id"));
        }
    }
}
