/*
 * Intercepts the activity manager's getContentProvider call, lets the original lookup run, and
 * then wraps the returned holder's provider in a proxy based on the authority, the owner's config
 * and the provider type. External storage documents get a single-provider proxy. Media and
 * downloads lookups trigger a second lookup under a sandbox authority, and that holder becomes the
 * redirect target. Other authorities are wrapped only when file sandboxing is enabled.
 */
package com.garsadex.sandbox.business.file;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.common.util.SandboxUtils;
import com.garsadex.sandbox.common.type.ProviderType;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.VersionUtils;

import java.lang.reflect.Method;

class GetContentProviderHook extends MethodHook {

    private static final String TAG = "ContentProviderProxy";

    @Override
    public String getMethodName() {
        return "getContentProvider";
    }

    @Override
    public boolean isActive() {
        return owner.fileConfig.isMethodEnable(getMethodName());
    }

    final ContentProviderHook owner;

    GetContentProviderHook(ContentProviderHook owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object... args) {
        // The authority string is at args[2] when VersionUtils reports the new API, and at args[1]
        // otherwise.
        final boolean newApi = VersionUtils.isNewApi();
        String authority;
        if (newApi) {
            authority = (String) args[2];
        } else {
            authority = (String) args[1];
        }

        // Starts from the config switch; the branches below turn it off for the safe media and
        // reader apps, or force it on for downloads.
        boolean needReplace = owner.fileConfig.isEnabled();
        //调用原始 ActivityManager.getContentProvider 方法
        Object result = super.invoke(proxy, method, args);
        if (result == null) {
            // if ActivityManager getContentProvider result is null, no need to replace.
            return null;
        }
        Object redirectHolder = null;
        // Requires the switch and a sandboxed process, then returns right after proxying and skips
        // the redirect path.
        if ("com.android.externalstorage.documents".equals(authority) && needReplace
                && SandboxUtils.isSandboxed(SandboxManager.getContext())) {
            // 外部存储文档provider单独代理
            ContentProviderHook.replaceContentProviderSingle(authority, result);
            //return after replace, not need uri redirect
            return result;
        }

        // Inside the sandbox media and reader apps, media lookups are left unwrapped even when the
        // switch is on.
        if ("media".equals(authority)) { //media_authority
            if (owner.providerType == ProviderType.SAFE_MEDIA_SERVICE
                    || owner.providerType == ProviderType.SECURE_READER) {
                SFLogN.info(TAG, "no need redirect mediaProvider for safe media!");
                needReplace = false;
            } else {
                // media redirect :
                if (VersionUtils.isNewApi()) {
                    // The caller's args array is edited and the original method is invoked a
                    // second time, so the second holder comes from the sandbox media authority
                    // while result still holds the system media provider.
                    args[2] = "com.garsadex.emm.providers.media";
                } else {
                    args[1] = "com.garsadex.emm.providers.media";
                }
                redirectHolder = super.invoke(proxy, method, args);
                SFLogN.info(TAG, "redirectHolder "+redirectHolder);
            }
        } else if (owner.providerType != ProviderType.SAFE_DOWNLOADS
                && "downloads".equals(authority)) {
            // Downloads are redirected in every process except the sandbox downloads app itself.
            SFLogN.info(TAG, "DownloadProvider detected");
            // downloads redirect :
            if (VersionUtils.isNewApi()) {
                args[2] = "garsadex_downloads";
            } else {
                args[1] = "garsadex_downloads";
            }
            redirectHolder = super.invoke(proxy, method, args);
            SFLogN.info(TAG, "redirectHolder "+redirectHolder);
            // downloads重定向后总是替换，不受配置开关影响
            needReplace = true;
        }

        // For example, an ordinary app asking for "downloads" with the switch off still gets its
        // result wrapped, with the sandbox downloads holder as the redirect target.
        if (needReplace) {
            owner.replaceContentProvider(authority, result, redirectHolder);
        }

        return result;
    }
}
