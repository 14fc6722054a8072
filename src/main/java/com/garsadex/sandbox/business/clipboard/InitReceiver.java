/*
 * Handles the reply to the startup request that DefaultClipBusiness sends. It fills the secure
 * slot, the source package and latestIndex from the first reply only. Unlike ChangedReceiver, it
 * updates currentClip without notifying listeners.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolate.IsolateEvents;
import com.garsadex.sdk.utils.SFLogN;

class InitReceiver extends BroadcastReceiver {
    final DefaultClipBusiness business;

    InitReceiver(DefaultClipBusiness defaultClipBusiness) {
        this.business = defaultClipBusiness;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        // After initDone is set, whether here or by ChangedReceiver, further replies are ignored.
        if (!this.business.initDone && data != null) {
            this.business.initDone = true;
            this.business.clipHistory[1] = DefaultClipBusiness.getClipDataFromIntent(data);
            this.business.latestCopiedSecureApp = DefaultClipBusiness.getPackageNameFromIntent(data);
            // A reply without "extra_latest" keeps the current index, which is 0 after
            // initClipboard.
            this.business.latestIndex = data.getIntExtra("extra_latest", this.business.latestIndex);
            SFLogN.info(DefaultClipBusiness.TAG, "Clipboard Init Done," + "mLatest: " + this.business.latestIndex + "," + "mLatestCopiedSecureApp: " + this.business.latestCopiedSecureApp);
            // The secure clip is adopted only when the replying app last changed its secure slot
            // and mode bit 8 is set. In that case isolation for the source app applies the reset
            // clip instead.
            if (this.business.latestIndex == 1 && (this.business.config.getMode() & 8) != 0) {
                if (IsolateEvents.needIsolateForEvent(IsolateEvents.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, this.business.latestCopiedSecureApp)) {
                    this.business.resetCurrentClip();
                } else {
                    this.business.currentClip = this.business.clipHistory[1];
                }
            }
        }
    }
}
