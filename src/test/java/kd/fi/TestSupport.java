/*
 * Helpers for the tests that build DynamicObject graphs from name and value pairs and save and
 * read them through the service helpers' shared store. They also run an operation plug-in over
 * objects, pull out its error messages, and clear stored data and SQL tables between tests. The
 * tests here call reset in setup, then store fixtures, run an operation and check the messages and
 * what was stored.
 */
package kd.fi;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * Builds data for the tests and runs plug-ins through the stand-in's operation runner.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * An object of the entity with field values given in pairs; a DynamicObject[] value becomes an entry.
     */
    public static DynamicObject obj(String entity, Object... pairs) {
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entity));
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
        // when the last name has no value after it.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof DynamicObject[]) {
                // The entry collection's type is named after the field, so entry property names
                // such as entryentity also serve as entity names.
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType((String) pairs[i]));
                rows.addAll(List.of((DynamicObject[]) value));
                value = rows;
            }
            obj.set((String) pairs[i], value);
        }
        return obj;
    }

    public static DynamicObject[] rows(DynamicObject... rows) {
        return rows;
    }

    public static DynamicObject store(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    public static DynamicObject stored(String entity, Object id) {
        // Ids are looked up by their String form, so 1L and "1" find the same record; the tests
        // rely on null coming back when nothing is stored under the id.
        return BusinessDataServiceHelper.stored(entity).get(String.valueOf(id));
    }

    public static OperationResult run(String opKey, AbstractOperationServicePlugIn plugIn, DynamicObject... objects) {
        // The entity name is taken from the first object, so every object passed must be of one
        // entity and at least one must be given.
        return OperationServiceHelper.executeOperate(opKey, objects[0].getDataEntityType().getName(), objects, plugIn);
    }

    public static List<String> messages(OperationResult result) {
        return result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    /**
     * Empties the data store and the given tables.
     */
    public static void reset(String... tables) {
        BusinessDataServiceHelper.STORE.clear();
        for (String table : tables) {
            DB.execute(FAHCommonConstant.AI, "delete from " + table, new Object[0]);
        }
    }
}
