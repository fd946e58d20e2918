// Stand-in for the platform's BaseDataDeleteValidator: base data that another stored object refers
// to (in a field, or in a field of an entry row) can't be deleted.
package kd.bos.service.operation.validate;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject target = entity.getDataEntity();
            // This stub finds references only among objects in its in-memory store, by matching
            // entity name and key text in fields and entry rows; the platform checks references
            // against its database.
            boolean referenced = BusinessDataServiceHelper.STORE.values().stream().map(Map::values)
                    .flatMap(Collection::stream).anyMatch(obj -> obj != target && refersTo(obj, target));
            if (referenced) {
                addErrorMessage(entity, ResManager.loadKDString("数据已被引用，不能删除。", "BaseDataDeleteValidator_0", "bos-entity"));
            }
        }
    }

    private static boolean refersTo(DynamicObject obj, DynamicObject target) {
        for (Object value : obj.values()) {
            if (value instanceof DynamicObject
                    && ((DynamicObject) value).getDataEntityType().getName().equals(target.getDataEntityType().getName())
                    && String.valueOf(((DynamicObject) value).getPkValue()).equals(String.valueOf(target.getPkValue()))) {
                return true;
            }
            if (value instanceof Collection && ((Collection<?>) value).stream().anyMatch(row -> refersTo((DynamicObject) row, target))) {
                return true;
            }
        }
        return false;
    }
}
