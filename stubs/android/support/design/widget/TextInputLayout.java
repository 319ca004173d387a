// Stand-in for the design library's TextInputLayout, which Maven Central doesn't serve:
// a LinearLayout inflated from XML around one EditText.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        return (EditText) getChildAt(0);
    }
}
