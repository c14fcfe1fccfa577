/*
 * Drives the app through its main tabs and sub-tabs as a user would: typing into fields, checking
 * radio buttons, turning pickers, pushing segments and choosing from the CS popup. Each test then
 * reads back shown texts, result rows, alerts and started intents. start builds a fresh
 * MainActivity before each test. resetStaticState clears App.VIEW_STATE and the DbHelper singleton
 * afterwards, so static state cannot leak between tests. Every helper that changes the UI idles
 * the main looper, so posted updates and fragment commits finish before any assertion reads the
 * screen.
 */
package tw.com.fenrelio.zheno;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.com.fenrelio.zheno.provider.DbHelper;
import tw.com.fenrelio.zheno.ui.SegmentedButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job, driven from MainActivity as the app joins its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The activity for the current test, replaced by start before each test.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // setup takes the activity through create, start, resume and visible. The idle that
        // follows lets the first fragment commit run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void resetStaticState() throws Exception {
        // Static view state would otherwise bring one test's entries back in the next test's
        // screens.
        App.VIEW_STATE.clear();
        resetDb();
    }

    /** Closes and drops the DbHelper singleton, which would outlive this test's application. */
    static void resetDb() throws Exception {
        // The field is private and static, so it is reached by reflection and read and written
        // with a null target.
        Field db = DbHelper.class.getDeclaredField("mDb");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((DbHelper) db.get(null)).close();
        }
        // Cleared so the next test does not reuse this closed instance.
        db.set(null, null);
    }

    static void idle() {
        // Runs every task queued on the main looper, including fragment transactions and posted
        // callbacks.
        ShadowLooper.idleMainLooper();
    }

    TabLayout mainTabs() {
        // The main tab bar is taken as the second child of the content container's parent, so this
        // depends on that layout order.
        return (TabLayout) ((ViewGroup) activity.findViewById(R.id.content).getParent()).getChildAt(1);
    }

    /** Picks a main tab (0 Search, 1 Housing, 2 About), then a sub-tab of it, and returns that screen. */
    View open(int mainTab, int subTab) {
        mainTabs().getTabAt(mainTab).select();
        idle();
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // A negative subTab returns the main screen without touching its sub-tabs.
        if (subTab < 0) {
            return main.getView();
        }
        ((TabLayout) main.getView().findViewById(R.id.tabs)).getTabAt(subTab).select();
        idle();
        // Only main tab 0 is treated as Search, and any other tab looks in the housing container.
        // About must therefore be opened with -1.
        return shownSubScreen(mainTab == 0 ? R.id.search_content : R.id.housing_content).getView();
    }

    Fragment shownSubScreen(int container) {
        // Looks in the child fragment manager of the main screen now in R.id.content, not in the
        // activity's own manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().findFragmentById(container);
    }

    static void type(View screen, int field, String value) {
        EditText editText = (EditText) screen.findViewById(field);
        editText.setText(value);
        // Sending IME_ACTION_DONE runs the screen's editor-action handling, so validation and
        // results follow the entry as they would on a device.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /**
     * The button's direct parent must be its RadioGroup. Checking through the group fires the
     * group's listener.
     */
    static void check(View screen, int button) {
        ((RadioGroup) screen.findViewById(button).getParent()).check(button);
        idle();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows of a result list, each as its shown texts joined by '|'. */
    static List<String> rows(View screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is bound into a fresh holder of view type 0 rather than read from laid-out
            // views, so rows off screen are included too.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            int indicator = shadowOf(((ImageView) holder.itemView.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
            // The status icon is read by the resource it was created from. Any resource other than
            // the two named ones counts as close.
            StringBuilder row = new StringBuilder(indicator == R.drawable.indicator1 ? "exact|" : indicator == R.drawable.indicator2 ? "substitute|" : "close|");
            for (int id : new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6}) {
                TextView textView = (TextView) holder.itemView.findViewById(id);
                // Missing text views are skipped, so layouts with fewer fields give shorter rows.
                // Line breaks become spaces.
                if (textView != null) row.append(textView.getText().toString().replace("\n", " ")).append('|');
            }
            rows.add(row.toString());
        }
        return rows;
    }

    static NumberPicker picker(View screen, int id) {
        return (NumberPicker) screen.findViewById(id);
    }

    static void pick(View screen, int id, String label) {
        NumberPicker picker = picker(screen, id);
        int old = picker.getValue();
        for (int i = 0; i < picker.getDisplayedValues().length; i++) {
            // Labels are matched by prefix and the first match wins, so "2.40" finds a label such
            // as "2.40(±0.09)".
            if (picker.getDisplayedValues()[i].startsWith(label)) {
                picker.setValue(i);
                // setValue does not call the change listener, so the test calls it itself with the
                // old and new values.
                shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, i);
                idle();
                return;
            }
        }
        // Reaching here means no displayed label starts with the given text.
        throw new AssertionError(label + " is not among the picker's values");
    }

    /**
     * performClick runs the segment's own handler, which marks it pushed and then notifies the
     * screen.
     */
    static void push(View screen, int segmented, int index) {
        ((SegmentedButton) screen.findViewById(segmented)).getChildAt(index).performClick();
        idle();
    }

    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is no longer showing; otherwise
        // returns its message text.
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), android.R.id.message) : null;
    }

    Intent nextStartedActivity() {
        // Each call removes and returns the next intent started from the application, so
        // successive calls read successive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsSearchWithItsTabIconClicked() {
        TabLayout tabs = mainTabs();
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        // Icons are compared by their source resource: the selected tab uses its clicked image and
        // the others their normal drawable.
        assertEquals(R.mipmap.menu_search_click, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.tab_housing, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof tw.com.fenrelio.zheno.fragment.SearchFragment);

        open(1, -1);
        assertEquals(R.drawable.tab_search, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.mipmap.menu_o_ring_housing_click, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
    }

    @Test
    public void oRingTypeModeListsMatchesWithSubstitutesOrTheClosest() {
        View screen = open(0, 0);
        // A lone point is typed first, and the test goes on normally, so that entry must not stop
        // the screen.
        type(screen, R.id.id_value, ".");
        type(screen, R.id.id_value, "29.74");
        type(screen, R.id.cs_value, "3.53");
        List<String> rows = rows(screen);
        // Each row shows ID and CS, each followed by its tolerance, then the names. The exact
        // match comes before the substitutes.
        assertEquals("exact|29.74|0.30|3.53|0.10|AS568 217|Back-UP Ring 217|", rows.get(0));
        assertEquals("substitute|29.70|0.29|3.50|0.10|JIS B2401 P30||", rows.get(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.substitute_note).getVisibility());

        type(screen, R.id.id_value, "9.9");
        type(screen, R.id.cs_value, "2.0");
        rows = rows(screen);
        assertTrue(rows.toString(), rows.contains("substitute|10.00|0.19|2.00|0.08|Metric 10x2||"));

        // With no exact or substitute match, six closest rows are listed and the substitute note
        // is hidden.
        type(screen, R.id.id_value, "600");
        rows = rows(screen);
        assertEquals(6, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("close|"));
        assertEquals(View.GONE, screen.findViewById(R.id.substitute_note).getVisibility());

        check(screen, R.id.btn_unit_inch);
        type(screen, R.id.id_value, "1.171");
        type(screen, R.id.cs_value, "0.139");
        // In inch mode values are typed and shown to 3 decimals, and the same ring as for 29.74 by
        // 3.53 mm is found.
        assertEquals("exact|1.171|0.012|0.139|0.004|AS568 217|Back-UP Ring 217|", rows(screen).get(0));
    }

    @Test
    public void oRingScrollModeLinksStandardCsAndIdPickers() {
        View screen = open(0, 0);
        check(screen, R.id.btn_mode_scroll);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_scroll_mode).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.frame_type_mode).getVisibility());
        assertEquals("AS568", picker(screen, R.id.picker1).getDisplayedValues()[0]);
        assertEquals("1.02(\u00B10.08)", picker(screen, R.id.picker2).getDisplayedValues()[0]);
        assertEquals("Standard: AS568 001", text(screen, R.id.standard_label));

        pick(screen, R.id.picker1, "JIS B2401 P");
        // Changing the standard moves CS and the standard label to that standard's first size.
        assertEquals("1.90(\u00B10.08)", text(screen, R.id.cs_graphic_value));
        assertEquals("Standard: JIS B2401 P3", text(screen, R.id.standard_label));
        pick(screen, R.id.picker2, "2.40");
        pick(screen, R.id.picker3, "11.80");
        assertEquals("2.40(\u00B10.09)", text(screen, R.id.cs_graphic_value));
        assertEquals("11.80(\u00B10.19)", text(screen, R.id.id_graphic_value));
        assertEquals("Standard: JIS B2401 P12", text(screen, R.id.standard_label));

        check(screen, R.id.btn_unit_inch);
        pick(screen, R.id.picker2, "0.139");
        pick(screen, R.id.picker3, "0.984");
        // After switching to inch the pickers list inch labels, and picking CS and ID in inch
        // finds the matching standard.
        assertEquals("Standard: AS568 214", text(screen, R.id.standard_label));
    }

    @Test
    public void xRingTypeModeForNbrAndFkm() {
        View screen = open(0, 1);
        type(screen, R.id.w_value, ".");
        type(screen, R.id.id_value, "24.99");
        type(screen, R.id.w_value, "3.53");
        // This row has no back-up ring column, so it ends after the standard name.
        assertEquals("exact|24.99|0.25|3.53|0.10|X-Ring 214|", rows(screen).get(0));

        check(screen, R.id.option_fkm);
        // Switching the compound option keeps the same exact row for this size.
        assertEquals("exact|24.99|0.25|3.53|0.10|X-Ring 214|", rows(screen).get(0));

        // 25.1 has no exact match, so six close rows are listed and the 24.99 ring is among them.
        type(screen, R.id.id_value, "25.1");
        List<String> rows = rows(screen);
        assertEquals(6, rows.size());
        assertTrue(rows.toString(), rows.contains("close|24.99|0.25|3.53|0.10|X-Ring 214|"));
    }

    @Test
    public void xRingScrollModeLinksWIdAndStandardPickers() {
        View screen = open(0, 1);
        check(screen, R.id.btn_mode_scroll);
        assertEquals("1.78(\u00B10.08)", picker(screen, R.id.picker1).getDisplayedValues()[0]);
        pick(screen, R.id.picker1, "3.53");
        pick(screen, R.id.picker2, "24.99");
        assertEquals("3.53(\u00B10.10)", text(screen, R.id.w_graphic_value));
        assertEquals("24.99(\u00B10.25)", text(screen, R.id.id_graphic_value));
        assertEquals("X-Ring 214", picker(screen, R.id.picker3).getDisplayedValues()[0]);
    }

    @Test
    public void backUpRingTypeMode() {
        View screen = open(0, 2);
        type(screen, R.id.id_value, ".");
        type(screen, R.id.id_value, "24.99");
        type(screen, R.id.w_value, "2.82");
        // Back-up rows show every value with its tolerance, as ± here and as a +/- pair once the
        // other compound option is checked.
        assertEquals("exact|24.99 (\u00B10.25)|2.82 (\u00B10.1)|1.77 (\u00B10.1)|1.06 (\u00B10.1)|1.77 (\u00B10.1)|Back-Up Ring 214|", rows(screen).get(0));

        check(screen, R.id.option_fkm);
        assertTrue(rows(screen).get(0).startsWith("exact|24.99 (+0.25/-0.25)|"));
    }

    @Test
    public void backUpRingScrollModeLinksWIdAndTarPickers() {
        View screen = open(0, 2);
        check(screen, R.id.btn_mode_scroll);
        pick(screen, R.id.picker1, "2.82");
        pick(screen, R.id.picker2, "24.99");
        // Graphic labels put the tolerance on a second line, which rows() would join with a space.
        assertEquals("24.99\n(\u00B10.25)", text(screen, R.id.id_graphic_value));
        assertEquals("1.77\n(\u00B10.1)", picker(screen, R.id.picker3).getDisplayedValues()[0]);
        assertEquals("1.06\n(\u00B10.1)", picker(screen, R.id.picker4).getDisplayedValues()[0]);
        assertEquals("1.77\n(\u00B10.1)", picker(screen, R.id.picker5).getDisplayedValues()[0]);
        assertEquals("Standard: Back-Up Ring 214", text(screen, R.id.standard_label));

        check(screen, R.id.option_fkm);
        pick(screen, R.id.picker1, "2.82");
        pick(screen, R.id.picker2, "24.99");
        assertEquals("24.99\n(+0.25/-0.25)", text(screen, R.id.id_graphic_value));
    }

    /**
     * Joins the six housing table column values with '|', in column order.
     */
    static String table(View screen) {
        StringBuilder table = new StringBuilder();
        for (int id : new int[]{R.id.column1_value, R.id.column2_value, R.id.column3_value, R.id.column4_value, R.id.column5_value, R.id.column6_value}) {
            table.append(text(screen, id)).append('|');
        }
        return table.toString();
    }

    static void pickCs(View screen, String cs) {
        screen.findViewById(R.id.cs_selector).performClick();
        // The application's latest popup window is taken to be the CS selector's popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView();
        for (int i = 0; i < options.getCount(); i++) {
            // Each option is rendered through its adapter and compared by shown text, so cs must
            // be written with the current unit's decimals.
            if (((TextView) options.getAdapter().getView(i, null, options)).getText().toString().equals(cs)) {
                // A null view still fires the list's item listener. The test then expects the
                // popup to have closed.
                options.performItemClick(null, i, i);
                idle();
                assertFalse(popup.isShowing());
                return;
            }
        }
        throw new AssertionError(cs + " is not among the CS choices");
    }

    @Test
    public void pistonSealing() {
        View screen = open(1, 0);
        type(screen, R.id.bore_value, "50");
        assertEquals("Static sealing", text(screen, R.id.table_label));
        assertEquals("2.62", text(screen, R.id.cs_selector));
        // A bore of 50 gives static sealing with CS 2.62 by default. The graphic repeats the
        // table's third column.
        assertEquals("50.00(H8)|50.00(f7)|45.81|3.03|44.12|2.62|", table(screen));
        assertEquals("45.81", text(screen, R.id.column3_graphic_value));
        assertEquals("Standard: AS568 132", text(screen, R.id.standard_label));

        pickCs(screen, "3.53");
        assertEquals("50.00(H8)|50.00(f7)|44.35|4.08|44.04|3.53|", table(screen));
        assertEquals("Standard: AS568 224", text(screen, R.id.standard_label));

        type(screen, R.id.bore_value, "5");
        assertEquals("The bore must be from 8 to 700.", alert());
        // 5 is below the bore range and raises the alert. Switching unit still converts the
        // entered 5 mm, giving 0.197 inch.
        push(screen, R.id.unit_segmented, 1);
        assertEquals("0.197", text(screen, R.id.bore_value));
        push(screen, R.id.unit_segmented, 0);
        type(screen, R.id.bore_value, ".");
        assertEquals("The bore must be from 8 to 700.", alert());
        type(screen, R.id.bore_value, "11.2");
        // 11.2 is in range but no O-ring fits it, so the field is replaced by the nearest size
        // that fits.
        assertEquals("No O-ring fits this size; the nearest size that fits is 10.98 mm.", alert());
        assertEquals("10.98", text(screen, R.id.bore_value));

        // Pushing the second status segment switches to dynamic sealing and recomputes the table
        // for the corrected bore.
        push(screen, R.id.status_segmented, 1);
        assertEquals("Dynamic sealing", text(screen, R.id.table_label));
        assertEquals("10.98(H8)|10.98(f7)|7.81|1.84|7.65|1.78|", table(screen));
    }

    @Test
    public void rodSealing() {
        View screen = open(1, 1);
        type(screen, R.id.rod_value, "50");
        assertEquals("1.78", text(screen, R.id.cs_selector));
        assertEquals("50.00(H8)|50.00(f7)|52.85|2.06|50.52|1.78|", table(screen));
        assertEquals("Standard: AS568 033", text(screen, R.id.standard_label));

        type(screen, R.id.rod_value, "700");
        // Both a rod above 660 and a lone point raise the range alert.
        assertEquals("The rod must be from 7 to 660.", alert());
        type(screen, R.id.rod_value, ".");
        assertEquals("The rod must be from 7 to 660.", alert());
        type(screen, R.id.rod_value, "5");
        push(screen, R.id.unit_segmented, 1);
        assertEquals("0.197", text(screen, R.id.rod_value));
        push(screen, R.id.unit_segmented, 0);
        type(screen, R.id.rod_value, "7.5");
        // 7.5 is in range but no ring fits it, so the table is recomputed for 7.06 with CS 2.62.
        assertEquals("No O-ring fits this size; the nearest size that fits is 7.06 mm.", alert());
        assertEquals("7.06(H8)|7.06(f7)|11.25|3.03|6.02|2.62|", table(screen));
    }

    @Test
    public void faceSealing() {
        View screen = open(1, 2);
        type(screen, R.id.groove_id_value, "50");
        assertEquals("2.62", text(screen, R.id.cs_selector));
        assertEquals("50.00(h11)|56.46(H11)|1.97|3.23|52.07|2.62|", table(screen));
        assertEquals("Standard: AS568 137", text(screen, R.id.standard_label));

        type(screen, R.id.groove_id_value, "1");
        // Below the groove range the alert shows, yet a unit switch still converts the entry to
        // 0.039 inch.
        assertEquals("The groove ID must be from 2 to 650.", alert());
        push(screen, R.id.unit_segmented, 1);
        assertEquals("0.039", text(screen, R.id.groove_id_value));
        push(screen, R.id.unit_segmented, 0);
        type(screen, R.id.groove_id_value, ".");
        assertEquals("The groove ID must be from 2 to 650.", alert());
        type(screen, R.id.groove_id_value, "5");
        // 5 is in range but no ring fits it, so the table moves to 5.01 with CS 1.78.
        assertEquals("No O-ring fits this size; the nearest size that fits is 5.01 mm.", alert());
        assertEquals("5.01(h11)|9.40(H11)|1.34|2.19|6.07|1.78|", table(screen));
    }

    @Test
    public void unitSwitchConvertsEnteredAndShownValues() {
        View oRing = open(0, 0);
        type(oRing, R.id.id_value, "29.74");
        type(oRing, R.id.cs_value, "3.53");
        // Checking inch converts both typed fields, the unit labels and the rows. Checking mm
        // converts back to 29.74.
        check(oRing, R.id.btn_unit_inch);
        assertEquals("1.171", text(oRing, R.id.id_value));
        assertEquals("0.139", text(oRing, R.id.cs_value));
        assertEquals("inch", text(oRing, R.id.cs_unit));
        assertEquals("exact|1.171|0.012|0.139|0.004|AS568 217|Back-UP Ring 217|", rows(oRing).get(0));
        check(oRing, R.id.btn_unit_mm);
        assertEquals("29.74", text(oRing, R.id.id_value));

        View piston = open(1, 0);
        type(piston, R.id.bore_value, "50");
        push(piston, R.id.unit_segmented, 1);
        assertEquals("1.969", text(piston, R.id.bore_value));
        assertEquals("inch", text(piston, R.id.bore_unit));
        // The CS selector label converts too: 2.62 mm shows as 0.103 inch.
        assertEquals("0.103", text(piston, R.id.cs_selector));
        assertEquals("1.969(H8)|1.969(f7)|1.803|0.119|1.737|0.103|", table(piston));
    }

    @Test
    public void aboutShowsVersionAndStartsItsIntents() {
        View about = open(2, -1);
        // The version text is compared whole, including its line break.
        assertEquals("Version 1.0\nCopyright \u00A9 its authors. All rights reserved.", text(about, R.id.textView_version));

        about.findViewById(R.id.button_homepage).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/", intent.getDataString());

        about.findViewById(R.id.button_mail).performClick();
        intent = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("service@example.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With no matching mail activity installed, the send intent stays implicit. Once a known
        // compose activity is registered for SEND, the button targets it by component.
        assertNull(intent.getComponent());
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gmail, send);
        about.findViewById(R.id.button_mail).performClick();
        assertEquals("com.google.android.gm.ComposeActivityGmail", nextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.button_share).performClick();
        intent = nextStartedActivity();
        // Share wraps the send intent in a chooser, and its text is read from the inner intent.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("https://www.example.com/", ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.button_design).performClick();
        intent = nextStartedActivity();
        assertEquals(DesignRemindingActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent builds the design screen, whose first content child must be an image
        // of the design drawable.
        DesignRemindingActivity design = Robolectric.buildActivity(DesignRemindingActivity.class, intent).setup().get();
        ImageView picture = (ImageView) ((ViewGroup) design.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.design_reminding, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void screensKeepTheirEntriesAcrossTabSwitches() {
        View oRing = open(0, 0);
        check(oRing, R.id.btn_unit_inch);
        type(oRing, R.id.id_value, "1.171");
        type(oRing, R.id.cs_value, "0.139");
        // Switching to Housing, picking its rod sub-tab, then returning to Search shows that the
        // O-ring entries and unit survive.
        open(1, 1);
        open(0, -1);
        oRing = shownSubScreen(R.id.search_content).getView();
        assertEquals("1.171", text(oRing, R.id.id_value));
        assertEquals("inch", text(oRing, R.id.id_unit));
        assertEquals("exact|1.171|0.012|0.139|0.004|AS568 217|Back-UP Ring 217|", rows(oRing).get(0));

        View housing = open(1, -1);
        // Housing reopens on the rod sub-tab chosen earlier, not on its first tab.
        assertEquals(1, ((TabLayout) housing.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(shownSubScreen(R.id.housing_content) instanceof tw.com.fenrelio.zheno.fragment.RodSealingFragment);
    }
}
