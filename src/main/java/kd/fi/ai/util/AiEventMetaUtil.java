/*
 * Resolves a data model ID to its entity type by reading the model's number from fah_model and
 * fetching that entity's metadata from the metadata cache.
 */
package kd.fi.ai.util;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 事件数据模型的元数据
 */
public class AiEventMetaUtil {

    /**
     * @param modelId 数据模型(fah_model)ID
     * @return 模型编码所指的实体类型
     */
    public static MainEntityType getEntityType(long modelId) {
        String number = QueryServiceHelper.queryOne("fah_model", "number", new QFilter("id", "=", modelId).toArray()).getString("number");
        return EntityMetadataCache.getDataEntityType(number);
    }
}
