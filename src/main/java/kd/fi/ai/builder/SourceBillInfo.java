package kd.fi.ai.builder;

/**
 * 构建凭证时的源单信息；刷新业务信息直接按源单分录取值，用一个空的
 */
public class SourceBillInfo {
}
