/*
 * Caches one model configuration per event rule ID and loads it on first request through the
 * caller's supplier; removeFromCache makes the next request load it again.
 */
package kd.fi.v2.fah.cache.cacheservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 事件规则模型配置缓存，按事件规则ID
 */
public class EventRuleModelCfgCacheService {

    private final Map<Long, Object> cache = new ConcurrentHashMap<>();

    /**
     * 读取缓存的模型配置，没有时由loader加载并放入缓存
     */
    public Object getFromCache(Long ruleId, Supplier<Object> loader) {
        return cache.computeIfAbsent(ruleId, k -> loader.get());
    }

    public void removeFromCache(Long ruleId) {
        cache.remove(ruleId);
    }
}
