/*
 * Attached only to EditText views; on touch it shows the cursor and clears a placeholder-zero
 * value, returning false so normal touch handling continues.
 */
package tw.com.fenrelio.zheno.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EditText et = (EditText) v;
        et.setCursorVisible(true);

        String text = et.getText().toString();
        // Matches the whole text when it is empty, ".", or zeros with an optional dot and trailing
        // zeros, e.g. "0", "00.0".
        Pattern pattern = Pattern.compile("[0]*+((\\.[0]*)?)||(\\.)?");
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            et.getText().clear();
        }
        return false;
    }
}
