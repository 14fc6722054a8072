/*
 * Builds the crash screen opened by CustomActivityOnCrash. onCreate reads the CaocConfig carried
 * by the launching intent and uses it to decide what the restart button does, whether the
 * more-info button is shown, and which image appears. The error details are read from that same
 * intent both for the details dialog and in copyErrorToClipboard, so the dialog text and the
 * copied text match.
 */
package com.common.crash;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import com.zc.hbzy.R;

/**
 * @description: 异常统一
 */
public final class DefaultErrorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the AppCompat attributes of the current theme; the TypedArray has to be recycled
        // once the check is done.
        TypedArray a = obtainStyledAttributes(R.styleable.AppCompatTheme);
        // If the current theme lacks windowActionBar, an AppCompat light theme is applied before
        // the layout is inflated.
        if (!a.hasValue(R.styleable.AppCompatTheme_android_windowActionBar)) {
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        }
        a.recycle();

        setContentView(R.layout.activity_error);

        Button restartButton = findViewById(R.id.customactivityoncrash_error_activity_restart_button);

        // Every decision below depends on this config, which travels in the intent that started
        // the activity.
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Restart needs both the flag and a target activity class. If either is missing, the same
        // button closes the application instead and keeps the text the layout gives it.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText("重新启动");
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { CustomActivityOnCrash.restartApplication(DefaultErrorActivity.this, config); }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { CustomActivityOnCrash.closeApplication(DefaultErrorActivity.this, config); }
            });
        }

        Button moreInfoButton = findViewById(R.id.customactivityoncrash_error_activity_more_info_button);

        if (config.isShowErrorDetails()) {
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is the full error report rebuilt from the intent each time the
                    // button is tapped; the positive button only closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(DefaultErrorActivity.this)
                            .setTitle("错误详情")
                            .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(DefaultErrorActivity.this, getIntent()))
                            .setPositiveButton("关闭", null)
                            .setNeutralButton("复制日志", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    copyErrorToClipboard();
                                    Toast.makeText(DefaultErrorActivity.this,"复制日志",Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show();
                    // The message view only exists after show() has built the dialog, so this
                    // lookup has to come after show(). getDimension already returns pixels, hence
                    // COMPLEX_UNIT_PX.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
                }
            });
        } else {
            // With details disabled the button is removed, and GONE also frees its space in the
            // layout.
            moreInfoButton.setVisibility(View.GONE);
        }

        Integer defaultErrorActivityDrawableId = config.getErrorDrawable();
        ImageView errorImageView = findViewById(R.id.customactivityoncrash_error_activity_image);
        // A null drawable id leaves whatever image the layout defines.
        if (defaultErrorActivityDrawableId != null) {
            errorImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), defaultErrorActivityDrawableId, getTheme()));

        }


    }

    /**
     * Copies the error details into the clipboard.
     */
    private void copyErrorToClipboard() {
        // The report is read from the intent again rather than from the dialog, so copying depends
        // on no view state.
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(DefaultErrorActivity.this, getIntent());

        // Get the ClipboardManager
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Set the clipboard's primary clip.
        ClipData clip = ClipData.newPlainText("错误信息", errorInformation);
        clipboard.setPrimaryClip(clip);
    }
}
