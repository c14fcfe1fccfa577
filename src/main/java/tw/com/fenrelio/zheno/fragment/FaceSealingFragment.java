/*
 * Calculates face-seal groove dimensions for a groove inner diameter typed in millimetres or
 * inches, and picks a catalogue O-ring that fits it. Input from the editor goes through
 * onValueUpdated, which converts it to millimetres, checks its range and picks a default
 * cross-section through initCS. updateCS then drives calculate, which asks Face for the groove
 * sizes and findValidORing for a ring from the host activity's getDb(), and fills the graphic,
 * standard label and table in the active unit. When no ring fits, calculate searches nearby groove
 * IDs and restarts the display with the closest one. Switching units reconverts from the raw typed
 * value, and saveState and restoreState keep that raw value, its unit and the chosen cross-section
 * in App.VIEW_STATE.
 */
package tw.com.fenrelio.zheno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.fenrelio.zheno.App;
import tw.com.fenrelio.zheno.MainActivity;
import tw.com.fenrelio.zheno.R;
import tw.com.fenrelio.zheno.model.CS;
import tw.com.fenrelio.zheno.model.Face;
import tw.com.fenrelio.zheno.model.ORing;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.ui.PopupWindowHelper;
import tw.com.fenrelio.zheno.ui.SegmentedButton;
import tw.com.fenrelio.zheno.ui.SelectorAdapter;
import tw.com.fenrelio.zheno.utils.DecimalDigitsInputFilter;
import tw.com.fenrelio.zheno.utils.EditTextOnTouchListener;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;

public class FaceSealingFragment extends BaseFragment {

    /**
     * Keys of the Bundle stored under App.FACE_SEALING_TAB_TAG; saveState and restoreState must
     * use the same three, and restoreState ignores the bundle unless all three are present.
     */
    private static final String UNIT = "unit";
    private static final String GROOVE_ID = "groove_id";
    private static final String SELECTED_CS = "cs";

    public static FaceSealingFragment newInstance() {
        return new FaceSealingFragment();
    }

    private View mRootView;
    private TextView mCsSelector;
    private SegmentedButton mUnitSegmentedButton;
    private EditText mGrooveIdValueEditText;

    /**
     * Unit used for display and input; it starts as MM to match pushed button index 0 set in
     * onViewCreated.
     */
    private Unit mActiveUnit = Unit.MM;

    /**
     * always in millimeter
     */
    private double mGrooveID;
    /**
     * Selected cross-section in millimetres; 0 means none, which updateCS shows as empty text.
     */
    private double mCS;

    /**
     * Groove ID exactly as last entered or found, in mRawDataUnit, so unit switches convert from
     * this value instead of from the rounded display; mRawDataUnit stays null until a value is
     * committed, found or restored.
     */
    private double mGrooveIDRawData;
    private Unit mRawDataUnit;

    /**
     * Only one alert and one popup are kept at a time; each is dismissed before a new one replaces
     * it.
     */
    private MessageDialogFragment mMessageDialogFragment;
    private PopupWindow mPopupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_sealing, container, false);
    }

    /**
     * Binds the views and sets up the unit buttons and the input filter; mRootView is kept because
     * the update methods look up their labels through it on each call.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mRootView = v;

        mUnitSegmentedButton = (SegmentedButton) v.findViewById(R.id.unit_segmented);
        mUnitSegmentedButton.clearButtons();
        mUnitSegmentedButton.addButtons(getString(R.string.mm), getString(R.string.inch));
        mUnitSegmentedButton.setPushedButtonIndex(0);

        mGrooveIdValueEditText = (EditText) v.findViewById(R.id.groove_id_value);
        mGrooveIdValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        // Limits typed decimals to getScale(), two for the initial millimetres; updateUnit
        // installs a new filter whenever the unit changes.
        mGrooveIdValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});

        mCsSelector = (TextView) v.findViewById(R.id.cs_selector);
    }

    /**
     * Listeners are attached here, after onViewCreated has bound every view they use.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mUnitSegmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                // Index 0 is the first button added (mm); any other index means inch.
                mActiveUnit = (index == 0) ? Unit.MM : Unit.INCH;
                updateUnit();
            }
        });

        mGrooveIdValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch clears the field so a new value is typed from scratch; returning false
                // lets the EditText still take focus and handle the touch.
                mGrooveIdValueEditText.setText("");
                return false;
            }
        });
        mGrooveIdValueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    Utils.hideSoftInput(getActivity(), v);
                }
            }
        });
        mGrooveIdValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The cursor is hidden on every editor action, but only Done with an attached
                // activity commits the value, and only that case returns true to consume the
                // action.
                v.setCursorVisible(false);
                if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() != null) {
                    Utils.hideSoftInput(getActivity(), v);
                    onValueUpdated();
                    handled = true;
                }
                return handled;
            }
        });

        mCsSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCSOptionsDialog(v);
            }
        });
    }

    /**
     * Commits the typed groove ID: empty text or a lone "." counts as 0, the value and its unit
     * become the raw data, and mGrooveID is converted to millimetres before any check. An
     * out-of-range value turns the text red and opens an alert with the limits in the active unit,
     * but processing goes on, so initCS and updateCS still run.
     */
    void onValueUpdated() {
        String grooveIDInput = mGrooveIdValueEditText.getText().toString();
        mGrooveID = !TextUtils.isEmpty(grooveIDInput) && !".".equals(grooveIDInput) ? Double.valueOf(grooveIDInput) : 0.;

        mGrooveIDRawData = mGrooveID;
        mRawDataUnit = mActiveUnit;
        if (Unit.INCH == mActiveUnit) mGrooveID = mGrooveID * App.INCH_TO_MM_FACTOR;

        LOG.i("grooveId: " + mGrooveID);

        mGrooveIdValueEditText.setTextColor(Face.isGrooveIdOnRange(mGrooveID) ? Utils.getColorFromResource(getActivity(), android.R.color.black) : Utils.getColorFromResource(getActivity(),R.color.error_red));
        if (!Face.isGrooveIdOnRange(mGrooveID)) {
            // valid groove ID range in mm: 2 .. 650
            String min, max;
            // Limits are shown as whole numbers in mm, or divided by App.INCH_TO_MM_FACTOR and
            // rounded to three decimals in inch.
            if (Unit.MM == mActiveUnit) {
                min = String.valueOf(Double.valueOf(Face.GROOVE_ID_MIN).intValue());
                max = String.valueOf(Double.valueOf(Face.GROOVE_ID_MAX).intValue());
            } else {
                min = Utils.getRoundedString(getScale(), Face.GROOVE_ID_MIN / App.INCH_TO_MM_FACTOR);
                max = Utils.getRoundedString(getScale(), Face.GROOVE_ID_MAX / App.INCH_TO_MM_FACTOR);
            }

            if (mMessageDialogFragment != null) {
                mMessageDialogFragment.dismiss();
            }
            String alert = String.format(getString(R.string.alert_face_groove_id_range_error), min, max);
            mMessageDialogFragment = MessageDialogFragment.newInstance(getString(R.string.alert_value_out_of_range), alert);
            mMessageDialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }

        // initCS resets the cross-section to the first one that has a fitting O-ring at the new
        // groove ID, then updateCS redraws everything from it.
        initCS(mGrooveID);

        updateCS();
    }

    void updateGrooveIDText(double grooveID) {
        LOG.i("updateGrooveIDText: " + grooveID);

        // Writes the plain double as text; this does not run onValueUpdated, which only the Done
        // action triggers.
        mGrooveIdValueEditText.setText(String.valueOf(grooveID));
    }

    void updateGrooveIDUnitLabel(Unit unit) {
        LOG.d("updateGrooveIDUnitLabel: " + unit);

        TextView grooveIDUnitLabelTextView = (TextView) mRootView.findViewById(R.id.groove_id_unit);
        grooveIDUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    void updateStandardLabel(ORing oRing) {
        LOG.d("updateStandardLabel: " + oRing);

        // With no ring the label shows only the standard_label prefix.
        String labelText = (oRing != null) ? oRing.getNormalizedStandard(getActivity()) : "";
        labelText = getActivity().getResources().getString(R.string.standard_label) + labelText;
        TextView standardLabelTextView = (TextView) mRootView.findViewById(R.id.standard_label);
        standardLabelTextView.setText(labelText);
    }

    /**
     * Returns, in Face.getCS order, the cross-section values in mm for which findValidORing finds
     * a ring at this groove ID; each candidate costs one database fetch, and an empty list means
     * nothing can be offered.
     */
    List<Double> getAvailableCSOptions(double grooveID) {
        LOG.d("getAvailableCSOptions grooveID: " + grooveID);

        List<Double> availables = new ArrayList<>();
        List<CS> csList = Face.getCS(grooveID);
        for (CS cs : csList) {
            LOG.i("cs : " + cs);
            ORing oRing = findValidORing(grooveID, cs.value());
            if (oRing != null) availables.add(cs.value());
        }

        return availables;
    }

    /**
     * Resets mCS to the first available option, or 0 when there is none, and enables the selector
     * only when there is a choice.
     */
    void initCS(double grooveID) {
        LOG.d("initCS - grooveID: " + grooveID);

        List<Double> options = getAvailableCSOptions(grooveID);

        double cs = 0.;
        if (options.size() > 0) cs = options.get(0);

        mCS = cs;

        mCsSelector.setEnabled(options.size() > 0);
    }

    /**
     * Like initCS but keeps the current mCS, for callers that have already set it: restoreState
     * and the closest-match search in calculate.
     */
    void initCSSelector(double grooveID) {
        LOG.d("initCS - grooveID: " + grooveID);
        mCsSelector.setEnabled(getAvailableCSOptions(grooveID).size() > 0);
    }

    /**
     * Options are recomputed from the current mm groove ID and the adapter gets the same list, so
     * the clicked position indexes options directly. Nothing opens with no options or a detached
     * fragment.
     */
    void showCSOptionsDialog(final View v) {

        final List<Double> options = getAvailableCSOptions(mGrooveID);
        if (options.size() == 0 || getActivity() == null) return;

        SelectorAdapter adapter = new SelectorAdapter(getActivity(), mActiveUnit);
        adapter.addAll(options);

        if (mPopupWindow != null) mPopupWindow.dismiss();

        mPopupWindow = PopupWindowHelper.show(getActivity(), v, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCS = options.get(position);
                updateCS();
            }
        });
    }

    /**
     * Shows the groove ID in the new unit: a raw value entered in the other unit is converted,
     * otherwise shown as is, then rounded to the new scale. mGrooveID is left alone since it is
     * already in mm. Example: raw 10 in MM switched to INCH shows 10 / App.INCH_TO_MM_FACTOR at
     * three decimals.
     */
    void updateUnit() {
        LOG.d("updateUnit()");

        mGrooveIdValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});

        double value = mGrooveIDRawData;
        if (mRawDataUnit != mActiveUnit) {
            value = (Unit.INCH == mActiveUnit) ? mGrooveIDRawData / App.INCH_TO_MM_FACTOR : mGrooveIDRawData * App.INCH_TO_MM_FACTOR;
        }
        updateGrooveIDText(Utils.getRoundedValue(getScale(), value));
        updateGrooveIDUnitLabel(mActiveUnit);
        updateCS();
    }

    void updateCS() {
        LOG.d("updateCS()");

        double newCS = mCS;
        // mCS is held in mm, so only the displayed copy is converted; calculate still gets the mm
        // value.
        if (Unit.INCH == mActiveUnit) newCS = newCS / App.INCH_TO_MM_FACTOR;
        mCsSelector.setText(newCS == 0 ? "" : Utils.getRoundedString(getScale(), newCS));

        calculate(mActiveUnit, mGrooveID, mCS);
    }

    /**
     * Decimal places for display and input: 3 for inch, 2 for mm.
     */
    int getScale() {
        return (Unit.INCH == mActiveUnit) ? 3 : 2;
    }

    /**
     * Picks the O-ring for a groove ID and cross-section, both in mm. Rings come from the host's
     * getDb(), so the activity must be a MainActivity; a value CS.from turns into null fetches no
     * rings and returns null. check is the ring's outer diameter, ID plus twice CS, and only rings
     * with check above groovePhi are rated, by (check - groovePhi) / check.
     */
    ORing findValidORing(double grooveID, double cs) {

        CS csType = CS.from(cs);
        double groovePhi = Face.getGroovePhi(grooveID, csType);

        List<ORing> orings = new ArrayList<>();
        if (csType != null) orings.addAll(((MainActivity) getActivity()).getDb().fetchORingsByCS(csType));

        LOG.i("found ORing size : " + orings.size());

        List<Double> conditions = new ArrayList<>();
        // Keyed by ratio, so two rings with exactly the same ratio keep only the later one.
        Map<Double, ORing> conditionMaps = new HashMap<>();

        ORing matchedORing = null;

        for (ORing oring : orings) {
            double check = (oring.getId_mm() + oring.getCs_mm() * 2);
            // Example: ID 95 and CS 3 give check 101; with groovePhi 100 the ratio is 1/101, about
            // 0.0099. A ring with check at or below groovePhi gets -1 and is dropped.
            double ratio = (check > groovePhi) ? (check - groovePhi) / check : -1.;
            // The ratio here is always positive; only values below Face.CONDITION_LIMIT qualify.
            if (ratio > -1 && ratio < Face.CONDITION_LIMIT) {
                conditions.add(ratio);
                conditionMaps.put(ratio, oring);
            }
        }

        if (conditions.size() > 0) {
            // Sorting ascending then reversing puts the largest qualifying ratio first, so the
            // chosen ring has the greatest excess over groovePhi that is still under the limit.
            Collections.sort(conditions);
            Collections.reverse(conditions);

            LOG.i("matched ORing : " + conditionMaps.get(conditions.get(0)));
            matchedORing = conditionMaps.get(conditions.get(0));
        } else {
            LOG.i("no matched ORing");
        }

        return matchedORing;
    }

    /**
     * Takes grooveID and cs in mm, derives groove OD, depth and width through Face, then converts
     * those to inch only for display; unit sets the output unit, while section and groovePhi are
     * only logged.
     */
    void calculate(Unit unit, double grooveID, double cs) {

        LOG.d("calculate unit: " + unit + ", grooveID: " + grooveID + ", cs: " + cs);

        CS csType = CS.from(cs);

        double grooveOD = Face.getGrooveOD(grooveID, csType);
        double section = Face.getSection(csType);
        double grooveDepth = Face.getGrooveDepth(csType);
        double grooveW = Face.getGrooveW(csType);
        double groovePhi = Face.getGroovePhi(grooveID, csType);

        LOG.i("grooveID: " + grooveID + ", grooveOD: " + grooveOD + ", section: " + section + ", grooveDepth: " + grooveDepth + ", grooveW:  " + grooveW + ", groovePhi: " + groovePhi);

        ORing matchedORing = findValidORing(grooveID, cs);

        if (Unit.INCH == unit) {
            grooveID = grooveID / App.INCH_TO_MM_FACTOR;
            grooveOD = grooveOD / App.INCH_TO_MM_FACTOR;
            grooveDepth = grooveDepth / App.INCH_TO_MM_FACTOR;
            grooveW = grooveW / App.INCH_TO_MM_FACTOR;
        }

        updateGraphic(grooveID, grooveOD, grooveDepth, grooveW);
        updateStandardLabel(matchedORing);
        updateTable(unit, grooveID, grooveOD, grooveDepth, grooveW, matchedORing);

        // No fitting ring: the input turns red and, if the raw value is in range, a search for the
        // nearest fitting groove ID starts.
        if(matchedORing == null){
            mGrooveIdValueEditText.setTextColor(Utils.getColorFromResource(getActivity(),R.color.error_red));

            // The range check uses the raw value converted to mm rather than mGrooveID; outside
            // the range nothing is searched and the table keeps the unmatched result.
            double lookupBase = (Unit.INCH == mRawDataUnit) ? mGrooveIDRawData * App.INCH_TO_MM_FACTOR : mGrooveIDRawData;
            if (!Face.isGrooveIdOnRange(lookupBase)) return;

            // SCALE follows the display unit though the steps are in mm, so each 0.01 mm step is
            // rounded to 2 or 3 decimals.
            int SCALE = getScale();
            double OFFSET = 0.01;

            double lookup = lookupBase;
            double lookdown = lookupBase;

            double lookupCS = 0;
            double lookupGrooveID = 0;
            // search outwards from the entered value for the closest groove ID (2 .. 650 mm) that fits an O-ring
            while(lookdown >= Face.GROOVE_ID_MIN || lookup <= Face.GROOVE_ID_MAX){

                // Each pass tries the lower candidate before the upper one, so at equal distance
                // the smaller groove ID wins; both start at the entered value, which is tested
                // twice in the first pass. From 10.00 mm the passes test 10.00, then 9.99 and
                // 10.01, then 9.98 and 10.02. Each candidate tries its cross-sections in
                // Face.getCS order and stops at the first fit.
                ORing oRing = null;

                if(lookdown >= Face.GROOVE_ID_MIN){
                    List<CS> types = Face.getCS(lookdown);
                    for (CS type : types) {
                        oRing = findValidORing(lookdown, type.value());
                        LOG.i("lookdown: " + lookdown + ", matched: " + (oRing != null));
                        if (oRing != null) {
                            lookupGrooveID = lookdown;
                            lookupCS = type.value();
                            break;
                        }
                    }
                    // A match leaves the while loop; otherwise the candidate moves 0.01 mm down.
                    // Below the minimum only upward steps continue, and the loop ends once both
                    // directions have left the range.
                    if (oRing != null) {
                        matchedORing = oRing;
                        break;
                    }

                    lookdown = Utils.getRoundedValue(SCALE, lookdown - OFFSET);
                }

                if(lookup <= Face.GROOVE_ID_MAX){
                    List<CS> types = Face.getCS(lookup);
                    for (CS type : types) {
                        oRing = findValidORing(lookup, type.value());
                        LOG.i("lookup: " + lookup + ", matched: " + (oRing != null));
                        if (oRing != null) {
                            lookupGrooveID = lookup;
                            lookupCS = type.value();
                            break;
                        }
                    }
                    if (oRing != null) {
                        matchedORing = oRing;
                        break;
                    }

                    lookup = Utils.getRoundedValue(SCALE, lookup + OFFSET);
                }

            }

            // The found value becomes the new raw data, in mm, with its cross-section, and the
            // alert reports it in the active unit.
            if(matchedORing != null) {

                mCS =  lookupCS;
                mGrooveIDRawData = lookupGrooveID;
                mRawDataUnit = Unit.MM;
                mGrooveID = mGrooveIDRawData;

                double grooveId = (Unit.INCH == unit) ? mGrooveIDRawData / App.INCH_TO_MM_FACTOR : mGrooveIDRawData;

                if (mMessageDialogFragment != null) {
                    mMessageDialogFragment.dismiss();
                }

                String alertValue = Utils.getRoundedString(SCALE,grooveId) + " " + ((Unit.INCH == unit) ? getString(R.string.inch) :getString(R.string.mm));
                String alert = String.format(getString(R.string.alert_find_closest_housing_value), alertValue);
                mMessageDialogFragment = MessageDialogFragment.newInstance("", alert);
                mMessageDialogFragment.show(getActivity().getSupportFragmentManager(), null);

                // initCSSelector keeps the found mCS, and updateCS runs calculate again with these
                // values; findValidORing just matched them, so that pass finds the ring and does
                // not search again.
                updateGrooveIDText(Utils.getRoundedValue(SCALE,grooveId));
                initCSSelector(mGrooveID);
                updateCS();
            }
        }
    }

    /**
     * Fills the result table. Groove ID and OD get the tolerance suffixes only when non-zero;
     * O-ring sizes come from the ring's own mm or inch fields rather than a conversion, and with
     * no ring both show zero at the current scale.
     */
    void updateTable(Unit unit, double grooveID, double grooveOD, double grooveDepth, double grooveW, ORing matchedOring) {

        TextView grooveIDTextView = (TextView) mRootView.findViewById(R.id.column1_value);
        TextView grooveODTextView = (TextView) mRootView.findViewById(R.id.column2_value);
        TextView grooveDepthTextView = (TextView) mRootView.findViewById(R.id.column3_value);
        TextView grooveWTextView = (TextView) mRootView.findViewById(R.id.column4_value);
        TextView ORingIDTextView = (TextView) mRootView.findViewById(R.id.column5_value);
        TextView ORingCSTextView = (TextView) mRootView.findViewById(R.id.column6_value);

        String grooveIDPostfix = (grooveID != 0.) ? "(h11)" : "";
        String grooveODPostfix = (grooveOD != 0.) ? "(H11)" : "";

        grooveIDTextView.setText(Utils.getRoundedString(getScale(), grooveID) + grooveIDPostfix);
        grooveODTextView.setText(Utils.getRoundedString(getScale(), grooveOD) + grooveODPostfix);
        grooveDepthTextView.setText(Utils.getRoundedString(getScale(), grooveDepth));
        grooveWTextView.setText(Utils.getRoundedString(getScale(), grooveW));

        if (matchedOring != null) {

            double id = (Unit.MM == unit) ? matchedOring.getId_mm() : matchedOring.getId_inch();
            double cs = (Unit.MM == unit) ? matchedOring.getCs_mm() : matchedOring.getCs_inch();

            ORingIDTextView.setText(Utils.getRoundedString(getScale(), id));
            ORingCSTextView.setText(Utils.getRoundedString(getScale(), cs));

        } else {

            ORingIDTextView.setText(Utils.getRoundedString(getScale(), 0.));
            ORingCSTextView.setText(Utils.getRoundedString(getScale(), 0.));
        }
    }

    /**
     * Shows the same four groove values beside the drawing, already converted by calculate.
     */
    void updateGraphic(double grooveID, double grooveOD, double grooveDepth, double grooveW) {

        TextView grooveIDTextView = (TextView) mRootView.findViewById(R.id.column1_graphic_value);
        TextView grooveODTextView = (TextView) mRootView.findViewById(R.id.column2_graphic_value);
        TextView grooveDepthTextView = (TextView) mRootView.findViewById(R.id.column3_graphic_value);
        TextView grooveWTextView = (TextView) mRootView.findViewById(R.id.column4_graphic_value);

        grooveIDTextView.setText(Utils.getRoundedString(getScale(), grooveID));
        grooveODTextView.setText(Utils.getRoundedString(getScale(), grooveOD));
        grooveDepthTextView.setText(Utils.getRoundedString(getScale(), grooveDepth));
        grooveWTextView.setText(Utils.getRoundedString(getScale(), grooveW));
    }

    //region  persistent data
    @Override
    protected void saveState() {

        LOG.d("mGrooveIDRawData: " + mGrooveIDRawData +  ", mCS: " + mCS  + ", mRawDataUnit: " + mRawDataUnit + ", mActiveUnit: " + mActiveUnit);

        // Saves the raw value with the unit it was entered in, falling back to the active unit
        // before any input, so restoreState reads it back in that unit; mCS stays in mm.
        Bundle viewState = new Bundle();
        viewState.putInt(UNIT, (mRawDataUnit != null) ? mRawDataUnit.ordinal() : mActiveUnit.ordinal());
        viewState.putDouble(GROOVE_ID, mGrooveIDRawData);
        viewState.putDouble(SELECTED_CS, mCS);
        App.VIEW_STATE.put(App.FACE_SEALING_TAB_TAG, viewState);
    }

    /**
     * Runs only if all three keys exist. The active unit becomes the saved raw unit with the
     * button moved to match, mGrooveID is rebuilt in mm, initCSSelector enables the selector
     * without resetting the saved mCS, and updateUnit then rounds the text, sets the unit label
     * and recalculates the table.
     */
    @Override
    protected void restoreState() {

        if(App.VIEW_STATE.containsKey(App.FACE_SEALING_TAB_TAG)) {
            Bundle viewState = App.VIEW_STATE.get(App.FACE_SEALING_TAB_TAG);
            if(viewState.containsKey(UNIT) && viewState.containsKey(GROOVE_ID) && viewState.containsKey(SELECTED_CS)) {
                mRawDataUnit = Unit.fromOrdinal(viewState.getInt(UNIT));
                mGrooveIDRawData = viewState.getDouble(GROOVE_ID);
                mCS = viewState.getDouble(SELECTED_CS);

                mActiveUnit = mRawDataUnit;
                mGrooveID = (Unit.INCH == mActiveUnit) ? mGrooveIDRawData * App.INCH_TO_MM_FACTOR : mGrooveIDRawData;

                LOG.d("mGrooveIDRawData: " + mGrooveIDRawData + ", mGrooveID: " + mGrooveID   + ", mCS: " + mCS + ", mRawDataUnit: " + mRawDataUnit );

                mUnitSegmentedButton.setPushedButtonIndex((Unit.MM == mActiveUnit) ? 0 : 1);

                updateGrooveIDText(mGrooveIDRawData);

                initCSSelector(mGrooveID);

                updateUnit();
            }
        }
    }
    //endregion
}
