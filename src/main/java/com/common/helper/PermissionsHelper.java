/*
 * Wraps runtime permission requests. Each request entry point builds an RxPermissions for the
 * given activity or fragment and picks a fixed set of permissions. It hands them to
 * callRxPermissions, which reports one granted-or-not result through PermissionsListener.
 * verifyQRCodeCameraPermissions first checks the camera itself with checkSelfPermission and shows
 * an explanation dialog before asking. The remaining helpers send the user to the app's system
 * settings page, or show a dialog that ends the activity on either button.
 */
package com.common.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.common.entity.DialogEntity;
import com.common.interfaces.OnDialogClickListener;
import com.common.util.DialogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zc.hbzy.R;

import io.reactivex.functions.Consumer;

/**
 * @description: 权限申请Helper
 */
public class PermissionsHelper {

    /**
     * RxPermissions.request emits one Boolean for the whole array, true only when every permission
     * is granted. The listener gets isOK from that value, and isRefusedAll is passed as false on
     * both branches.
     */
    private static void callRxPermissions(RxPermissions rxPermissions, String[] mAllPermissions ,
                                          final PermissionsListener listener) {
        rxPermissions.request(mAllPermissions)
                .subscribe(new Consumer<Boolean>() {
                    public void accept(Boolean o) throws Exception {
                        if (o) {
                            listener.verifyResult(true, false);
                        } else {
                            listener.verifyResult(false, false);
                        }
                    }
                });
    }

    /**
     * 相机拍摄权限
     * @param rxPermissions
     * @param listener
     */
    private static void  cameraPermission(RxPermissions rxPermissions, final PermissionsListener listener) {
        // Camera capture also asks for storage read and write, so refusing any one of the three
        // reports false.
        String[] mAllPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        callRxPermissions(rxPermissions,mAllPermissions,listener);
    }

    /**
     * The QR scanner path asks for the camera alone.
     */
    private static void  cameraQrcodePermission(RxPermissions rxPermissions, final PermissionsListener listener) {
        String[] mAllPermissions = {
                Manifest.permission.CAMERA,
        };

        callRxPermissions(rxPermissions,mAllPermissions,listener);
    }


    /**
     * 外部存储设备权限
     * @param activity
     * @param listener
     */
    public static void externalPermission(FragmentActivity activity, final PermissionsListener listener) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Only write access to external storage is requested here.
        String[] mAllPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,};
        callRxPermissions(rxPermissions,mAllPermissions,listener);
    }

    /**
     * 二维码扫描检查相机权限
     * @param activity
     * @param listener
     */
    public static void verifyQRCodeCameraPermissions( final FragmentActivity activity , final PermissionsListener listener){

        // When the camera is already granted the request still runs and reports true without a
        // prompt, so the listener is called on this path too.
        if(checkSelfPermission(activity,new String[]{Manifest.permission.CAMERA})){
            RxPermissions rxPermissions = new RxPermissions(activity);
            cameraQrcodePermission(rxPermissions,listener);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The explanation dialog cannot be cancelled by back or an outside touch. Only "同意"
            // goes on to request the permission; "取消" just closes the dialog, and the listener is
            // not called.
            builder.setCancelable(false).setTitle("温馨提示-权限申请").setMessage(R.string.permission_phone_tip4)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RxPermissions rxPermissions = new RxPermissions(activity);
                            cameraQrcodePermission(rxPermissions,listener);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

    }

    /**
     * 判断权限是否同意
     *
     * @param activity
     * @param permissions
     * @return
     */
    public static boolean checkSelfPermission(Activity activity, String[] permissions) {
        // Starting at true makes an empty array count as granted. The loop stops at the first
        // permission that is not granted.
        boolean permit = true;
        for (int i = 0; i < permissions.length; ++i) {
            int hasPermission = ActivityCompat.checkSelfPermission(activity, permissions[i]);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permit = false;
                break;
            }
        }
        return permit;
    }

    /**
     * 检查相机权限
     * @param fragment
     * @param listener
     */
    public static void verifyCameraPermissions(Fragment fragment,final PermissionsListener listener) {
        RxPermissions rxPermissions = new RxPermissions(fragment);
        cameraPermission(rxPermissions,listener);
    }

    /**
     * Same request as the fragment overload, with the RxPermissions bound to an activity.
     */
    public static void verifyCameraPermissions(FragmentActivity activity, final PermissionsListener listener) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        cameraPermission(rxPermissions,listener);
    }

    /**
     * 检查所需要的权限
     * @param activity
     * @param listener
     */
    public static void verifyNeedPermissions(FragmentActivity activity, final PermissionsListener listener) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Phone state and both storage permissions are asked for together, and the listener sees a
        // single result for all three.
        String[] mAllPermissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        callRxPermissions(rxPermissions,mAllPermissions,listener);
    }

    /**
     * 跳转至设置页面
     *
     * @param activity
     */
    public static void gotoOpenNotifySetting(Activity activity) {
        // Opens the system details screen for this app's package. NEW_TASK lets it start in a task
        // of its own.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * 电话权限
     *
     * @param activity
     */
    public static void alertPhoneSetting(final Activity activity) {
        {
            // The dialog cannot be closed by touching outside it, and both buttons finish the
            // calling activity. Confirm opens the app settings page first.
            DialogUtils.show(new DialogEntity.Builder(activity).
                    message(activity.getString(R.string.permission_phone_tip))
                    .cancleStr(activity.getString(R.string.version_exit))
                    .confirmStr(activity.getString(R.string.permission_goto_setting))
                    .mOnDialogClickListener(new OnDialogClickListener() {
                        @Override
                        public void confirm() {
                            gotoOpenNotifySetting(activity);
                            activity.finish();

                        }

                        @Override
                        public void cancel() {
                            activity.finish();
                        }
                    }).outSideCancelable(false).build());
        }
    }


    /**
     * Callback for a permission outcome; isOK is true when every requested permission was granted.
     */
    public interface PermissionsListener {
        void verifyResult(boolean isOK, boolean isRefusedAll);
    }
}
