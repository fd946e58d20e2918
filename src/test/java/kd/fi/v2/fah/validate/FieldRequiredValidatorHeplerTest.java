/*
 * Checks FieldRequiredValidatorHepler.validateRequired against a registered event model. For each
 * event, a required field's JSON condition decides whether the field must be filled. The result
 * maps each failing event number to a tuple of the field key and a message. The cases cover a
 * condition on a field the model lacks, blank and null values, a numeric comparison on text, and
 * an empty input list.
 */
package kd.fi.v2.fah.validate;

import static kd.fi.TestSupport.obj;
import static kd.fi.TestSupport.reset;
import static kd.fi.TestSupport.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.fi.ai.event.AiEventData;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCfg;

class FieldRequiredValidatorHeplerTest {

    /**
     * Builds an event holding only org, material and project. Amount is added later for two
     * events, and no event ever holds remark, so remark counts as missing whenever its condition
     * holds.
     */
    private static AiEventData data(String number, String org, String material, String project) {
        Map<String, Object> values = new HashMap<>();
        values.put("org", org);
        values.put("material", material);
        values.put("project", project);
        return new AiEventData(number, values);
    }

    @Test
    void validateRequiredReportsEmptyFieldsWhoseConditionHolds() {
        reset();
        // The registered properties are the fields the model has, so "nofield" in the project
        // condition is absent here and that condition is dropped.
        EntityMetadataCache.register(new MainEntityType("demo_evtmodel", "t_demo_evtmodel", new DynamicProperty("id", "fid"),
                new DynamicProperty("org", "forgid"), new DynamicProperty("material", "fmaterialid"), new DynamicProperty("project", "fprojectid"),
                new DynamicProperty("amount", "famount")));
        // Ties model id 1, passed to validateRequired below, to the entity registered above
        // through its number.
        store(obj("fah_model", "id", 1L, "number", "demo_evtmodel"));
        Map<String, DataModelFieldCfg> cfgs = Map.of(
                "material", new DataModelFieldCfg("物料", "[{\"field\":\"org\",\"compare\":\"=\",\"value\":\"A\"}]"),
                // a condition on a field the model lacks is left out, so the field is always required
                "project", new DataModelFieldCfg("项目", "[{\"field\":\"nofield\",\"compare\":\"=\",\"value\":\"A\"}]"),
                // a number is compared as a number, also when the amount is text
                "remark", new DataModelFieldCfg("备注", "[{\"field\":\"amount\",\"compare\":\">\",\"value\":\"100\"}]"));
        // 50 is not above 100, so remark is not required for D5; 150 is above 100, so D6 needs
        // remark and fails.
        AiEventData small = data("D5", "B", "M1", "P");
        small.getFieldValues().put("amount", "50");
        AiEventData large = data("D6", "B", "M1", "P");
        large.getFieldValues().put("amount", "150");

        // D1 has org A and a material of one space, so it fails: a blank value counts as empty. D2
        // has org B, so its null material passes. D3 is filled. D4 has an empty project and fails.
        // D5 passes and D6 fails on remark.
        Map<String, Tuple<String, String>> result = FieldRequiredValidatorHepler.validateRequired(1L,
                List.of(data("D1", "A", " ", "P"), data("D2", "B", null, "P"), data("D3", "A", "M1", "P"), data("D4", "B", "M1", ""), small, large),
                cfgs, Set.of("material", "project", "remark"));

        assertEquals(Set.of("D1", "D4", "D6"), result.keySet());
        assertEquals("material", result.get("D1").item1);
        // The message quotes the field key "material", not the configured name "物料".
        assertEquals("“material”为必录字段，请检查是否录入或录入的数据是否合法", result.get("D1").item2);
        assertEquals("project", result.get("D4").item1);
        assertEquals("remark", result.get("D6").item1);
        // An empty event list gives null rather than an empty map.
        assertNull(FieldRequiredValidatorHepler.validateRequired(1L, List.of(), cfgs, Set.of("material")));
    }
}
