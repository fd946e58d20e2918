/*
 * Before each save commits, deletes the stored config that
 * FahEventRuleCfgDAO.isExistsSameDynExtFldCfg reports for the entity's id, source page and number.
 * It then writes the enabled function rows into enablefunction as zero-based row positions joined
 * by "|".
 */
package kd.fi.v2.fah.event.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.fi.v2.fah.dao.event.FahEventRuleCfgDAO;

public class DynExtFldCfgSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();
        for (DynamicObject entity : entities) {
            if (FahEventRuleCfgDAO.isExistsSameDynExtFldCfg(entity.getLong("id"), entity.getString("sourcepage"), entity.getString("number"))) {
                FahEventRuleCfgDAO.deleteDynExtFldCfg(entity.getString("sourcepage"), entity.getString("number"));
            }
            DynamicObjectCollection funcentries = (DynamicObjectCollection) entity.get("funcentry");
            StringBuilder sb = new StringBuilder();
            for (DynamicObject funcentry : funcentries) {
                if (funcentry.getBoolean("func_enable")) {
                    // seq is one-based, so it is shifted down by one; enabled rows with seq 1 and
                    // 3 give "0|2".
                    int index = funcentry.getInt("seq") - 1;
                    sb.append(index).append("|");
                }
            }
            // Removes the trailing separator. With no enabled rows the builder stays empty and
            // enablefunction is set to an empty string.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.lastIndexOf("|"));
            }
            entity.set("enablefunction", sb.toString());
        }
    }
}
