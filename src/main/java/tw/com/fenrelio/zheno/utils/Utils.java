/*
 * Stateless static helpers that the screens share. They cover fragment swapping, half-up rounding
 * to numbers or to locale-independent strings, colour lookup, hiding the keyboard, touch handling
 * for nested lists, order-keeping de-duplication and recolouring a picker's divider. Because they
 * keep no state, they can be called in any order.
 */
package tw.com.fenrelio.zheno.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class Utils {

    public static void replaceFragment(Activity activity, int containerId, Fragment fragment, String tag) {
        // The cast needs a FragmentActivity; any other Activity throws ClassCastException.
        replaceChildFragment(((FragmentActivity) activity).getSupportFragmentManager(), containerId, fragment, tag);
    }

    public static void replaceChildFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag) {
        // commit runs asynchronously, so the new fragment can only be found after the main looper
        // runs. Committing after the activity has saved its state throws.
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    /**
     * Rounds half up at the given number of decimals, from the value's shortest decimal form, so
     * 2.675 gives 2.68.
     */
    public static double getRoundedValue(int scale, double value) {
        // BigDecimal.valueOf goes through Double.toString, so rounding starts from the shortest
        // decimal form. The conversion back to double can be inexact again.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Exactly scale decimals with a '.', whatever the locale, so the labels parse back with
     * Double.valueOf.
     */
    public static String getRoundedString(int scale, double value) {
        // toPlainString never uses exponent notation and keeps trailing zeros, so 50 at scale 2
        // gives 50.00.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static int getColorFromResource(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the list's own touch gestures when it sits inside a scrolling parent.
     */
    public static void disallowInterceptTouchEvent(RecyclerView recyclerView) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch asks the parent to stop intercepting. Returning false leaves the
                // event to the list's own handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Keeps the first of equal items, in order.
     */
    public static <T> List<T> removeDuplicates(List<T> list) {
        // Equality comes from equals and hashCode of T, and a null element is kept once.
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    public static void setNumberPickerDividerColor(NumberPicker picker, int color) {
        try {
            // Reads a private platform field by name. If that field is missing or cannot be set,
            // the stack trace is printed and the picker keeps its current divider.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
            // Redraws so the new divider shows at once.
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
