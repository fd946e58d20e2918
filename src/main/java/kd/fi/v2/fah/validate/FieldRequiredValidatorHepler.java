/*
 * Builds required-field rules from a data model's field settings and checks event data against
 * them. It maps each required field code to its name and to a filter expression converted from its
 * required condition. It then passes both maps, with the events, to AiEventClassMustInputValidator
 * and turns each reported violation into a localized message. It returns null when there are no
 * required fields or no events; otherwise it returns a map that may be empty.
 */
package kd.fi.v2.fah.validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.event.AiEventData;
import kd.fi.ai.event.AiEventUtil;
import kd.fi.ai.util.AiEventMetaUtil;
import kd.fi.ai.validate.AiEventClassMustInputValidator;
import kd.fi.bd.util.DebugTrace;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCfg;

public class FieldRequiredValidatorHepler {

    private static Log logger = LogFactory.getLog(FieldRequiredValidatorHepler.class);

    /**
     * Every code in requiredFields must have an entry in fieldCfgMap, because the loop calls
     * methods on the looked-up config without a null check.
     */
    public static Map<String, Tuple<String, String>> validateRequired(long modelId, List<AiEventData> aiEventDataList, Map<String, DataModelFieldCfg> fieldCfgMap, Set<String> requiredFields) {

        // The debug trace flag gates both log calls, so normal runs log nothing here.
        if (DebugTrace.enable()){
            logger.info("FieldRequiredValidatorHepler.validateRequired, modelId: {}, requiredFields: {}, aiEventDataList.size: {}", modelId,requiredFields,aiEventDataList.size());
        }

        if (CollectionUtils.isEmpty(requiredFields)) {
            return null;
        }

        if (CollectionUtils.isEmpty(aiEventDataList)) {
            return null;
        }

        MainEntityType modelType = AiEventMetaUtil.getEntityType(modelId);

        //字段编码、名称
        Map<String, String> fieldNumberAndNameMap = new HashMap<>(requiredFields.size());
        //字段编码、必填条件
        Map<String, String> FieldAndConditionMap = new HashMap<>(requiredFields.size());
        for (String fieldNumber: requiredFields) {
            fieldNumberAndNameMap.put(fieldNumber, fieldCfgMap.get(fieldNumber).getName());

            String desc = fieldCfgMap.get(fieldNumber).getRequiredCondition();
            // The condition text is converted against the model's entity type so the validator can
            // evaluate it per event.
            String expression = AiEventUtil.getFilterExpression(desc, modelType);
            FieldAndConditionMap.put(fieldNumber, expression);
        }

        AiEventClassMustInputValidator validator = new AiEventClassMustInputValidator(FieldAndConditionMap, modelId, aiEventDataList, fieldNumberAndNameMap);
        Map<String, Tuple<String, String>> msgMap = new HashMap<>(2);
        // Keyed by extended-data number, so a later violation for the same record overwrites an
        // earlier one and each record keeps one message. The first element of the reported array
        // is used both as the stored field code and in the message.
        BiConsumer<String, String[]> consumer = (extDataNum, fieldNumAndName)->{
            String msg = String.format(
                    ResManager.loadKDString(
                            "“%1$s”为必录字段，请检查是否录入或录入的数据是否合法",
                            "FieldRequiredValidatorHepler_0",
                            "fi-ai-opplugin"),
                    fieldNumAndName[0]);
            //扩展数据ID ：Tuple.create(字段编码, 错误信息)
            msgMap.put(extDataNum, Tuple.create(fieldNumAndName[0], msg));
        };
        validator.doMustInputValidation(consumer, true);

        if (DebugTrace.enable()){
            logger.info("FieldRequiredValidatorHepler.validateRequired, modelId: {}, requiredFields: {}, aiEventDataList.size: {}, msgMap: {}",
                    modelId,requiredFields,aiEventDataList.size(), msgMap);
        }

        return msgMap;
    }

}
