// Stand-in for the platform's SaveServiceHelper: stores objects in the stand-in's data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    /**
     * Stores the objects; a new object (no id, or 0) gets an id first.
     */
    public static Object[] save(DynamicObject[] objects) {
        giveIds(objects);
        update(objects);
        return objects;
    }

    /**
     * Gives each new object (no id, or 0) an id.
     */
    static void giveIds(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            if (obj.getLong("id") == 0L) {
                obj.set("id", DB.genLongIds(obj.getDataEntityType().getName(), 1)[0]);
            }
        }
    }

    public static void update(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            BusinessDataServiceHelper.stored(obj.getDataEntityType().getName()).put(String.valueOf(obj.getPkValue()), obj);
        }
    }
}
