package tw.com.fenrelio.zheno.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * A picker whose text is 14sp. The size is set on its text field as the field is added, before
 * the picker sizes its wheel from it.
 */
public class NumberPicker14 extends android.widget.NumberPicker {

    public NumberPicker14(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every child passes through here, including the ones the platform picker adds to itself.
        // Only its EditText gets the 14sp size.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }
}
