/*
 * Robolectric tests for the crash screen driven by the CustomActivityOnCrash library. Each test
 * installs the handler with a chosen config, crashes the main looper and opens the resulting
 * DefaultErrorActivity from the captured intent. The tests then check the restart or close button,
 * the details dialog with its copy action, or the hidden details button. A shadow keeps the
 * library's process kill from ending the test JVM.
 */
package com.common.crash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import com.module.user_module.xt_login.XT_LoginActivity;
import com.zc.hbzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * instrumentedPackages lets the shadow replace a static method of the library class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cat.ereza.customactivityoncrash", shadows = DefaultErrorActivityTest.ShadowCaoc.class)
public class DefaultErrorActivityTest {

    /** The library ends the process with System.exit, which would end the test JVM: only the kill is kept. */
    @Implements(CustomActivityOnCrash.class)
    public static class ShadowCaoc {
        @Implementation
        protected static void killCurrentProcess() {
            // ShadowProcess records this kill, and the tests read it back with wasKilled.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Intent that started the error screen, kept so the details test can compare the stack trace
     * it carries.
     */
    private Intent errorIntent;

    /** Installs the handler as the app start does, lets an exception escape the main looper and opens the screen it starts. */
    private DefaultErrorActivity crash(boolean restart, boolean details) {
        Application app = RuntimeEnvironment.getApplication();
        // the default handler is JVM-wide: drop one left by an earlier test so install takes this application
        Thread.setDefaultUncaughtExceptionHandler(null);
        // restartActivity makes XT_LoginActivity the screen that the restart button opens.
        CaocConfig.Builder.create().showRestartButton(restart).showErrorDetails(details)
                .errorActivity(DefaultErrorActivity.class).restartActivity(XT_LoginActivity.class).apply();
        CustomActivityOnCrash.install(app);
        // Posting the throw makes it escape while the looper runs, as a crash on the main thread
        // would.
        new Handler(getMainLooper()).post(() -> {
            throw new IllegalStateException("boom");
        });
        // Robolectric rethrows from idle instead of handing the exception to the thread's handler,
        // so the catch passes it to the installed default handler by hand.
        try {
            shadowOf(getMainLooper()).idle();
        } catch (IllegalStateException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(getMainLooper().getThread(), e);
        }
        // The handler starts the error screen through the application, so its intent is read from
        // the application's shadow.
        errorIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultErrorActivity.class.getName(), errorIntent.getComponent().getClassName());
        assertTrue(CustomActivityOnCrash.getStackTraceFromIntent(errorIntent).contains("boom"));
        // The crash handler has already killed the process once; clearing that record makes the
        // later wasKilled checks reflect only the button press.
        ShadowProcess.clearKilledProcesses();
        // setup runs create, start and resume, so the views exist before the test looks them up.
        return Robolectric.buildActivity(DefaultErrorActivity.class, errorIntent).setup().get();
    }

    @Test
    public void restartStartsLauncher() {
        DefaultErrorActivity activity = crash(true, true);
        Button restart = activity.findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        // This label is expected when showRestartButton is true; with it false the same button
        // closes instead.
        assertEquals("重新启动", restart.getText().toString());
        restart.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XT_LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The press also ends the process, seen through the shadowed kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutRestartButtonCloses() {
        DefaultErrorActivity activity = crash(false, true);
        Button close = activity.findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        close.performClick();
        // Unlike the restart case, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    @Config(qualifiers = "xhdpi") // the text size only tells px from sp when density is not 1
    public void detailsDialogShowsAndCopiesError() {
        DefaultErrorActivity activity = crash(true, true);
        activity.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        String trace = CustomActivityOnCrash.getStackTraceFromIntent(errorIntent);
        // The dialog text must contain the whole trace stored in the intent and begin with the
        // build line.
        assertTrue(message.getText().toString().contains(trace));
        assertTrue(message.getText().toString().startsWith("Build version: 1.0"));
        // getDimension returns pixels, so this checks that the dialog applies the dimension as a
        // pixel size.
        assertEquals(activity.getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size),
                message.getTextSize(), 0.01f);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs pending main-thread work before the clipboard and the toast are read.
        shadowOf(getMainLooper()).idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(trace));
        assertEquals("复制日志", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutDetailsButtonIsGone() {
        DefaultErrorActivity activity = crash(true, false);
        // With showErrorDetails false the button is hidden with GONE, not merely disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).getVisibility());
    }
}
