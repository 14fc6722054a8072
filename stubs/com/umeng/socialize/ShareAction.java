// Stand-in for the share and sign-in SDK (com.umeng.socialize, not served by Maven Central): the share board (a list of the platforms and the custom buttons) and a share,
// handed to the platform's app as an ACTION_SEND intent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        // The icon arguments are ignored, and the board shows only text labels, with custom
        // buttons after the platforms.
        buttons.add(new SnsPlatform(keyword, showWord, null));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        final List<SnsPlatform> entries = new ArrayList<>();
        for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
            entries.add(new SnsPlatform(media.name(), media.showWord, media));
        }
        entries.addAll(buttons);
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.get(i).mShowWord;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a board listener, a tap does nothing here, whereas the SDK shares to the
                // tapped platform.
                if (boardListener != null) {
                    boardListener.onclick(entries.get(which), entries.get(which).mPlatform);
                }
            }
        });
        if (config.titleVisible) {
            builder.setTitle("分享");
        }
        builder.show();
    }

    public void share() {
        callback.onStart(platform);
        // Only text is sent and the thumbnail is ignored; onResult follows once the app starts, so
        // onCancel is never called.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.packageName)
                .putExtra(Intent.EXTRA_SUBJECT, web.title)
                .putExtra(Intent.EXTRA_TEXT, web.description + "\n" + web.url);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onError(platform, e);
            return;
        }
        callback.onResult(platform);
    }
}
