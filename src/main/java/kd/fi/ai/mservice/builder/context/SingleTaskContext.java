/*
 * Plain holder implementing ISingleTaskContext: each setter stores its argument, and only the
 * source entity type can be read back. BizAssistRefreshGetHandle reads that type to place source
 * fields, so setSrcEntityType must be called before the handle builds variables or values.
 */
package kd.fi.ai.mservice.builder.context;

import kd.bos.entity.MainEntityType;
import kd.fi.ai.builder.AcctBookInfo;
import kd.fi.ai.builder.IBuildVchContext;
import kd.fi.ai.builder.ISingleTaskContext;
import kd.fi.ai.builder.SourceBillInfo;

public class SingleTaskContext implements ISingleTaskContext {

    private AcctBookInfo bookInfo;

    private SourceBillInfo sourceBill;

    private IBuildVchContext buildVchContext;

    /**
     * Null until setSrcEntityType is called.
     */
    private MainEntityType srcEntityType;

    @Override
    public void setBookInfo(AcctBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public void setSourceBill(SourceBillInfo sourceBill) {
        this.sourceBill = sourceBill;
    }

    @Override
    public void setBuildVchContext(IBuildVchContext buildVchContext) {
        this.buildVchContext = buildVchContext;
    }

    @Override
    public void setSrcEntityType(MainEntityType srcEntityType) {
        this.srcEntityType = srcEntityType;
    }

    @Override
    public MainEntityType getSrcEntityType() {
        return srcEntityType;
    }
}
