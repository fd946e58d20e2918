/*
 * Lazily creates one shared instance per DAO class through its no-argument constructor; a class
 * without an accessible one fails with an IllegalStateException that wraps the reflection error.
 */
package kd.fi.v2.fah.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据访问对象工厂，每个类一个实例
 */
public class DaoFactory {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T getInstance(Class<T> daoClass) {
        return daoClass.cast(INSTANCES.computeIfAbsent(daoClass, k -> {
            try {
                return k.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
