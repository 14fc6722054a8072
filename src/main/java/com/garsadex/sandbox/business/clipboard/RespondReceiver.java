/*
 * Answers other sandbox apps' ordered requests for the secure clipboard once this app knows it.
 * The reply carries slot 1, its source package and latestIndex on the action named in the request,
 * and goes only to holders of the secure clipboard permission.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 应答其他应用对安全剪切板数据的请求
 */
class RespondReceiver extends BroadcastReceiver {
    final ClipBusiness business;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (business.initDone && intent != null) {
            // Aborted before the action check, so lower-priority apps never see this request, even
            // when it names no reply action.
            abortBroadcast();
            String action = intent.getStringExtra(ClipBusiness.INTENT_EXTRA_KEY_RESPOND_ACTION);
            boolean isAvailable = !TextUtils.isEmpty(action);
            if (!isAvailable) {
                return;
            }
            Intent broadcast = new Intent(action);
            ClipBusiness.putClipDataIntoIntent(broadcast, business.clipHistory[1]);
            ClipBusiness.putPackageNameIntoIntent(broadcast, business.latestCopiedSecureApp);
            broadcast.putExtra(ClipBusiness.INTENT_EXTRA_KEY_LATEST, business.latestIndex);
            business.context.sendBroadcast(broadcast, ClipBusiness.PERMISSION_SECURE_CLIPBOARD);
        }
    }

    RespondReceiver(ClipBusiness business) {
        super();
        this.business = business;
    }
}
