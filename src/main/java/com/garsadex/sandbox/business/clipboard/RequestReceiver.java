/*
 * Answers other apps' ordered requests for the secure clip on behalf of DefaultClipBusiness. It
 * replies only after this app has initialized, and sends back the secure slot, its source package
 * and latestIndex on the reply action named in the request.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class RequestReceiver extends BroadcastReceiver {
    final DefaultClipBusiness business;

    RequestReceiver(DefaultClipBusiness defaultClipBusiness) {
        this.business = defaultClipBusiness;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        if (this.business.initDone && data != null) {
            // Aborting stops the ordered broadcast, so lower-priority apps do not also reply. An
            // uninitialized instance lets the broadcast continue.
            abortBroadcast();
            String str_respond = data.getStringExtra("extra_respond_action");
            // Without a reply action there is nowhere to send the answer, but the broadcast has
            // already been aborted.
            if (!TextUtils.isEmpty(str_respond)) {
                Intent intent = new Intent(str_respond);
                DefaultClipBusiness.putClipDataIntoIntent(intent, this.business.clipHistory[1]);
                DefaultClipBusiness.putPackageNameIntoIntent(intent, this.business.latestCopiedSecureApp);
                intent.putExtra("extra_latest", this.business.latestIndex);
                // The reply reaches only receivers holding PERMISSION_SECURE_CLIPBOARD.
                this.business.context.sendBroadcast(intent, ClipBusiness.PERMISSION_SECURE_CLIPBOARD);
            }
        }
    }
}
