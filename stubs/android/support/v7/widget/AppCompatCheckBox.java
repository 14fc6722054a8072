// Stand-in for the Android support library's AppCompatCheckBox (not served by Maven Central): a platform CheckBox.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AppCompatCheckBox extends CheckBox {

    /**
     * Only this constructor exists; the library class also has (Context) and (Context,
     * AttributeSet, int).
     */
    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSupportButtonTintList(ColorStateList tint) {
        setButtonTintList(tint);
    }
}
