package com.common.http;

/**
 * @Description: 请求回调，在主线程调用
 */
public interface TaskListener {

    /**
     * The type lets one listener tell apart several requests running at once.
     */
    void taskStarted(TaskType type);

    /**
     * @param result JSONObject 为成功结果；Error / HttpError 为失败；null 为用户失效（已处理）
     */
    void taskFinished(TaskType type, Object result, boolean isResultValueClass);

    void taskIsCanceled(TaskType type);
}
