/*
 * Handles the reply to the secure-clipboard request sent at startup, taking only the first reply.
 * It stores the secure clip, its source package and the sender's latestIndex. When the secure slot
 * was latest and bit 8 is set, the app sees that clip, or the reset clip if isolation is required
 * for the source package.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolate.IsolateEvents;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 接收安全剪切板数据的应答，完成初始化
 */
class InitReceiver2 extends BroadcastReceiver {
    final ClipBusiness business;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!business.initDone && intent != null) {
            business.initDone = true;
            business.clipHistory[1] = ClipBusiness.getClipDataFromIntent(intent);
            business.latestCopiedSecureApp = ClipBusiness.getPackageNameFromIntent(intent);
            // A missing extra keeps the current value, which startup set to 0.
            business.latestIndex = intent.getIntExtra(ClipBusiness.INTENT_EXTRA_KEY_LATEST, business.latestIndex);
            SFLogN.info(ClipBusiness.TAG,
                    "Clipboard Init Done,mLatest: " + business.latestIndex + ",mLatestCopiedSecureApp: " + business.latestCopiedSecureApp);
            if (business.latestIndex == 1 && (business.config.getMode() & 8) != 0) {
                boolean needIsolate = IsolateEvents.needIsolateForEvent(IsolateEvents.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, business.latestCopiedSecureApp);
                if (needIsolate) {
                    business.resetCurrentClip();
                    return;
                }
                business.currentClip = business.clipHistory[1];
            }
        }
    }

    InitReceiver2(ClipBusiness business) {
        super();
        this.business = business;
    }
}
