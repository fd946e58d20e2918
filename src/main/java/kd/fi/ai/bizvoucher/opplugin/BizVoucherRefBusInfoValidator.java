/*
 * Rebuilds the business-assist rows under each business voucher entry from the fields of its
 * source bill entry, and does this work during validation of the refresh operation. validate
 * groups the vouchers by source bill type, loads one refresh record per voucher entry, and counts
 * the entries of each voucher in a shared map. Entries with no source entry key go first through
 * updateSourceEntryKey, which finds the entity that holds the source entry id and saves that key.
 * createBizVoucherBizData then queries the source fields, replaces the assist rows, and lowers the
 * counts. A voucher whose count reaches zero gets a timestamp update, and every other voucher gets
 * an error message.
 */
package kd.fi.ai.bizvoucher.opplugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.ai.BizAssit;
import kd.fi.ai.BizAssitEntry;
import kd.fi.ai.DataType;
import kd.fi.ai.VCHTemplate;
import kd.fi.ai.VchTplAcctItemMap;
import kd.fi.ai.VchTplBizAssists;
import kd.fi.ai.builder.AcctBookInfo;
import kd.fi.ai.builder.IBuildVchContext;
import kd.fi.ai.builder.ISingleTaskContext;
import kd.fi.ai.builder.SourceBillInfo;
import kd.fi.ai.dap.DapCache;
import kd.fi.ai.mservice.builder.context.BuildVchContext;
import kd.fi.ai.mservice.builder.context.SingleTaskContext;
import kd.fi.ai.mservice.builder.getvaluehandle.BizAssistRefreshGetHandle;
import kd.fi.ai.mservice.builder.getvaluemode.IVariableMode;
import kd.fi.ai.mservice.builder.getvaluemode.SourceBillFieldMode;
import kd.fi.ai.mservice.builder.logger.BuildVchLogger;
import kd.fi.v2.fah.dao.BizVoucherDao;
import kd.fi.v2.fah.dto.BizVoucherRefreshDto;

/**
 * @description 刷新业务信息校验器
 */
public class BizVoucherRefBusInfoValidator extends AbstractValidator {

    /**
     * Each voucher is handled in three steps: group by source bill type, fill in missing source
     * entry keys, then rebuild the assist data. The per-voucher entry counts decide success or
     * failure.
     */
    @Override
    public void validate() {
        int length = dataEntities.length;
        // Maps voucher id back to its validation entity, so that a failure found later can be
        // reported against the right row.
        Map<Long, ExtendedDataEntity> entityMap = new HashMap<>(length);
        // 单据类型-业务凭证集合
        Map<String, Set<Long>> billTypeBizVchIdMap = new HashMap<>(2);

        // 业务凭证模板集合
        Map<Long, Long> bizVchIdTemplateMap = new HashMap<>(length);

        for (ExtendedDataEntity entity : this.dataEntities) {
            // 业务凭证
            DynamicObject bizVoucher = entity.getDataEntity();

            Long bizVchId = bizVoucher.getLong("id");
            entityMap.put(bizVchId, entity);
            // The template id is needed later as a fallback, when the source entry id is not found
            // under the source bill itself.
            bizVchIdTemplateMap.put(bizVchId, bizVoucher.getLong("templateid"));

            // 单据类型-凭证id
            billTypeBizVchIdMap.computeIfAbsent(bizVoucher.getString("sourcebill.id"), k -> new HashSet<>()).add(bizVchId);
        }

        // 所有相关凭证模板
        List<VCHTemplate> vchTemplates = DapCache.getTemplateByCacheThenSelectByIds(new ArrayList<>(bizVchIdTemplateMap.values()));

        // Each source bill type is processed on its own, with its own count map. Success or
        // failure of a voucher is therefore decided within the single createBizVoucherBizData call
        // for its bill type.
        for (Map.Entry<String, Set<Long>> entry : billTypeBizVchIdMap.entrySet()) {
            List<BizVoucherRefreshDto> dtoList = BizVoucherDao.getBizVoucherRefreshDtoList(entry.getValue());

            List<BizVoucherRefreshDto> notEntryKeyList = new ArrayList<>(dtoList.size());//源单分录实体标识不存在
            List<BizVoucherRefreshDto> existEntryKeyList = new ArrayList<>(dtoList.size());//源单分录实体标识存在

            // 进度管理
            ConcurrentMap<Long, AtomicInteger> bizVchEntryCountMap = new ConcurrentHashMap<>();

            // Counts one for each entry record. For example, voucher 7 with three entries starts
            // at 3, and it succeeds only if all three entries are later rebuilt.
            for (BizVoucherRefreshDto refreshDto : dtoList) {
                // 业务凭证ID → 业务凭证下分录条数
                bizVchEntryCountMap.computeIfAbsent(refreshDto.getId(), k -> new AtomicInteger(0)).addAndGet(1);

                // An empty source entry key means it is not yet known which entity table holds the
                // source entry id, so it must be looked up first.
                if (StringUtils.isEmpty(refreshDto.getSourceEntryKey())) {
                    notEntryKeyList.add(refreshDto);
                } else {
                    existEntryKeyList.add(refreshDto);
                }
            }

            //缺少源单分录标识的，需要先设置源单分录标识
            if (!notEntryKeyList.isEmpty()) {
                // Only entries whose key was found come back and join the build list. Unmatched
                // entries keep their count, so their voucher ends with a nonzero count and an
                // error.
                List<BizVoucherRefreshDto> setEntryKeyList = updateSourceEntryKey(entry.getKey(), notEntryKeyList, vchTemplates, bizVchIdTemplateMap);
                existEntryKeyList.addAll(setEntryKeyList);
            }

            //执行业务凭证保存
            createBizVoucherBizData(existEntryKeyList, bizVchEntryCountMap, entityMap);
        }
    }

    /**
     * 更新单据的分录实体标识源单分录标识
     *
     * @param entity              主实体
     * @param notEntryKeyList     需要刷新的业务凭证
     * @param vchTemplates        模板基本数据
     * @param bizVchIdTemplateMap 业务凭证ID → 模板ID
     * @return 已设置源单分录标识的业务凭证
     */
    private List<BizVoucherRefreshDto> updateSourceEntryKey(String entity, List<BizVoucherRefreshDto> notEntryKeyList,
                                                            List<VCHTemplate> vchTemplates, Map<Long, Long> bizVchIdTemplateMap) {

        // Matched records are both returned and collected as update parameters, which are written
        // in a single batch at the end.
        List<BizVoucherRefreshDto> setEntryKeyList = new ArrayList<>(notEntryKeyList.size());
        List<Object[]> dapParams = new ArrayList<>(notEntryKeyList.size());

        // Indexes the templates by id for the fallback lookup below.
        Map<Long, VCHTemplate> templateMap = new HashMap<>(vchTemplates.size());
        for (VCHTemplate vchTemplate : vchTemplates) {
            templateMap.put(vchTemplate.getId(), vchTemplate);
        }

        // 获取当前模板主字段的所有可能属于的分录
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
        // Holds the header and all entry and subentry types of the source bill. They are probed in
        // the order the metadata returns them, and the first table that contains the id wins.
        Collection<EntityType> mainEntityTypes = mainEntityType.getAllEntities().values();
        for (BizVoucherRefreshDto refreshDto : notEntryKeyList) {
            Long id = refreshDto.getId();
            Long billEntryId = refreshDto.getSourceBillEntryId();
            boolean flag = true;
            for (EntityType entityType : mainEntityTypes) {
                // Link entry types are skipped, so a match is only accepted from a regular header,
                // entry or subentry table.
                if (entityType instanceof LinkEntryType) {
                    continue;
                }
                // An entity with no table alias cannot be probed in the database, so it is
                // skipped.
                if (StringUtils.isEmpty(entityType.getAlias())) {
                    continue;
                }

                // 检查数据库是否存在数据
                if (BizVoucherDao.existData(entityType.getAlias(), entityType.getDBRouteKey(), entityType.getPrimaryKey().getAlias(), billEntryId)) {
                    // The entity name becomes the source entry key, and the source bill type
                    // becomes the related entity key that later groups the query.
                    refreshDto.setSourceEntryKey(entityType.getName());
                    refreshDto.setRelEntityKey(entity);
                    setEntryKeyList.add(refreshDto);

                    // Each update row is (bill type, entry entity name, voucher entry id). The
                    // whole batch is persisted once, after the loop.
                    dapParams.add(new Object[]{entity, entityType.getName(), refreshDto.getEntryId()});
                    flag = false;
                    break;
                }
            }
            // 更深一层去寻找
            if (flag) {
                // No entity of the source bill held the id, so the lookup falls back to the
                // related source bills listed on this voucher's template.
                VCHTemplate vchTemplate = templateMap.get(bizVchIdTemplateMap.get(id));
                List<String> relationBills = vchTemplate.getRelationshipSourcebillcol();
                // With no related bills the record stays without a key. It is left out of the
                // result, and its voucher later fails.
                if (relationBills.isEmpty()) {
                    continue;
                }

                for (String billType : relationBills) {
                    // flag is reset for each related bill and set to true on a match, which also
                    // stops the loop over the remaining related bills.
                    flag = false;
                    MainEntityType mainRelationEntityType = EntityMetadataCache.getDataEntityType(billType);
                    Collection<EntityType> mainRelationEntityTypes = mainRelationEntityType.getAllEntities().values();
                    for (EntityType entityType : mainRelationEntityTypes) {
                        if (entityType instanceof LinkEntryType) {
                            continue;
                        }
                        if (StringUtils.isEmpty(entityType.getAlias())) {
                            continue;
                        }
                        // 检查数据库是否存在数据
                        if (BizVoucherDao.existData(entityType.getAlias(), entityType.getDBRouteKey(), entityType.getPrimaryKey().getAlias(), billEntryId)) {
                            refreshDto.setSourceEntryKey(entityType.getName());
                            // The related bill type is stored as the related entity key, so the
                            // later field query runs against that bill rather than the original
                            // source bill.
                            refreshDto.setRelEntityKey(billType);
                            setEntryKeyList.add(refreshDto);

                            dapParams.add(new Object[]{billType, entityType.getName(), refreshDto.getEntryId()});
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
            }
        }
        // Only touches the database when at least one key was found.
        if (!dapParams.isEmpty()) {
            BizVoucherDao.updateBizVchEntryInfo(dapParams);
        }
        return setEntryKeyList;
    }

    /**
     * 生成业务凭证上的业务数据，并刷新业务凭证信息
     *
     * @param existEntryKeyList   已有源单分录标识的业务凭证
     * @param bizVchEntryCountMap 业务凭证ID → 待处理分录条数
     * @param entityMap           业务凭证ID → 校验数据
     */
    private void createBizVoucherBizData(List<BizVoucherRefreshDto> existEntryKeyList,
                                         ConcurrentMap<Long, AtomicInteger> bizVchEntryCountMap, Map<Long, ExtendedDataEntity> entityMap) {
        // 关联实体标识，业务凭证信息
        Map<String, List<BizVoucherRefreshDto>> bizVchMap = new HashMap<>(8);

        // Groups the records by the bill type they were resolved against. This is the entity that
        // is queried for the assist values.
        for (BizVoucherRefreshDto bizVchRefreshDto : existEntryKeyList) {
            bizVchMap.computeIfAbsent(bizVchRefreshDto.getRelEntityKey(), k -> new ArrayList<>()).add(bizVchRefreshDto);
        }

        // 执行单据下的分录信息
        for (Map.Entry<String, List<BizVoucherRefreshDto>> entry : bizVchMap.entrySet()) {
            List<BizVoucherRefreshDto> entryRefreshDtoList = entry.getValue();

            Map<String, List<BizVoucherRefreshDto>> entryBizVchMap = new HashMap<>(8);
            Map<String, Set<Long>> entryIdMap = new HashMap<>(8);
            for (BizVoucherRefreshDto bizVchRefreshDto : entryRefreshDtoList) {
                // Within one bill type, records are split by source entry key, because each entry
                // entity needs its own primary key path in the query.
                entryBizVchMap.computeIfAbsent(bizVchRefreshDto.getSourceEntryKey(), k -> new ArrayList<>()).add(bizVchRefreshDto);
                entryIdMap.computeIfAbsent(bizVchRefreshDto.getSourceEntryKey(), k -> new HashSet<>()).add(bizVchRefreshDto.getSourceBillEntryId());
            }

            for (Map.Entry<String, List<BizVoucherRefreshDto>> buildEntry : entryBizVchMap.entrySet()) {
                String billType = entry.getKey();//实际上是真实的单据类型
                String entryKey = buildEntry.getKey();
                List<BizVoucherRefreshDto> entryValue = buildEntry.getValue();

                // 该条源单信息的核算维度配置
                VchTplBizAssists vchTplBizAssists = getVchTplBizAssists(billType);

                // 上下文
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billType);

                // 构建下信息
                ISingleTaskContext taskContext = new SingleTaskContext();

                IBuildVchContext buildVchContext = new BuildVchContext();
                // Each group gets a fresh task context with an empty book and an empty source
                // bill, and only the source entity type is set. It is only what the refresh handle
                // needs to evaluate the assist configuration.
                buildVchContext.setLogger(new BuildVchLogger("111111"));

                taskContext.setBookInfo(new AcctBookInfo());
                taskContext.setSourceBill(new SourceBillInfo());

                taskContext.setBuildVchContext(buildVchContext);
                taskContext.setSrcEntityType(mainEntityType);

                // 业务数据获取handle
                BizAssistRefreshGetHandle refreshGetHandle = new BizAssistRefreshGetHandle(taskContext, vchTplBizAssists);

                // 构建出需要查询的字段和脚本变替换用
                List<IVariableMode> handleVars = refreshGetHandle.getVars();
                // Builds the select list. A source-bill field contributes its full property path,
                // and any other variable contributes its variable name.
                Set<String> fieldSet = new HashSet<>(handleVars.size());
                for (IVariableMode mode : handleVars) {
                    if (mode instanceof SourceBillFieldMode) {
                        SourceBillFieldMode billFieldMode = (SourceBillFieldMode) mode;
                        fieldSet.add(billFieldMode.getFullPropName());
                    } else {
                        fieldSet.add(mode.getVar());
                    }
                }

                List<Long> ids = new ArrayList<>(entryValue.size());
                // 业务凭证-凭证分录
                Map<Long, Set<Long>> bizVoucherEntryMap = new HashMap<>(8);
                // 源单分录id → 凭证分录
                Map<Long, Set<Long>> billEntryVchIdMap = new HashMap<>(8);
                for (BizVoucherRefreshDto refreshDto : entryValue) {
                    ids.add(refreshDto.getSourceBillEntryId());
                    // Both maps are keyed for the write-back: voucher to its entries is used for
                    // the count decrement, and source entry to voucher entries is used for
                    // fan-out. If voucher entries 101 and 102 both point to source entry 55, then
                    // 55 maps to {101, 102}, and both entries receive the same assist rows.
                    bizVoucherEntryMap.computeIfAbsent(refreshDto.getId(), k -> new HashSet<>()).add(refreshDto.getEntryId());
                    billEntryVchIdMap.computeIfAbsent(refreshDto.getSourceBillEntryId(), k -> new HashSet<>()).add(refreshDto.getEntryId());
                }

                // 添加需要的分录字段
                Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
                // The primary key path depends on the entity's level. A header uses the plain key
                // name, an entry uses "entry.key", and a subentry uses "parent.sub.key". For
                // example, an entry named billentry with key id becomes billentry.id.
                EntityType type = allEntities.get(entryKey);
                String primaryKey = type.getPrimaryKey().getName();
                if (type instanceof SubEntryType) {
                    primaryKey = type.getParent().getName() + "." + type.getName() + "." + type.getPrimaryKey().getName();
                } else if (type instanceof EntryType) {
                    primaryKey = type.getName() + "." + type.getPrimaryKey().getName();
                }
                // The primary key is selected as well, so that each returned row can be matched
                // back to its source entry id.
                fieldSet.add(primaryKey);

                // 可获取所有的核算维度字段
                DynamicObjectCollection bills = QueryServiceHelper.query(billType, String.join(",", fieldSet), new QFilter[]{new QFilter(primaryKey, "in", ids)});
                Map<String, DynamicProperty> fldProperties = refreshGetHandle.getDynamicPropertys(bills.getDynamicObjectType());
                List<Object[]> params = new ArrayList<>(entryValue.size());
                Set<Long> bizEntryIds = new HashSet<>(entryValue.size());
                Set<Long> repeatEntryIds = new HashSet<>(bills.size());
                // One source entry id can come back on several rows, so only the first row per id
                // is used.
                for (DynamicObject dynamicObject : bills) {
                    // 可能会存在重复，这时候需要多的这条直接跳过
                    Long id = dynamicObject.getLong(primaryKey);
                    if (repeatEntryIds.contains(id)) {
                        continue;
                    }
                    repeatEntryIds.add(id);

                    // Evaluates every configured assist type against this row and yields the list
                    // of type and value pairs.
                    BizAssitEntry bizAssitEntry = refreshGetHandle.GetVchFldValue(fldProperties, dynamicObject, null);
                    Set<Long> entryIds = billEntryVchIdMap.get(id);
                    // These voucher entries will have their old assist rows deleted, even if the
                    // new list is empty.
                    bizEntryIds.addAll(entryIds);

                    for (Long entryId : entryIds) {
                        // 构造批量插入参数
                        List<BizAssit> bizAssits = bizAssitEntry.getBizAssits();
                        // New ids are generated for each voucher entry separately, so entries that
                        // share a source entry still get distinct row ids.
                        long[] taskBatchEnIds = DB.genLongIds("t_ai_bizvouchersubentry", bizAssits.size());
                        int i = 0;
                        for (BizAssit bizAssit : bizAssits) {
                            // Row layout: voucher entry id, new row id, a constant 0, assist type,
                            // assist value.
                            params.add(new Object[]{entryId, taskBatchEnIds[i], 0, bizAssit.getAsstype(), bizAssit.getAssval()});
                            i++;
                        }
                    }
                }

                // Existing assist rows for the collected voucher entries are removed, and the new
                // rows are inserted.
                BizVoucherDao.doDeleteAndInsert(bizEntryIds, params);

                // 然后扣减业务凭证下已处理的分录条数
                for (Map.Entry<Long, Set<Long>> conEntry : bizVoucherEntryMap.entrySet()) {
                    AtomicInteger atomicInteger = bizVchEntryCountMap.get(conEntry.getKey());
                    // Only voucher entries whose source entry was found above count as processed.
                    conEntry.getValue().retainAll(bizEntryIds);
                    // Example: voucher 7 had 3 entries, and 2 of them appear in bizEntryIds, so
                    // its count drops to 1 and it fails unless another group covers the third
                    // entry.
                    atomicInteger.addAndGet(-conEntry.getValue().size());
                    bizVchEntryCountMap.put(conEntry.getKey(), atomicInteger);
                }
            }
        }


        List<Object[]> bizVoucherList = new ArrayList<>(bizVchEntryCountMap.size());

        Date date = new Date();

        // A count of exactly zero means every entry of the voucher was rebuilt. Such vouchers are
        // updated with the current time, and any other count yields the failure message on that
        // voucher's entity.
        for (Map.Entry<Long, AtomicInteger> entry : bizVchEntryCountMap.entrySet()) {
            if (0 == entry.getValue().get()) {
                bizVoucherList.add(new Object[]{date, entry.getKey()});
            } else {
                // 报错
                ExtendedDataEntity dataEntity = entityMap.get(entry.getKey());
                String msg = ResManager.loadKDString("刷新业务信息失败。", "BizVoucherRefBusInfoValidator_1",
                        "fi-ai-opplugin");
                this.addErrorMessage(dataEntity, msg);
            }
        }

        BizVoucherDao.doUpdateBizVoucher(bizVoucherList);
    }

    /**
     * 获取核算维度
     *
     * @param billtype 单据类型
     * @return 核算维度配置
     */
    private VchTplBizAssists getVchTplBizAssists(String billtype) {
        // The configuration is cached per thread under a key derived from the bill type, so
        // repeated groups for the same bill type in one request skip the lookup.
        String vchTplBizAssitsstr = ThreadCache.get(billtype + "-getVchTplBizAssists", () -> {
            VchTplBizAssists vchTplBizAssists = new VchTplBizAssists();
            // Reads the enabled standard event configured for this bill type.
            DynamicObject standardevent = BusinessDataServiceHelper.loadSingleFromCache("ai_standardevent",
                    new QFilter("billtype.fbasedataid", "=", billtype).and(new QFilter("enable", "=", '1')).toArray());
            if (standardevent != null) {
                DynamicObjectCollection entrys = standardevent.getDynamicObjectCollection("entryentity");
                for (DynamicObject subentry : entrys) {
                    String entrybilltype = subentry.getString("billno");
                    // Only event rows whose billno equals the bill type contribute assist items.
                    if (billtype.equals(entrybilltype)) {
                        VchTplAcctItemMap item = new VchTplAcctItemMap();
                        DynamicObject assttype = subentry.getDynamicObject("asstacttypeid");
                        // Rows without an assist type are skipped, because there would be nothing
                        // to classify the value by.
                        if (null == assttype) {
                            continue;
                        }
                        item.setItemClass(assttype.getPkValue().toString());
                        item.setItemName(assttype.getString("name"));
                        String datatype = assttype.getString("datatype");
                        item.setItemType(datatype);
                        // The item number is the value source id for base data and the assistant
                        // type number for assistant data. Any other data type leaves it unset.
                        if (DataType.BASEDATA.getValue().equals(datatype))
                            item.setItemNumber(assttype.getString("valuesource.id"));
                        else if (DataType.ASSISTANT.getValue().equals(datatype))
                            item.setItemNumber(assttype.getString("assistanttype.number"));

                        item.setExp(subentry.getString("exp"));
                        item.setSourceFieldKey(subentry.getString("field"));
                        vchTplBizAssists.getItemClassMaps().add(item);
                    }
                }
            }
            // The cache stores a JSON string, and each caller deserializes it into its own object
            // below.
            return SerializationUtils.toJsonString(vchTplBizAssists);
        });

        if (StringUtils.isNotEmpty(vchTplBizAssitsstr)) {
            return SerializationUtils.fromJsonString(vchTplBizAssitsstr, VchTplBizAssists.class);
        }

        // Falls back to an empty configuration, which produces no assist items.
        return new VchTplBizAssists();
    }

}
