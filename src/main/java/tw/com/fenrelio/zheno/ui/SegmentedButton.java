/*
 * A horizontal strip of equal-width buttons built from labels. A click marks its segment as pushed
 * by restyling every child, then reports the segment's index to one listener. Callers call
 * clearButtons and then addButtons to rebuild the strip. setPushedButtonIndex shows a choice
 * without firing the listener.
 */
package tw.com.fenrelio.zheno.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import tw.com.fenrelio.zheno.R;
import tw.com.fenrelio.zheno.utils.Utils;

/**
 * A row of segments of which one is pushed; the pushed one is drawn in the accent colour.
 */
public class SegmentedButton extends LinearLayout {

    public interface OnClickListenerSegmentedButton {
        void onClick(int index);
    }

    private OnClickListenerSegmentedButton mListener;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void clearButtons() {
        removeAllViews();
    }

    public void addButtons(String... labels) {
        for (String label : labels) {
            // The index is read before addView, so the first label gets 0. After clearButtons the
            // count restarts at 0, while appending without clearing continues from the current
            // count.
            final int index = getChildCount();
            Button button = new Button(getContext());
            button.setText(label);
            button.setAllCaps(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The segment is restyled before the listener is told, so the listener already
                    // sees the new segment drawn as pushed.
                    setPushedButtonIndex(index);
                    if (mListener != null) {
                        mListener.onClick(index);
                    }
                }
            });
            // A width of 0 with weight 1 shares the row's width equally among all segments.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Shows the segment as pushed without calling the listener.
     */
    public void setPushedButtonIndex(int index) {
        // The cast relies on every child being a Button, which holds while children come only from
        // addButtons. An index outside the range leaves every segment unpushed.
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            button.setBackgroundResource(i == index ? R.drawable.accent : R.drawable.white);
            button.setTextColor(Utils.getColorFromResource(getContext(), i == index ? android.R.color.white : R.color.accent));
        }
    }

    /**
     * This overload takes the segment listener and does not replace View's own click listener.
     */
    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        mListener = listener;
    }
}
