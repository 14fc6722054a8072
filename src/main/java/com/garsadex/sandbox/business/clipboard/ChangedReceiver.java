/*
 * Receives the broadcast another app sends when its secure clipboard changes, and stores that clip
 * in the shared DefaultClipBusiness as the secure slot (clipHistory[1]). When mode bit 8 is set,
 * the clip becomes the clip apps read, unless isolation rules for the source app swap in the reset
 * clip instead. Listeners are notified either way.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolate.IsolateEvents;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

class ChangedReceiver extends BroadcastReceiver {
    final DefaultClipBusiness business;

    ChangedReceiver(DefaultClipBusiness defaultClipBusiness) {
        this.business = defaultClipBusiness;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SFLogN.info(DefaultClipBusiness.TAG, "Secure Clipboard Changed");
        SFLogN.info(DefaultClipBusiness.TAG, "Secure Clipboard Changed: " + GarsadexCore.getContext().getPackageName());
        // Marking init done here means a later reply to the startup request is ignored by
        // InitReceiver, and RequestReceiver may now answer other apps' requests.
        this.business.initDone = true;
        this.business.clipHistory[1] = DefaultClipBusiness.getClipDataFromIntent(intent);
        // Index 1 marks the secure slot as the most recent source. RequestReceiver passes this
        // index on to other apps.
        this.business.latestIndex = 1;
        this.business.latestCopiedSecureApp = DefaultClipBusiness.getPackageNameFromIntent(intent);
        // Without mode bit 8 the clip is only recorded; currentClip and listeners are left
        // untouched.
        if ((this.business.config.getMode() & 8) != 0) {
            if (IsolateEvents.needIsolateForEvent(IsolateEvents.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, this.business.latestCopiedSecureApp)) {
                SFLogN.info(DefaultClipBusiness.TAG, "needIsolateForEvent, ture");
                // Isolation for the source app replaces the current clip with the system clipboard
                // (mode bit 2) or with the placeholder text.
                this.business.resetCurrentClip();
            } else {
                SFLogN.info(DefaultClipBusiness.TAG, "needIsolateForEvent, false");
                this.business.currentClip = this.business.clipHistory[1];
            }
            this.business.dispatchClipChanged();
        }
    }
}
