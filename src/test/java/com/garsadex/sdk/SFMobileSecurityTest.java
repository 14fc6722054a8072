/*
 * Checks that primary auth on the SFMobileSecuritySDK singleton reports to that instance's own
 * listener and status, while SFMobileSecurity's status stays as it was. The listener records each
 * callback in order. A first call with "token=null" gives a failure of type AUTH_TYPE_PRIMARY and
 * a second with "token=abc" a success, so after idling the list reads "[AUTH_TYPE_PRIMARY, ok]"
 * and the status is AUTH_OK.
 */
package com.garsadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SFMobileSecurityTest {

    @Test
    public void primaryAuthReachesListenerPerInstance() {
        final List<String> seen = new ArrayList<>();
        SFMobileSecuritySDK sdk = SFMobileSecuritySDK.getInstance();
        sdk.setAuthResultListener(new SFAuthResultListener() {
            @Override
            public void onAuthSuccess(SFBaseMessage message) {
                seen.add("ok");
            }

            @Override
            public void onAuthFailed(SFAuthType type, SFBaseMessage message) {
                seen.add(type.name());
            }

            @Override
            public void onAuthProgress(SFAuthType type, SFBaseMessage message) {
                seen.add("next " + type.name());
            }
        });
        // The other singleton's status is captured before any auth, so the later assertEquals
        // proves the SDK's auth did not change it.
        SFAuthStatus other = SFMobileSecurity.getInstance().getAuthStatus();

        sdk.startPrimaryAuth("webvpn.example", "/auth/custom_token", "token=null");
        sdk.startPrimaryAuth("webvpn.example", "/auth/custom_token", "token=abc");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[AUTH_TYPE_PRIMARY, ok]", seen.toString());
        assertEquals(SFAuthStatus.AUTH_OK, sdk.getAuthStatus());
        assertEquals(other, SFMobileSecurity.getInstance().getAuthStatus());
        sdk.logout();
    }
}
