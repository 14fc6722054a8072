/*
 * Reacts to message code 1 by reading the real system clipboard into the system slot
 * (clipHistory[0]) of DefaultClipBusiness. Under mode bit 2 that clip also becomes the current
 * clip and listeners are told.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.ClipData;
import android.os.Handler;
import android.os.Message;

import com.garsadex.sdk.utils.SFLogN;

class ClipChangeHandler extends Handler {
    final DefaultClipBusiness business;

    ClipChangeHandler(DefaultClipBusiness defaultClipBusiness) {
        this.business = defaultClipBusiness;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            SFLogN.info(DefaultClipBusiness.TAG, "System Clipboard Changed");
            ClipData clip = this.business.readSystemClipboard();
            // Clips that interceptClipData built carry a flag. Skipping them stops the truncated
            // copy this process wrote to the system clipboard from replacing the full clip it
            // already holds.
            if (this.business.isInterceptedClipData(clip)) {
                SFLogN.info(DefaultClipBusiness.TAG, "handleMessage isInterceptedClipData:true " + clip);
                return;
            }
            this.business.clipHistory[0] = clip;
            this.business.latestIndex = 0;
            if ((this.business.config.getMode() & 2) != 0) {
                this.business.currentClip = this.business.clipHistory[0];
                this.business.dispatchClipChanged();
            }
        }
    }
}
