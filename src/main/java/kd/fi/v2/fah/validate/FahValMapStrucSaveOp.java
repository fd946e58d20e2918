/*
 * Checks a mapping structure before save by comparing its source rows ("entryentity", code
 * "attnum") with its target rows ("entryentity1", code "attnum1"). The plug-in registers the
 * nested validator and asks for "id" to be loaded. For each non-blank source code, the validator
 * scans every target row. It reports the first target row with the same code, and it also collects
 * the sequences of target rows whose code repeats an earlier target row. All messages for one
 * entity are joined and added as a single error.
 */
package kd.fi.v2.fah.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.v2.fah.utils.StringUtils;

public class FahValMapStrucSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new FahValMapStrucSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds "id" to the fields loaded for this operation.
        e.getFieldKeys().add("id");
    }

    public static class FahValMapStrucSaveValidator extends AbstractValidator {
        @Override
        public void validate() {
            ExtendedDataEntity[] entities = this.getDataEntities();
            for (ExtendedDataEntity entity : entities) {
                StringBuilder stringBuilder = new StringBuilder();
                DynamicObjectCollection outPutNumbers = entity.getDataEntity().getDynamicObjectCollection("entryentity1");
                DynamicObjectCollection inPutNumbers = entity.getDataEntity().getDynamicObjectCollection("entryentity");
                // Shared by all source rows, so a target row that repeats an earlier code is
                // listed only once. Repeats are only gathered while some source row has a
                // non-blank code.
                Set<String> repeatOutPutSeqs = new HashSet<>();
                for (DynamicObject inPutNumber : inPutNumbers) {
                    // Reset for each source row because the target rows are rescanned from the
                    // start for each one.
                    Set<String> set = new HashSet<>();
                    boolean matched = false;
                    String inputNumberStr = inPutNumber.getString("attnum");
                    if (StringUtils.isEmpty(inputNumberStr)) {
                        continue;
                    }
                    int inPutSeq = inPutNumber.getInt("seq");
                    for (DynamicObject outPutNumber : outPutNumbers) {
                        String outPutNumberStr = outPutNumber.getString("attnum1");
                        int outPutSeq = outPutNumber.getInt("seq");
                        // Example: target codes A, B, A at seq 1, 2, 3 record only seq 3, since A
                        // is already in the set when row 3 is read.
                        if (set.contains(outPutNumberStr)) {
                            repeatOutPutSeqs.add(String.valueOf(outPutSeq));
                        }
                        set.add(outPutNumberStr);
                        if (!matched && inputNumberStr.equals(outPutNumberStr)) {
                            // Each input row is reported against its first matching output row only;
                            // the scan goes on to find repeated output codes.
                            stringBuilder.append(String.format(ResManager.loadKDString("映射源第“%1$s”行编码和映射目标第“%2$s”行编码重复，请重新输入。", "FahValMapStrucSaveOp_0", "fi-ai-opplugin"), inPutSeq, outPutSeq)).append("\n");
                            matched = true;
                        }
                    }
                }
                // The sequences come from a HashSet, so their order in the joined list is not
                // guaranteed.
                if (repeatOutPutSeqs.size() > 0) {
                    stringBuilder.append(String.format(ResManager.loadKDString("映射目标第“%1$s”行编码重复，请重新输入。", "FahValMapStrucSaveOp_1", "fi-ai-opplugin"), String.join(",", repeatOutPutSeqs))).append("\n");
                }
                if (!StringUtils.isEmpty(stringBuilder)) {
                    // Each message ends with "\n", so cutting at the last newline drops only the
                    // trailing one.
                    this.addErrorMessage(entity, String.format(stringBuilder.substring(0, stringBuilder.lastIndexOf("\n"))));
                }
            }
        }
    }
}
