package kd.fi.ai.builder;

/**
 * 构建凭证时的账簿信息；刷新业务信息不按账簿取值，用一个空的
 */
public class AcctBookInfo {
}
