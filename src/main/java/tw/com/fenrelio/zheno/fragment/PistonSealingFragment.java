/*
 * Runs a piston O-ring sizing screen: the user types a bore diameter in mm or inch, picks static
 * or dynamic service and a cross-section, and gets piston diameter, groove diameter, groove width
 * and a matching O-ring in a table and a drawing. Pressing Done runs onValueUpdated, which stores
 * the bore in mm and goes through initCS and updateCS into calculate, which asks findValidORing
 * for a ring and fills the labels. If no ring fits, calculate searches nearby bores in 0.01 steps
 * and swaps the input for the closest hit. The values as typed, with their unit and status, are
 * kept apart from the mm working values so that unit switches and saveState/restoreState through
 * App.VIEW_STATE can rebuild the screen.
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
import tw.com.fenrelio.zheno.model.ORing;
import tw.com.fenrelio.zheno.model.Piston;
import tw.com.fenrelio.zheno.model.Status;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.ui.PopupWindowHelper;
import tw.com.fenrelio.zheno.ui.SegmentedButton;
import tw.com.fenrelio.zheno.ui.SelectorAdapter;
import tw.com.fenrelio.zheno.utils.DecimalDigitsInputFilter;
import tw.com.fenrelio.zheno.utils.EditTextOnTouchListener;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;

/**
 * Keeps two parallel bore values: mBore is always in mm for lookups and calculation, while
 * mBoreRawData holds what was last committed, in mRawDataUnit.
 */
public class PistonSealingFragment extends BaseFragment {

    /**
     * Bundle keys under which saveState writes the screen state and restoreState reads it back.
     */
    private static final String STATUS = "status";
    private static final String UNIT = "unit";
    private static final String BORE = "bore";
    private static final String SELECTED_CS = "cs";

    public static PistonSealingFragment newInstance() {
        return new PistonSealingFragment();
    }

    private View mRootView;
    private MessageDialogFragment mMessageDialogFragment;
    private SegmentedButton mStatusSegmentedButton, mUnitSegmentedButton;
    private EditText mBoreValueEditText;
    private TextView mCsSelector;
    private PopupWindow mPopupWindow;

    //Save state
    private Status mActiveStatus = Status.STATIC;
    private Unit mActiveUnit = Unit.MM;
    /**
     * Working bore in mm; an inch entry is multiplied by App.INCH_TO_MM_FACTOR before it is stored
     * here.
     */
    private double mBore;
    /**
     * Stays null until the first commit, which is why saveState falls back to the active status
     * and unit.
     */
    private Status mRawDataStatus;
    private double mBoreRawData;
    private Unit mRawDataUnit;
    /**
     * Selected cross-section, kept in mm; 0 means no cross-section is available and shows as an
     * empty selector.
     */
    private double mCS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_piston_sealing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;

        //init view
        ( (TextView) view.findViewById(R.id.column1_label)).setText(R.string.bore);
        ( (TextView) view.findViewById(R.id.column2_label)).setText(R.string.piston);
        ( (TextView) view.findViewById(R.id.column3_label)).setText(R.string.groove);
        ( (TextView) view.findViewById(R.id.column4_label)).setText(R.string.groove_w);
        ( (TextView) view.findViewById(R.id.column5_label)).setText(R.string.oring_id);
        ( (TextView) view.findViewById(R.id.column6_label)).setText(R.string.oring_cs);

        //init value
        mStatusSegmentedButton = ((SegmentedButton) view.findViewById(R.id.status_segmented));
        mStatusSegmentedButton.clearButtons();
        mStatusSegmentedButton.addButtons(getString(R.string.static_), getString(R.string.dynamic));
        // Index 0 is static and 1 is dynamic; both the click listener and restoreState rely on
        // this order.
        mStatusSegmentedButton.setPushedButtonIndex(0);

        mUnitSegmentedButton = ((SegmentedButton) view.findViewById(R.id.unit_segmented));
        mUnitSegmentedButton.clearButtons();
        mUnitSegmentedButton.addButtons(getString(R.string.mm), getString(R.string.inch));
        // Index 0 is mm and 1 is inch, matching the mapping in the unit click listener and
        // restoreState.
        mUnitSegmentedButton.setPushedButtonIndex(0);

        mBoreValueEditText = (EditText) view.findViewById(R.id.bore_value);
        mBoreValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        // Limits typed decimals to getScale(), so 2 in mm and 3 in inch; updateUnit installs a new
        // filter when the unit changes.
        mBoreValueEditText.setFilters( new InputFilter[]{new DecimalDigitsInputFilter(getScale())} );

        mCsSelector = ((TextView) view.findViewById(R.id.cs_selector));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mStatusSegmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                mActiveStatus = (index == 0) ? Status.STATIC : Status.DYNAMIC;
                updateStatus();
            }
        });

        mUnitSegmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                mActiveUnit = (index == 0) ? Unit.MM : Unit.INCH;
                updateUnit();
            }
        });

        // Touching the field clears it so a new value can be typed; returning false leaves the
        // touch unconsumed, so the EditText still takes focus and shows the keyboard.
        mBoreValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBoreValueEditText.setText("");
                return false;
            }
        });

        mBoreValueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utils.hideSoftInput(getActivity(), v);
                }
            }
        });

        mBoreValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The cursor is hidden on any editor action, but only IME_ACTION_DONE commits the
                // value.
                v.setCursorVisible(false);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Without an attached activity the keyboard cannot be hidden and the dialogs
                    // in onValueUpdated would have no fragment manager, so the action is left
                    // unhandled.
                    if (getActivity() != null) {
                        Utils.hideSoftInput(getActivity(), v);
                        onValueUpdated();
                        handled = true;
                    }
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
     * Commits the field text: it records the raw value with the current status and unit, converts
     * to mm, checks the range, then re-picks the cross-section and recalculates.
     */
    void onValueUpdated() {
        String value = mBoreValueEditText.getText().toString();
        // An empty field or a lone decimal point counts as 0, which then falls outside the bore
        // range and raises the range alert.
        mBore = (!TextUtils.isEmpty(value) && !".".equals(value)) ? Double.valueOf(value) : 0;
        mBoreRawData = mBore;
        mRawDataStatus = mActiveStatus;
        mRawDataUnit = mActiveUnit;
        if (Unit.INCH == mActiveUnit) mBore *= App.INCH_TO_MM_FACTOR;

        LOG.i("mBore: " + mBore);

        // Black for an in-range bore and red otherwise; calculate may turn it red again later when
        // no O-ring matches.
        mBoreValueEditText.setTextColor(Piston.isBoreOnRange(mBore) ?
                Utils.getColorFromResource(getActivity(), android.R.color.black) :
                Utils.getColorFromResource(getActivity(), R.color.error_red));

        if (!Piston.isBoreOnRange(mBore)) {
            String min, max;
            // The limits are shown in the active unit: in mm they are cut to whole numbers, in
            // inch they are converted and rounded to 3 decimals.
            if (Unit.MM == mActiveUnit) {
                min = String.valueOf(Double.valueOf(Piston.BORE_MIN).intValue());
                max = String.valueOf(Double.valueOf(Piston.BORE_MAX).intValue());
            } else {
                min = Utils.getRoundedString(getScale(), Piston.BORE_MIN / App.INCH_TO_MM_FACTOR);
                max = Utils.getRoundedString(getScale(), Piston.BORE_MAX / App.INCH_TO_MM_FACTOR);
            }

            // Dismissing the previous dialog first keeps only one alert on screen.
            if (mMessageDialogFragment != null) {
                mMessageDialogFragment.dismiss();
            }

            String alert = String.format(getString(R.string.alert_piston_bore_range_error), min, max);
            mMessageDialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.alert_value_out_of_range),
                    alert);
            mMessageDialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }

        // Runs even for an out-of-range bore, so the table is still refreshed; initCS drops any
        // earlier cross-section choice in favour of the first available option.
        initCS(mBore);
        updateCS();
    }

    void updateBoreText(double value) {
        // String.valueOf prints a double with at least one decimal, so 50 shows as "50.0"; setting
        // the text does not run onValueUpdated.
        mBoreValueEditText.setText(String.valueOf(value));
    }

    void updateBoreUnitLabel(Unit unit) {
        LOG.i("updateBoreUnitLabel: " + unit);
        TextView boreUnitLabelTextView = (TextView) mRootView.findViewById(R.id.bore_unit);
        boreUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    void updateStandardLabel(ORing oRing) {
        LOG.i("updateStandardLabel: " + oRing);
        String s = (oRing != null) ? oRing.getNormalizedStandard(getActivity()) : "";
        String label = getActivity().getResources().getString(R.string.standard_label) + s;
        TextView standardLabelTextView = (TextView) mRootView.findViewById(R.id.standard_label);
        standardLabelTextView.setText(label);
    }

    void updateTableLabel(Status status) {
        LOG.i("updateTableLabel: " + status);
        TextView tableLabelTextView = (TextView) mRootView.findViewById(R.id.table_label);
        tableLabelTextView.setText(Status.toString(getActivity(), status));
    }

    /**
     * Takes the candidate cross-sections Piston.getCS gives for a bore in mm and keeps, in the
     * same order, those for which findValidORing finds a ring under the active status; each check
     * is a database fetch.
     */
    List<Double> getAvailableCSOptions(double bore) {
        List<Double> availables = new ArrayList<>();
        List<CS> csList = Piston.getCS(bore);
        for (CS cs : csList) {
            LOG.i("cs : " + cs);
            //Only cross sections with a matching O-ring are offered
            if (findValidORing(mActiveStatus, bore, cs.value()) != null) {
                availables.add(cs.value());
            }
        }

        return availables;
    }

    /**
     * Note: bore should be in mm
     */
    void initCS(double bore) {
        LOG.d("initCS - bore: " + bore);

        List<Double> options = getAvailableCSOptions(bore);
        // The first valid option becomes the default, or 0 when there is none, which disables the
        // selector.
        mCS = (options.size() > 0) ? options.get(0) : 0;
        mCsSelector.setEnabled((options.size() > 0));
    }

    /**
     * Note: bore should be in mm
     */
    void initCSSelector(double bore) {
        LOG.d("initCS - bore: " + bore);

        List<Double> options = getAvailableCSOptions(bore);

        mCsSelector.setEnabled( (options.size() > 0) );
    }

    void showCSOptionsDialog(View view) {
        // The options are recomputed from mBore, so they always reflect the last committed bore
        // rather than unsubmitted text in the field.
        final List<Double> options = getAvailableCSOptions(mBore);

        if (options.size() == 0) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        SelectorAdapter adapter = new SelectorAdapter(getActivity(), mActiveUnit);
        adapter.addAll(options);

        // Only one selector popup stays open at a time.
        if (mPopupWindow != null){
            mPopupWindow.dismiss();
        }

        mPopupWindow = PopupWindowHelper.show(
                getActivity(),
                view,
                adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter was filled from this same list in the same order, so the
                        // clicked position indexes straight into options and yields the
                        // cross-section in mm.
                        mCS = options.get(position);
                        updateCS();
                    }
                });
    }

    /**
     * The status changes the groove geometry and the ring match, so the field text is committed
     * again, which also resets the cross-section choice.
     */
    void updateStatus() {
        LOG.d("updateStatus()");
        updateTableLabel(mActiveStatus);
        onValueUpdated();
    }

    /**
     * Converts only the displayed bore into the new unit; mBore stays in mm, and mRawDataUnit
     * keeps the unit the value was entered in.
     */
    void updateUnit() {
        LOG.d("updateUnit()");
        mBoreValueEditText.setFilters( new InputFilter[]{new DecimalDigitsInputFilter(getScale())} );

        double bore;
        // Example: a raw 50 mm shown after switching to inch becomes 50 divided by
        // INCH_TO_MM_FACTOR, rounded to 3 decimals; switching back to the entry unit shows the raw
        // value unchanged.
        if (mRawDataUnit != mActiveUnit) {
            bore = (Unit.INCH == mActiveUnit) ? (mBoreRawData / App.INCH_TO_MM_FACTOR) : (mBoreRawData * App.INCH_TO_MM_FACTOR);
        } else {
            bore = mBoreRawData;
        }
        updateBoreText(Utils.getRoundedValue(getScale(), bore));
        updateBoreUnitLabel(mActiveUnit);

        updateCS();
    }

    /**
     * Shows mCS in the active unit, then recalculates with the mm values mBore and mCS.
     */
    void updateCS() {
        LOG.d("updateCS()");
        double newCS = mCS;

        if (Unit.INCH == mActiveUnit) {
            newCS /= App.INCH_TO_MM_FACTOR;
        }

        mCsSelector.setText((newCS == 0) ? "" : Utils.getRoundedString(getScale(), newCS));

        calculate(mActiveStatus, mActiveUnit, mBore, mCS);
    }

    /**
     * Decimal places used for input filtering, rounding and display: 3 in inch, 2 in mm.
     */
    int getScale() {
        return (Unit.INCH == mActiveUnit) ? 3 : 2;
    }

    /**
     * Computes the groove diameter for the bore, status and cross-section, fetches the rings of
     * that cross-section, and returns the ring with the largest stretch that is still below
     * Piston.CONDITION_LIMIT, or null when none qualifies.
     */
    ORing findValidORing(Status status, double borePhi, double cs){
        LOG.d("findValidORing status: " + status + ", borePhi: " + borePhi + ", cs: " + cs);
        CS csType = CS.from(cs);
        final double groovePhi = Piston.getGroovePhi(borePhi, status, csType);

        List<ORing> orings = new ArrayList<>();
        if (csType != null) {
            // An unknown cross-section value leaves the list empty, so the method returns null;
            // the cast requires the fragment to be attached to MainActivity.
            orings.addAll(((MainActivity) getActivity()).getDb().fetchORingsByCS(csType));
        }

        final double CONDITION_LIMIT_CHECK = -1;
        List<Double> conditions = new ArrayList<>();
        Map<Double, ORing> conditionMaps = new HashMap<>();
        ORing matchedORing = null;

        for (ORing oring : orings) {
            //Relative stretch of the O-ring on the groove:
            // (groove_phi - oring_id) / groove_phi
            double condition;
            // Example: groove 40 mm and ring ID 38 mm give (40 - 38) / 40 = 0.05; a ring whose ID
            // is not smaller than the groove gets -1 and is filtered out by the strict
            // greater-than check below.
            if (oring.getId_mm() < groovePhi) {
                condition = (groovePhi - oring.getId_mm()) / groovePhi;
            } else {
                condition = CONDITION_LIMIT_CHECK;
            }

            if (condition > CONDITION_LIMIT_CHECK &&
                condition < Piston.CONDITION_LIMIT) {
                conditions.add(condition);
                // The map is keyed by stretch, so when two rings have exactly the same stretch the
                // later one replaces the earlier one.
                conditionMaps.put(condition, oring);
            }
        }

        LOG.i("valid ORing size : " + conditions.size());

        if (conditions.size() > 0) {
            // Sorting ascending and then reversing puts the largest stretch first, and that ring
            // is the one returned.
            Collections.sort(conditions);

            //descending
            Collections.reverse(conditions);

            LOG.i("matched ORing : " + conditionMaps.get(conditions.get(0)));

            //Set one to be matched
            matchedORing = conditionMaps.get(conditions.get(0));
        } else {
            LOG.i("no matched ORing");
        }

        return matchedORing;
    }

    /**
     * Expects borePhi and cs in mm; the geometry and the ring match are worked out in mm, and only
     * afterwards are the values divided down for inch display.
     */
    void calculate(Status status, Unit unit, double borePhi, double cs) {
        LOG.d("calculate status: " + status + ", unit: " + unit + ", borePhi: " + borePhi + ", cs: " + cs);

        CS csType = CS.from(cs);
        double pistonPhi = Piston.getPistonPhi(borePhi);
        double section = Piston.getSection(csType);
        double groovePhi = Piston.getGroovePhi(borePhi, status, csType);
        double grooveW = Piston.getGrooveW(status, csType);

        LOG.i("borePhi: " + borePhi +
                ", pistonPhi: " + pistonPhi +
                ", section: " + section +
                ", groovePhi: " + groovePhi +
                ", grooveW:  " + grooveW);

        ORing matchedORing = findValidORing(status, borePhi, cs);

        // The O-ring fields are not converted here; updateTable reads the ring's own mm or inch
        // values.
        if (Unit.INCH == unit ) {
            borePhi /= App.INCH_TO_MM_FACTOR;
            pistonPhi /= App.INCH_TO_MM_FACTOR;
            groovePhi /= App.INCH_TO_MM_FACTOR;
            grooveW /= App.INCH_TO_MM_FACTOR;
        }

        updateGraphic(borePhi, pistonPhi, groovePhi, grooveW);

        updateStandardLabel(matchedORing);
        updateTable(unit, borePhi, pistonPhi, groovePhi, grooveW, matchedORing);

        // With no matching ring, the field turns red and a nearby bore that does have one is
        // searched for.
        if (null == matchedORing) {
            mBoreValueEditText.setTextColor(Utils.getColorFromResource(getActivity(), R.color.error_red));

            final double lookupBase;
            // The range check uses the committed raw bore converted to mm, so an out-of-range
            // entry skips the search and keeps only the earlier range alert.
            if (Unit.INCH == mRawDataUnit) {
                lookupBase = mBoreRawData * App.INCH_TO_MM_FACTOR;
            } else {
                lookupBase = mBoreRawData;
            }

            if (!Piston.isBoreOnRange(lookupBase)) {
                return;
            }

            //Search the closest bore below and above the input that has a matching O-ring
            final double OFFSET = 0.01;
            final int SCALE = getScale();
            double lookupBore = 0, lookupCS = 0;
            // Both cursors start at the entered bore, so the first pass checks it from both sides;
            // after that they move 0.01 mm apart each pass.
            double lookup = lookupBase, lookdown = lookupBase;

            // The loop runs while either cursor is inside the bore range, and it stops at the
            // first bore where any candidate cross-section has a ring.
            while ( (lookdown >= Piston.BORE_MIN) || (lookup <= Piston.BORE_MAX)) {
                ORing oRing = null;
                // The downward side is checked first on each pass, so at equal distance the
                // smaller bore wins.
                if (lookdown >= Piston.BORE_MIN) {
                    List<CS> csList = Piston.getCS(lookdown);
                    for (CS type : csList) {
                        oRing = findValidORing(status, lookdown, type.value());
                        LOG.i("lookdown: " + lookdown + ", matched: " + (oRing != null));
                        if (oRing != null) {
                            lookupBore = lookdown;
                            lookupCS = type.value();
                            break;
                        }
                    }

                    if (oRing != null) {
                        matchedORing = oRing;
                        break;
                    }

                    // Rounding each step to the display scale keeps the cursor from drifting
                    // through floating-point error; example: 50.00 becomes 49.99, then 49.98.
                    lookdown = Utils.getRoundedValue(SCALE, lookdown - OFFSET);
                }

                if (lookup <= Piston.BORE_MAX) {
                    List<CS> csList = Piston.getCS(lookup);
                    for (CS type : csList) {
                        oRing = findValidORing(status, lookup, type.value());
                        LOG.i("lookup: " + lookup + ", matched: " + (oRing != null));
                        if (oRing != null) {
                            lookupBore = lookup;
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

            // On a hit the found bore replaces the input as a raw mm value, so later unit switches
            // convert from it; example: an unmatched 50 mm that matches at 49.99 becomes 49.99.
            if (matchedORing != null) {
                mCS = lookupCS;
                mBoreRawData = lookupBore;
                mRawDataUnit = Unit.MM;
                mBore = mBoreRawData;

                final double bore;
                if (Unit.INCH == unit) {
                    bore = mBoreRawData / App.INCH_TO_MM_FACTOR;
                } else {
                    bore = mBoreRawData;
                }

                if (mMessageDialogFragment != null) {
                    mMessageDialogFragment.dismiss();
                }

                // The alert shows the found bore in the unit currently selected.
                String alertValue = Utils.getRoundedString(SCALE, bore) +
                        " " + ((Unit.INCH == unit) ? getString(R.string.inch) : getString(R.string.mm));
                String alert = String.format(getString(R.string.alert_find_closest_housing_value), alertValue);
                mMessageDialogFragment = MessageDialogFragment.newInstance("", alert);
                mMessageDialogFragment.show(getActivity().getSupportFragmentManager(), null);

                updateBoreText(Utils.getRoundedValue(SCALE, bore));
                // mCS is already the found cross-section, so only the selector state is refreshed.
                initCSSelector(mBore);
                // This calls calculate again with the same bore and cross-section the search just
                // matched, so the second call takes the matched path and fills the table.
                updateCS();
            }
        }
    }
    /*
    Update table
     */
    void updateTable(Unit unit, double borePhi, double pistonPhi, double groovePhi, double grooveW, ORing matchedOring){
        LOG.d("updateTable()");
        TextView boreTextView = (TextView) mRootView.findViewById(R.id.column1_value);
        TextView pistonTextView = (TextView) mRootView.findViewById(R.id.column2_value);
        TextView grooveTextView = (TextView) mRootView.findViewById(R.id.column3_value);
        TextView grooveWTextView = (TextView) mRootView.findViewById(R.id.column4_value);
        TextView ORingIDTextView = (TextView) mRootView.findViewById(R.id.column5_value);
        TextView ORingCSTextView = (TextView) mRootView.findViewById(R.id.column6_value);

        String borePostfix = (borePhi != 0) ? "(H8)" : "";
        String pistonPostfix = (pistonPhi != 0) ? "(f7)" : "";

        boreTextView.setText(Utils.getRoundedString(getScale(), borePhi) + borePostfix);
        pistonTextView.setText(Utils.getRoundedString(getScale(), pistonPhi) + pistonPostfix);
        grooveTextView.setText(Utils.getRoundedString(getScale(), groovePhi));
        grooveWTextView.setText(Utils.getRoundedString(getScale(), grooveW));

        if (matchedOring != null) {
            double id = (Unit.MM == unit) ? matchedOring.getId_mm() : matchedOring.getId_inch();
            double cs = (Unit.MM == unit) ? matchedOring.getCs_mm() : matchedOring.getCs_inch();

            ORingIDTextView.setText(Utils.getRoundedString(getScale(), id));
            ORingCSTextView.setText(Utils.getRoundedString(getScale(), cs));
        } else {
            ORingIDTextView.setText(Utils.getRoundedString(getScale(), 0));
            ORingCSTextView.setText(Utils.getRoundedString(getScale(), 0));
        }
    }

    /**
     * Writes the four dimensions, already in the display unit, into the labels on the drawing.
     */
    void updateGraphic(double borePhi, double pistonPhi, double groovePhi, double grooveW) {
        LOG.d("updateGraphic()");
        TextView borePhiTextView = (TextView) mRootView.findViewById(R.id.column1_graphic_value);
        TextView pistonPhiTextView = (TextView) mRootView.findViewById(R.id.column2_graphic_value);
        TextView groovePhiTextView = (TextView) mRootView.findViewById(R.id.column3_graphic_value);
        TextView grooveWTextView = (TextView) mRootView.findViewById(R.id.column4_graphic_value);

        borePhiTextView.setText(Utils.getRoundedString(getScale(), borePhi));
        pistonPhiTextView.setText(Utils.getRoundedString(getScale(), pistonPhi));
        groovePhiTextView.setText(Utils.getRoundedString(getScale(), groovePhi));
        grooveWTextView.setText(Utils.getRoundedString(getScale(), grooveW));
    }

    @Override
    protected void saveState() {
        LOG.d("mBoreRawData: " + mBoreRawData +
                ", mCS: " + mCS +
                ", mRawDataUnit: " + mRawDataUnit +
                ", mActiveUnit: " + mActiveUnit +
                ", mRawDataStatus: " + mRawDataStatus +
                ", mActiveStatus: " + mActiveStatus );
        Bundle viewState = new Bundle();

        // Before any commit the raw status and unit are null, so the active selections are saved
        // in their place.
        viewState.putInt(STATUS, (mRawDataStatus != null) ? mRawDataStatus.ordinal() : mActiveStatus.ordinal());
        viewState.putInt(UNIT, (mRawDataUnit != null) ? mRawDataUnit.ordinal() : mActiveUnit.ordinal());
        viewState.putDouble(BORE, mBoreRawData);
        viewState.putDouble(SELECTED_CS, mCS);

        App.VIEW_STATE.put(App.PISTON_SEALING_TAB_TAG, viewState);
    }

    @Override
    protected void restoreState() {
        if (App.VIEW_STATE.containsKey(App.PISTON_SEALING_TAB_TAG)) {
            Bundle viewState = App.VIEW_STATE.get(App.PISTON_SEALING_TAB_TAG);

            if ( viewState.containsKey(STATUS) && viewState.containsKey(UNIT) &&
                 viewState.containsKey(BORE) && viewState.containsKey(SELECTED_CS) ) {
                mRawDataStatus = Status.fromOrdinal(viewState.getInt(STATUS));
                mRawDataUnit = Unit.fromOrdinal(viewState.getInt(UNIT));
                mBoreRawData = viewState.getDouble(BORE);
                mCS = viewState.getDouble(SELECTED_CS);

                mActiveStatus = mRawDataStatus;
                mActiveUnit = mRawDataUnit;
                // The raw bore is converted back to mm to rebuild the working value.
                mBore = (Unit.INCH == mActiveUnit) ? (mBoreRawData * App.INCH_TO_MM_FACTOR) : mBoreRawData;

                LOG.d("mBoreRawData: " + mBoreRawData +
                        ", mBore: " + mBore +
                        ", mCS: " + mCS +
                        ", mRawDataUnit: " + mRawDataUnit +
                        ", mRawDataStatus: " + mRawDataStatus);

                mStatusSegmentedButton.setPushedButtonIndex( (Status.STATIC == mActiveStatus) ? 0 : 1);
                mUnitSegmentedButton.setPushedButtonIndex( (Unit.MM == mActiveUnit) ? 0 : 1);

                // The raw value is put back into the field first, because updateStatus commits
                // whatever the field holds.
                updateBoreText(mBoreRawData);
                initCSSelector(mBore);

                // updateStatus runs onValueUpdated, whose initCS replaces the restored mCS with
                // the first available option; updateUnit then reformats the field for the restored
                // unit.
                updateStatus();
                updateUnit();
            }
        }
    }
}
