/*
 * Turns a task result into a pass or fail flag. Null fails silently. An exception, an error or a
 * string is shown as a short toast and fails. Any other object, a JSONObject included, passes.
 */
package com.common.http;

import com.common.util.ToastUtils;

import org.json.JSONObject;

/**
 * @Description: 公共请求处理结果
 **/
public class CommonTaskResult {

    public static boolean deal(Object result){
        if (result == null) {
            return false;
        }
        try {
            if (result instanceof Exception) {
                ToastUtils.showShort(((Exception) result).getMessage());
                return false;
            }
            if (result instanceof Error) {
                ToastUtils.showShort(((Error) result).getMessage());
                return false;
            }
            if (result instanceof String) {
                ToastUtils.showShort(((String) result));
                return false;
            }
            if (result instanceof JSONObject) {

            }
        } catch (Exception e) {
            // A failure while showing the toast is reported the same way and also counts as a
            // failure.
            e.printStackTrace();
            ToastUtils.showShort( e.getMessage());
            return false;
        }
        return true;
    }
}
