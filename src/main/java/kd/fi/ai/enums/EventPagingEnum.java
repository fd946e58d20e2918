/*
 * Paging import status of external-data entries; its only constant, NO_COMMIT, carries the status
 * code "1".
 */
package kd.fi.ai.enums;

/**
 * 外部数据分录分页导入状态
 */
public enum EventPagingEnum {

    /**
     * 分录数据导入未完成
     */
    NO_COMMIT("1");

    private final String status;

    EventPagingEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
