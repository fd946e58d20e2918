// Stand-in for the platform's BusinessDataServiceHelper, and home of the stand-in's one in-memory
// data store for all entities.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * The stored objects: entity name, then pk as text, then object.
     */
    public static final Map<String, Map<String, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static Map<String, DynamicObject> stored(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    /**
     * Loads whole stored objects; selectFields are not needed, as every field is kept in memory.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return stored(entityName).values().stream()
                .filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.test(obj, Map.of())))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        DynamicObject[] found = load(entityName, null, filters);
        return found.length == 0 ? null : found[0];
    }
}
