/*
 * Works as a Robolectric test. The class-level setup fixes the server property before anything
 * launches. The single test then resolves the package's launch intent to an Activity class, drives
 * that class through its setup lifecycle and lets queued main-looper work run. The decor view is
 * then drawn into a PNG and walked depth first by print, which writes each visible text view's
 * text, or its hint when the text is empty.
 */
package com.zc.hbzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import campus.CampusServer;

/**
 * 启动器，不在常规测试中运行：mvn test -Dtest=AppStarter
 * 在本机起校园服务器替身，把服务器设置 hbzy.server 指向它，以应用自己的 Application 启动桌面入口界面，
 * 留下截图 target/screen.png 并打印界面文字。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStarter {

    @BeforeClass
    public static void server() throws Exception {
        // Port 0 lets the server take any free loopback port, and url() reads back the port
        // actually bound.
        System.setProperty("hbzy.server", new CampusServer(0).url());
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launch entry. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The pause gives work off the main thread time to post back. idle() then runs everything
        // queued on the main looper, so the drawn screen includes it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // The size comes from the laid-out decor view under the w360dp-h640dp qualifier. A zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getApplicationInfo().className + " -> " + screen.getClass().getName());
        print(root);
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The null check is for the hint, since getText on a TextView does not return null.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
