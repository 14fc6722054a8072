/*
 * Runs one request per task type on a given OkHttp client and reports the outcome to a listener on
 * the main thread. call() posts taskStarted, builds the URL from the type, puts the parameters in
 * a form body, adds device and session headers and enqueues the request. The response is parsed as
 * JSON, and its result code decides what happens next. A success code runs per-type side effects
 * that store data in shared preferences. Code 99 wipes the session. Any other code turns the
 * result into an error object. Finally the listener gets taskFinished and the task is closed in
 * DataLoader.
 */
package com.common.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.common.util.Utils;
import com.frame_module.model.Configs;
import com.frame_module.model.EventManager;
import com.frame_module.model.EventMessage;
import com.frame_module.model.SharedPreferenceHandler;
import com.module.user_module.LoginParamsItem;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zc.hbzy.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * @Description: 获取网络连接task
 */

public class HttpTask {
    private String TAG = "httpTask";

    private HashMap<String, Object> params;

    public TaskType getType() {
        return type;
    }

    /**
     * Holds the parsed response or the error that replaces it. It is written on OkHttp's callback
     * thread and read in the runnables posted to the main thread.
     */
    private Object taskResult;
    private TaskType type;
    private TaskListener listener;
    private Context context;
    /**
     * Bound to the context's main looper, so listener callbacks run on the UI thread whichever
     * thread OkHttp calls back on.
     */
    private Handler mainHandler;

    public HttpTask(Context context,TaskType type, TaskListener listener, HashMap<String, Object> params) {
        this.context = context;
        this.type = type;
        this.params = params;
        this.listener = listener;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void cancel() {
    }

    /**
     * Returns at once after enqueue. The outcome arrives later on an OkHttp worker thread through
     * callError or handResult.
     */
    public void call(OkHttpClient client) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.taskStarted(type);
                }
            });
        }

        String methodUrl = getMethodUrl(type);
        Log.d(TAG, "\n");
        Log.d(TAG, "----------Start----------------");
        Log.d(TAG, "| " + methodUrl);
        FormBody body = null;
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                // Values become strings by concatenation, so a null value is sent as the text
                // "null".
                bodyBuilder.add(key, "" + entry.getValue());
                // only parameter names are logged, values may hold credentials
                stringBuilder.append(key + ",");
            }
            body = bodyBuilder.build();
            // Drops the trailing comma. This line is reached only after at least one key was
            // appended, so keys a and b give "a,b," and then "a,b".
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
            Log.d(TAG, "| RequestParams:{" + stringBuilder.toString() + "}");
        }
        Request.Builder builder = new Request.Builder();
        builder.url(methodUrl);
        // Without a form body, the builder keeps OkHttp's default GET method.
        if (body != null) {
            builder.post(body);
        }
        formHeader(builder);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handResult(call, response);
            }
        });
    }

    /**
     * Device headers are always set, while session headers are added only when a value exists.
     * header() replaces any earlier value with the same name.
     */
    private void formHeader(Request.Builder builder) {
        builder.header("User-Agent", Utils.getUserAgent(context));
        builder.header("DevicesId", Build.MODEL + "/" + Utils.getIMEI(context));
        builder.header("XPS-ClientCode", Configs.ClientCode);
        String sfzh;
        // An exception while reading stored session data skips the remaining optional headers, but
        // the request still goes out with the headers already set.
        try {
            sfzh = DataLoader.getInstance().getUsetInfoKey("sfzh");
            if (sfzh != null) {
                builder.header("XPS-SFZH", sfzh);
            }
            String xpsUserId = SharedPreferenceHandler.getXPSUserId(context);
            String xpsToken = SharedPreferenceHandler.getXPSToken(context);
            String umengRegistrar = SharedPreferenceHandler.getUmengRegistrar(context);
            if (!Utils.isTextEmpty(xpsUserId)) {
                builder.header("XPS-UserId", xpsUserId);
            }
            if (!Utils.isTextEmpty(xpsToken)) {
                builder.header("XPS-Token", xpsToken);
            }
            if (!Utils.isTextEmpty(umengRegistrar)) {
                builder.header("XPS-PUSHID", umengRegistrar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // only header names are logged, values hold the token and id number
        Log.d(TAG, "| header:{" + builder.build().headers().names() + "}");
    }

    private void callError(IOException e) {
        // The listener gets this Error as the result, with the same false flag that the success
        // path passes.
        this.taskResult = new Error(e.getMessage());
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.taskFinished(type, taskResult, false);
                }
            });
        }
    }

    private void handResult(Call call, Response response) {
        try {
            // Reads the whole body. A read or JSON parse failure is only printed, so taskResult is
            // not assigned here and the parse-failure branch below handles it.
            String resultStr = response.body().string();
            Log.d(TAG, "| Response:" + resultStr);
            Log.d(TAG, "----------End:----------------");
            this.taskResult = new JSONObject(resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (taskResult != null && taskResult instanceof JSONObject) {

            // A missing result field reads as 0, so it falls into the generic error branch
            // carrying the msg text.
            int actionResult = ((JSONObject) taskResult).optInt("result");
            if (actionResult == 1) {
                // Side effects are keyed by task type. Any exception inside them turns the result
                // into an Error, so a success code can still reach the listener as a failure.
                try {
                    switch (type) {
                        case TaskOrMethod_UserLogin:
                        case TaskOrMethod_CheckThirdId:
                        case TaskOrMethod_BingThirdId:
                            SharedPreferenceHandler.saveReadPrivacy(context,true);
                            SharedPreferenceHandler.saveLoginResult(context, this.taskResult.toString());
                            if (((JSONObject) this.taskResult).has("item")) {
                                SharedPreferenceHandler.saveUserInfo(context,((JSONObject) this.taskResult).optJSONObject("item").toString());
                            }
                            // The user id and token come from response headers, not the JSON body.
                            // The same id is then registered as the push alias.
                            String xpsUserId = response.header("XPS-UserId");
                            SharedPreferenceHandler.saveXPSUserId(context, xpsUserId);
                            SharedPreferenceHandler.saveXPSToken(context, response.header("XPS-UserToken"));
                            // 注册Umeng Alias
                            PushAgent pushAgent = PushAgent.getInstance(context);
                            pushAgent.addAlias(xpsUserId, "UMENGAlias", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean b, String s) {
                                }
                            });

                            LoginParamsItem loginParamsItem = new LoginParamsItem();
                            // Third-party logins store the open id and provider type. Account
                            // logins store the account, password and numeric sign instead.
                            if (type==TaskType.TaskOrMethod_CheckThirdId||type==TaskType.TaskOrMethod_BingThirdId) {
                                loginParamsItem.unionid = (String) params.get("openId");
                                loginParamsItem.thirdType = (String) params.get("type");
                            }else {
                                loginParamsItem.userAccount = (String) params.get("account");
                                loginParamsItem.userPassword = (String) params.get("password");
                                // The sign must parse as an integer. If it is absent,
                                // String.valueOf gives "null", Integer.valueOf throws, and the
                                // whole login success becomes an Error.
                                loginParamsItem.userType = Integer.valueOf(String.valueOf(params.get("sign")));
                            }

                            SharedPreferenceHandler.saveLoginParams(context, loginParamsItem);
                            break;
                        case TaskOrMethod_UserOrdersCount:
                            SharedPreferenceHandler.saveMallUnread(context, this.taskResult.toString());
                            break;
                        case TaskOrMethod_UserUntreated:
                            SharedPreferenceHandler.saveMsgNotify(context, this.taskResult.toString());
                            break;
                        case TaskOrMethod_UserLogout:
                            // The alias bound at login is the user id, read before the preferences are cleared.
                            String alias = SharedPreferenceHandler.getXPSUserId(context);
                            SharedPreferenceHandler.removeAllSharedPreference(context);
                            PushAgent.getInstance(context).deleteAlias(alias, "UMENGAlias", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean b, String s) {
                                }
                            });
                            break;
                        case TaskOrMethod_SettingsGet: // 学校设置信息共享首选
                            SharedPreferenceHandler.saveSetting(context, this.taskResult.toString());
                            break;
                        case TaskOrMethod_SettingGetDictionary: // 数据字典
                            SharedPreferenceHandler.saveDictionary(context, this.taskResult.toString());
                            break;
                        case TaskOrMethod_AppmenubarGetAppMenuBar: // GetAppMenuBar
                            // Stores the full JSON together with its updateTime field, which
                            // optString turns into an empty string when absent.
                            SharedPreferenceHandler.saveAppMenuBarMsg(context, ((JSONObject) this.taskResult).optString("updateTime"), this.taskResult.toString());
                            break;
                        case TaskOrMethod_UserGetUser: // 个人信息
                            // Only the signed-in user's own profile, with no otherUserId
                            // parameter, is announced and cached. A missing item object throws
                            // after the event was posted and turns the result into an Error.
                            if (params == null || !params.containsKey("otherUserId")) {
                                EventBus.getDefault().post(new EventMessage(null, 1, null));
                                SharedPreferenceHandler.saveUserInfo(context, ((JSONObject) this.taskResult).optJSONObject("item").toString());
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    String exceptionMsg = e.getMessage();
                    // Messages that contain the server base URL are replaced by the generic
                    // connection-failure text. Other messages are kept as they are.
                    if (exceptionMsg != null && exceptionMsg.length() > 0 && exceptionMsg.contains(Configs.ServerUrl)) {
                        this.taskResult = new Error(context.getResources().getString(R.string.connection_fail));
                    } else {
                        this.taskResult = new Error(e.getMessage());
                    }
                }

            } else if (actionResult == 99) {
                // InvalidUser
                try {
                    // Code 99 clears every stored preference, sends the server msg as event 24 and
                    // closes the task. Because taskResult then becomes null, the listener still
                    // gets taskFinished, but with a null result.
                    SharedPreferenceHandler.removeAllSharedPreference(context);
                    EventManager.getInstance().sendMessage(24,((JSONObject) taskResult).optString("msg"));
                    DataLoader.getInstance().closeTaskWithType(type);
                    this.taskResult = null;
                } catch (Exception e) {
                }
            } else if (actionResult == 101||actionResult == 102) {
                String msg = ((JSONObject) this.taskResult).optString("msg");
                // Codes 101 and 102 keep their number alongside the msg in an HttpError, unlike
                // the plain Error used for other codes.
                this.taskResult = new HttpError(actionResult,msg);
            }else {
                this.taskResult = new Error(((JSONObject) this.taskResult).optString("msg"));
            }
        } else {
            // Reached when the body could not be read or was not valid JSON.
            this.taskResult = new Error(context.getResources().getString(R.string.connection_parse_fail));
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.taskFinished(type, taskResult, false);
                    // The task is closed in DataLoader only after the listener has run, and only
                    // when a listener was given.
                    DataLoader.getInstance().closeTaskWithType(type);
                }
            });
        }
    }

    /**
     * Chooses the base URL by type. The payment gateway, the dorm and enrolment types, the mall
     * types and the teaching-centre types each get their own base, and every other type goes to
     * ServerUrl. Only the last two branches append ".do", so a default-type method name X becomes
     * ServerUrl followed by "X.do".
     */
    private static String getMethodUrl(TaskType type) {
        String methodName = InterfaceNameHandler.getMethodName(type);
        if (type == TaskType.TaskOrMethod_GetWay) {
            methodName = String.format("%s%s", "https://pay.portal.example/PayPortal/", methodName);
        } else if (type == TaskType.TaskOrMethod_EnrolDormList || type == TaskType.TaskOrMethod_EnrolDormSave) {
            methodName = String.format("%s%s", Configs.DormUrl, methodName);
        } else if (type == TaskType.TaskOrMethod_ApiEnrollist || type == TaskType.TaskOrMethod_ApiGetEnrol || type == TaskType.TaskOrMethod_ApiSaveStudentInfo || type == TaskType.TaskOrMethod_ApiGetStudentInfo || type == TaskType.TaskOrMethod_ApiCheckRealName) {
            methodName = String.format("%s%s", Configs.DormUrl, methodName);
        } else if (type == TaskType.TaskOrMethod_MallHomeHome || type == TaskType.TaskOrMethod_GoodsTypeListGoodsType || type == TaskType.TaskOrMethod_Shop_ListShopType
                || type == TaskType.TaskOrMethod_ShopListShop || type == TaskType.TaskOrMethod_ShopShopData || type == TaskType.TaskOrMethod_GoodsListGoods || type == TaskType.TaskOrMethod_GoodsGoodsData
                || type == TaskType.TaskOrMethod_Goods_GoodsEvaluate || type == TaskType.TaskOrMethod_ShoppingCarCheckGoods || type == TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar
                || type == TaskType.TaskOrMethod_ShoppingCarDelShoppingCar || type == TaskType.TaskOrMethod_ShoppingCarListShoppingCar
                || type == TaskType.TaskOrMethod_OrdersSaveOrders || type == TaskType.TaskOrMethod_OrdersSaveNewOrders|| type == TaskType.TaskOrMethod_OrdersListOrders||type == TaskType.TaskOrMethod_OrdersUpdateOrderStatus
                || type == TaskType.TaskOrMethod_UpdataOrderGoods || type == TaskType.TaskOrMethod_CancelUpdateOrderGoods || type == TaskType.TaskOrMethod_OrdersEvaluateOrders || type == TaskType.TaskOrMethod_GetPayTypeParams
                || type == TaskType.TaskOrMethod_UserAddressListUserAddress || type == TaskType.TaskOrMethod_UserAddressSaveUserAddress || type == TaskType.TaskOrMethod_UserAddressUpdateUserAddress
                || type == TaskType.TaskOrMethod_UserAddressDelUserAddress || type == TaskType.TaskOrMethod_HotRecommendlistGoods || type == TaskType.TaskOrMethod_CustomGoodsList
                || type == TaskType.TaskOrMethod_GroupBuyingGetActivityList || type == TaskType.TaskOrMethod_GroupBuyingGetGoodsInfo || type == TaskType.TaskOrMethod_GroupBuyingSaveNewOrder
                || type == TaskType.TaskOrMethod_GroupBuyingGetPayTypeParams || type == TaskType.TaskOrMethod_GroupBuyingGetBuyingCode || type == TaskType.TaskOrMethod_GroupBuyingOrderIsExist
                || type == TaskType.TaskOrMethod_GroupBuyingGetOrderInfo || type == TaskType.TaskOrMethod_GroupBuyingListOrder || type == TaskType.TaskOrMethod_GroupBuyingEvaluateOrders || type == TaskType.TaskOrMethod_GroupBuyingGoodsEvaluate
                || type == TaskType.TaskOrMethod_GroupBuyingConfirmOrder || type == TaskType.TaskOrMethod_CancelOrders || type == TaskType.TaskOrMethod_DeleteOrders || type == TaskType.TaskOrMethod_ShopAndOrdersRemindOrders
                || type == TaskType.TaskOrMethod_GetHotShopTypeList || type == TaskType.TaskOrMethod_FavoriteMallApply || type == TaskType.TaskOrMethod_FavoriteMallList || type == TaskType.TaskOrMethod_UserOrdersCount) {
            methodName = String.format("%s%s", Configs.MallUrl, methodName);
        } else if (type == TaskType.TaskOrMethod_Teachingcenter_OnlineExamList || type == TaskType.TaskOrMethod_Courseware_List || type == TaskType.TaskOrMethod_Courseware_Detail||type == TaskType.TaskOrMethod_OnlineTechList||type == TaskType.TaskOrMethod_OnlineTechInfo
                ||type == TaskType.TaskOrMethod_OnlineTeach_ChangeLikes||type == TaskType.TaskOrMethod_OnlineExam_OnlineExamInfos||type == TaskType.TaskOrMethod_OnlineExam_OnlineExamSubmit) {
            methodName = String.format("%s%s.do", Configs.NewServerUrl, methodName);
        } else {
            methodName = String.format("%s%s.do", Configs.ServerUrl, methodName);
        }
        return methodName;
    }
}
