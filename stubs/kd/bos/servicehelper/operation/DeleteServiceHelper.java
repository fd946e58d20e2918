// Stand-in for the platform's DeleteServiceHelper: removes objects from the stand-in's data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        DynamicObject[] found = BusinessDataServiceHelper.load(entityName, null, filters);
        for (DynamicObject obj : found) {
            BusinessDataServiceHelper.stored(entityName).remove(String.valueOf(obj.getPkValue()));
        }
        return found.length;
    }
}
