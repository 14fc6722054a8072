package com.common.http;

/**
 * @Description: 服务器返回的业务错误（如 101 第三方账号未绑定），带错误码
 */
public class HttpError {
    private final int code;
    private final String msg;

    public HttpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }
}
