package tw.com.fenrelio.zheno.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper handler that holds its activity only weakly, and drops what is posted once that
 * activity is gone.
 */
public class WeakReferenceHandler extends Handler {

    private final WeakReference<Activity> mActivity;

    public WeakReferenceHandler(Activity activity) {
        super(Looper.getMainLooper());
        // Held weakly, so a message still queued does not keep a closed activity in memory.
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void dispatchMessage(Message msg) {
        Activity activity = mActivity.get();
        // Checked at each dispatch, so messages sent while the activity was alive are also dropped
        // once it finishes.
        if (activity != null && !activity.isFinishing()) {
            super.dispatchMessage(msg);
        }
    }
}
