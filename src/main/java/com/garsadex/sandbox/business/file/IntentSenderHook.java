/*
 * Intercepts getIntentSender. When the call carries an Intent array at args[5], the first Intent's
 * data URI is rewritten through the owner's modifyIntentUri before the original method runs, and
 * every other case is forwarded unchanged.
 */
package com.garsadex.sandbox.business.file;

import android.content.Intent;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

class IntentSenderHook extends MethodHook {

    private static final String TAG = "ContentProviderProxy";

    @Override
    public String getMethodName() {
        return "getIntentSender";
    }

    @Override
    public boolean isActive() {
        return owner.fileConfig.isMethodEnable(getMethodName());
    }

    final ContentProviderHook owner;

    IntentSenderHook(ContentProviderHook owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object... args) {
        // args[5] 为 Intent[]
        SFLogN.debug(TAG, "hookGetIntentSender called");
        // A short argument list or a null array is forwarded as is, which avoids reading past the
        // end of args.
        if (args.length < 6 || args[5] == null) {
            SFLogN.warn2(TAG, "hookGetIntentSender do nothing", "getIntentSender intent[] of args[5] is null");
            return super.invoke(proxy, method, args);
        }

        Intent[] intents = (Intent[]) args[5];
        if (intents.length <= 0) {
            SFLogN.warn2(TAG, "hookGetIntentSender do nothing", "getIntentSender intent[] is empty");
            return super.invoke(proxy, method, args);
        }

        SFLogN.debug(TAG, "hookGetIntentSender " + intents[0]);
        // Only the first Intent is changed, so later ones in a multi-intent sender keep their
        // URIs. The edit is in place, so the array inside args carries it without being written
        // back.
        Intent intent = intents[0];
        owner.modifyIntentUri(intent);

        SFLogN.info(TAG, "Final Intent:" + intent);
        //调用原始 ActivityManager.getIntentSender 方法
        return super.invoke(proxy, method, args);
    }
}
