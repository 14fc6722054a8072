package com.garsadex.sandbox.common.strings;

/**
 * 沙箱对外显示的文本
 */
public class SandboxStrings {

    /** 受隔离的应用读取剪切板时看到的内容 */
    public static final String ISOLATED_CLIPBOARD_TEXT = "剪切板内容来自受隔离的应用，无法粘贴";
}
