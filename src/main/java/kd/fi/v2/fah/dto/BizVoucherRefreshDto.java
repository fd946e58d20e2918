/*
 * Carries one business voucher entry row, as read by BizVoucherDao, through the refresh. The three
 * IDs are fixed at construction. The source entry key and related entity key can be changed
 * afterwards, and they correspond to the two columns that updateBizVchEntryInfo writes.
 */
package kd.fi.v2.fah.dto;

/**
 * 刷新业务信息时业务凭证的一行分录
 */
public class BizVoucherRefreshDto {

    /**
     * 业务凭证ID
     */
    private final Long id;

    /**
     * 业务凭证分录ID
     */
    private final Long entryId;

    /**
     * 源单分录ID
     */
    private final Long sourceBillEntryId;

    /**
     * 源单分录实体标识
     */
    private String sourceEntryKey;

    /**
     * 源单分录所在的单据实体标识
     */
    private String relEntityKey;

    /**
     * Arguments follow the column order of the DAO query: fid, fentryid, fsourcebillentryid,
     * fsourceentrykey, frelentitykey.
     */
    public BizVoucherRefreshDto(Long id, Long entryId, Long sourceBillEntryId, String sourceEntryKey, String relEntityKey) {
        this.id = id;
        this.entryId = entryId;
        this.sourceBillEntryId = sourceBillEntryId;
        this.sourceEntryKey = sourceEntryKey;
        this.relEntityKey = relEntityKey;
    }

    public Long getId() {
        return id;
    }

    public Long getEntryId() {
        return entryId;
    }

    public Long getSourceBillEntryId() {
        return sourceBillEntryId;
    }

    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public void setSourceEntryKey(String sourceEntryKey) {
        this.sourceEntryKey = sourceEntryKey;
    }

    public String getRelEntityKey() {
        return relEntityKey;
    }

    public void setRelEntityKey(String relEntityKey) {
        this.relEntityKey = relEntityKey;
    }
}
