/*
 * Two outcomes of a policy-package update: success or missing file.
 */
package com.garsadex.sdk.base;

/**
 * 更新策略包的结果。
 */
public enum SFUpdatePolicyErrorCode {
    SUCCESS,
    FILE_NOT_EXIST
}
