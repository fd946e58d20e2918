/*
 * Rebuilds the business dimension group data of events. Events are loaded in one query, and each
 * event's group fields come from its dimension group. The distinct field-value combinations of its
 * entry rows become rows. After the loop, the old data of every event processed without error is
 * deleted and the new rows are inserted. Failures are recorded per event on the operation result
 * and leave that event's old data in place.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.dao.DaoFactory;
import kd.fi.v2.fah.dao.event.FahBizDimComDao;

/**
 * 生成事件的业务维度组数据
 */
public class BuildEventBizDataService {

    private final OperationResult result;

    private final FahBizDimComDao dao = DaoFactory.getInstance(FahBizDimComDao.class);

    /**
     * @param result 生成失败的事件，按事件ID记入其错误
     */
    public BuildEventBizDataService(OperationResult result) {
        this.result = result;
    }

    /**
     * 按事件的业务维度组合，把事件分录上每一组不同的维度值生成一行维度组数据，替换事件原有的维度组数据
     *
     * @param eventIds 事件ID
     */
    public void buildEventBizDimData(Set<Long> eventIds) {
        // Loaded events are keyed by ID so the loop below can follow the caller's set and spot IDs
        // that have no event.
        Map<Long, DynamicObject> events = new LinkedHashMap<>(eventIds.size());
        for (DynamicObject event : BusinessDataServiceHelper.load("fah_event", "dimgrp,entryentity", new QFilter("id", "in", eventIds).toArray())) {
            events.put(event.getLong("id"), event);
        }
        List<Long> builtIds = new ArrayList<>(eventIds.size());
        List<Object[]> rows = new ArrayList<>();
        for (Long eventId : eventIds) {
            DynamicObject event = events.get(eventId);
            if (event == null) {
                addError(eventId, ResManager.loadKDString("事件不存在。", "BuildEventBizDataService_0", "fi-ai-opplugin"));
                continue;
            }
            long dimGrpId = event.getLong("dimgrp.id");
            List<String> dimFields = dao.getDimFields(dimGrpId);
            if (dimFields.isEmpty()) {
                addError(eventId, ResManager.loadKDString("事件的业务维度组合不存在。", "BuildEventBizDataService_1", "fi-ai-opplugin"));
                continue;
            }
            Set<String> dimValues = new LinkedHashSet<>();
            for (DynamicObject entry : event.getDynamicObjectCollection("entryentity")) {
                Map<String, Object> dimValue = new LinkedHashMap<>(dimFields.size());
                for (String dimField : dimFields) {
                    Object value = entry.get(dimField);
                    // Referenced data is reduced to its primary key, so equal references serialise
                    // the same way.
                    dimValue.put(dimField, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                // Keys follow dimFields order in every row, so identical combinations give
                // identical JSON and the set keeps one; rows (org 1, dept 2), (org 1, dept 2),
                // (org 1, dept 3) give two rows.
                dimValues.add(SerializationUtils.toJsonString(dimValue));
            }
            dimValues.forEach(dimValue -> rows.add(new Object[]{dimGrpId, eventId, dimValue}));
            // An event with no entry rows still counts as built, so its old data is deleted and
            // nothing replaces it.
            builtIds.add(eventId);
        }
        dao.deleteGroupDataByEventId(builtIds);
        dao.insertGroupData(rows);
    }

    private void addError(Long eventId, String message) {
        result.addErrorInfo(new OperateErrorInfo(eventId, message, ErrorLevel.Error));
    }
}
