/*
 * Handles system-clipboard change messages (what == 1): reloads slot 0 from the service and marks
 * it latest. When bit 2 lets the app see system data, it also shows that clip and notifies
 * listeners.
 */
package com.garsadex.sandbox.business.clipboard;

import android.os.Handler;
import android.os.Message;

import com.garsadex.sdk.utils.SFLogN;

/**
 * 主要用于处理系统剪切板数据变化
 */
class ClipHandler extends Handler {
    final ClipBusiness business;
    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        SFLogN.info(ClipBusiness.TAG, "System Clipboard Changed");
        business.clipHistory[0] = business.readSystemClipboard();
        business.latestIndex = 0;
        if ((business.config.getMode() & 2) != 0) {
            business.currentClip = business.clipHistory[0];
            business.dispatchClipChanged();
        }
    }

    ClipHandler(ClipBusiness business) {
        super();
        this.business = business;
    }
}
