/*
 * Holds app-wide constants: a log tag, an inch-to-millimetre factor and the tab tag strings, plus
 * a static, mutable map of saved Bundles keyed by string that lives as long as the process.
 */
package tw.com.fenrelio.zheno;

import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    public static final String TAG = "ORingMaster";

    /**
     * Multiply a length in inches by this to get millimetres, e.g. 2 in × 25.4 = 50.8 mm.
     */
    public static final Double INCH_TO_MM_FACTOR = 25.4;

    public static Map<String, Bundle> VIEW_STATE = new HashMap<>();

    public static final String ORING_TAB_TAG = "ORING";

    public static final String BACKUP_RING_TAB_TAG = "BACKUP_RING";
    public static final String XRING_TAB_TAG = "XRING";

    public static final String PISTON_SEALING_TAB_TAG = "PISTON_SEALING";
    public static final String FACE_SEALING_TAB_TAG = "FACE_SEALING";

    public static final String ROD_SEALING_TAB_TAG = "ROD_SEALING";
    public static final String HOUSING_TAB_TAG = "HOUSING";
    public static final String SEARCH_TAB_TAG = "SEARCH";


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
