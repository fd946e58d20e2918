/*
 * Rejects a save when a row in "entryentity" has "srcfieldenable" set but an empty "fieldset".
 * Each such row adds its own error to the entity, and the message names the row's "srcfield"
 * value.
 */
package kd.fi.v2.fah.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class GroupMergeSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity entity : this.dataEntities) {
            DynamicObject object = entity.getDataEntity();
            DynamicObjectCollection entryEntitys = object.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : entryEntitys) {
                // Rows that are not enabled are skipped even if "fieldset" is blank.
                if (Boolean.TRUE.equals(dynamicObject.getBoolean("srcfieldenable")) && StringUtils.isEmpty(dynamicObject.getString("fieldset"))) {
                    this.addErrorMessage(entity,
                            String.format(ResManager.loadKDString("请填写%s（名称）的取值设置。", "GroupMergeSaveValidator_0", "fi-ai-opplugin")
                                    , dynamicObject.getString("srcfield")));
                }
            }
        }
    }
}
