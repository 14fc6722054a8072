package com.garsadex.sandbox.common.type;

/**
 * 当前进程所属的安全应用类型，决定 media / downloads 是否重定向。
 */
public enum ProviderType {
    /** 安全媒体应用 */
    SAFE_MEDIA_SERVICE,
    /** 安全下载应用 */
    SAFE_DOWNLOADS,
    /** 安全阅读器 */
    SECURE_READER,
    /** 普通沙箱应用 */
    NONE
}
