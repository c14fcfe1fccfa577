package tw.com.fenrelio.zheno.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more than the given number of digits after the point.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int mDigitsAfterPoint;

    public DecimalDigitsInputFilter(int digitsAfterPoint) {
        mDigitsAfterPoint = digitsAfterPoint;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the whole text as it would read after the edit: the part before the change, the
        // inserted part, then the rest.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        // Returning "" drops the edit and null keeps it. With 2 digits, typing 1 after "3.53"
        // would give "3.531" and is refused.
        return point >= 0 && result.length() - point - 1 > mDigitsAfterPoint ? "" : null;
    }
}
