package tw.com.fenrelio.zheno.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Back-Up Ring screen's picker, from its layout.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Only the two-argument constructor exists, the one layout inflation calls.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
