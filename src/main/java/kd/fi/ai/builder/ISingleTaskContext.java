/*
 * Context of a single build task: the book, source bill, parent build context and source entity
 * type are set, and only the entity type is read back.
 */
package kd.fi.ai.builder;

import kd.bos.entity.MainEntityType;

/**
 * 一个构建任务的上下文
 */
public interface ISingleTaskContext {

    void setBookInfo(AcctBookInfo bookInfo);

    void setSourceBill(SourceBillInfo sourceBill);

    void setBuildVchContext(IBuildVchContext buildVchContext);

    void setSrcEntityType(MainEntityType srcEntityType);

    /**
     * @return 源单的实体类型
     */
    MainEntityType getSrcEntityType();
}
