/*
 * Reacts to the secure-clipboard-changed broadcast. It stores the received clip and its source
 * package in the shared ClipBusiness state and makes the secure slot the latest. When mode bit 8
 * is set, the app either sees that clip or, if isolation is required for the source package, gets
 * the reset clip; listeners are then notified.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolate.IsolateEvents;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 接收安全剪切板数据变化的广播
 */
class ChangedReceiver2 extends BroadcastReceiver {
    final ClipBusiness business;
    @Override
    public void onReceive(Context context, Intent intent) {
        SFLogN.info(ClipBusiness.TAG, "Secure Clipboard Changed");
        SFLogN.info(
            ClipBusiness.TAG, "Secure Clipboard Changed: " + GarsadexCore.getContext().getPackageName());
        // This is set here as well as in InitReceiver2, so RespondReceiver starts answering
        // requests once any secure clip is known.
        business.initDone = true;
        business.clipHistory[1] = ClipBusiness.getClipDataFromIntent(intent);
        business.latestIndex = 1;
        business.latestCopiedSecureApp = ClipBusiness.getPackageNameFromIntent(intent);
        if ((business.config.getMode() & 8) != 0) {
            if (IsolateEvents.needIsolateForEvent(IsolateEvents.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, business.latestCopiedSecureApp)) {
                SFLogN.info(ClipBusiness.TAG, "needIsolateForEvent, ture");
                business.resetCurrentClip();
            }
            else {
                SFLogN.info(ClipBusiness.TAG, "needIsolateForEvent, false");
                business.currentClip = business.clipHistory[1];
            }
            business.dispatchClipChanged();
        }
    }

    ChangedReceiver2(ClipBusiness business) {
        super();
        this.business = business;
    }
}
