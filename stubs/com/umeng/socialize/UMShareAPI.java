// Stand-in for the share and sign-in SDK (com.umeng.socialize, not served by Maven Central): sign-in. No platform app is reached: a small dialog asks for the platform's user id,
// which is answered under "unionid"; cancelling or leaving it empty answers onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final EditText input = new EditText(activity);
        input.setHint("unionid");
        new AlertDialog.Builder(activity)
                .setTitle(platform.showWord)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = input.getText().toString().trim();
                        if (id.isEmpty()) {
                            listener.onCancel(platform, ACTION_GET_PROFILE);
                            return;
                        }
                        Map<String, String> data = new HashMap<>();
                        data.put("unionid", id);
                        // Only "unionid" is filled; the SDK's map also carries keys such as name
                        // and iconurl.
                        listener.onComplete(platform, ACTION_GET_PROFILE, data);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(platform, ACTION_GET_PROFILE);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /** The stand-in opens no platform screen, so there is no result to finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
