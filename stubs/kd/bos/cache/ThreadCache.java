// Stand-in for the platform's ThreadCache: values cached per thread until the request ends.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> supplier) {
        return (T) CACHE.get().computeIfAbsent(key, k -> supplier.get());
    }

    /**
     * Called by the stand-in's operation runner when a request ends.
     */
    public static void clear() {
        CACHE.remove();
    }
}
