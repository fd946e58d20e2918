/*
 * Enum singleton holding the one event rule model configuration cache that all callers share.
 */
package kd.fi.v2.fah.cache.cacheservice;

/**
 * 财务引擎数据缓存管理
 */
public enum FAHDataCacheMgr {

    instance;

    private final EventRuleModelCfgCacheService eventRuleModelCfgCacheService = new EventRuleModelCfgCacheService();

    public EventRuleModelCfgCacheService getEventRuleModelCfgCacheService() {
        return eventRuleModelCfgCacheService;
    }
}
