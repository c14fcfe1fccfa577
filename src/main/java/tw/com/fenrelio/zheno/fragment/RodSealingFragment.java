/*
 * Rod-seal housing calculator screen: the user types a rod diameter, picks static or dynamic
 * service and mm or inch, and the screen shows the bore, groove and groove-width dimensions plus a
 * matching O-ring. Input flows from onValueUpdated (parse, convert to mm, range check) to initCS
 * (pick a cross-section), then to updateCS and finally calculate, which fills the table and
 * graphic. All lookups and range checks run in millimetres; inch values exist only for display.
 * The raw typed value, its unit and its status are kept apart from the active selections so that
 * unit switches and saveState/restoreState can redisplay the number without rounding drift.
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
import tw.com.fenrelio.zheno.model.Rod;
import tw.com.fenrelio.zheno.model.Status;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.ui.PopupWindowHelper;
import tw.com.fenrelio.zheno.ui.SegmentedButton;
import tw.com.fenrelio.zheno.ui.SelectorAdapter;
import tw.com.fenrelio.zheno.utils.DecimalDigitsInputFilter;
import tw.com.fenrelio.zheno.utils.EditTextOnTouchListener;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;

public class RodSealingFragment extends BaseFragment {
    /**
     * Bundle keys under which saveState and restoreState store this screen's state inside
     * App.VIEW_STATE.
     */
    private static final String STATUS = "status";
    private static final String UNIT = "unit";
    private static final String ROD = "rod";
    private static final String SELECTED_CS = "cs";

    /**
     * Status and unit that were active when the current mRodRawData was captured; null until a
     * value is first entered or restored, so saveState falls back to the active selections.
     */
    private Status mRawDataStatus;
    /**
     * Defaults match button index 0, which onViewCreated pushes on both segmented buttons.
     */
    private Status mActiveStatus = Status.STATIC;
    private Unit mRawDataUnit;
    private Unit mActiveUnit = Unit.MM;

    private SegmentedButton mStatusSegmentedButton;
    private SegmentedButton mUnitSegmentedButton;
    private EditText mRodValueEditText;
    private View mRootView;

    /**
     * mRod is always in millimetres, while mRodRawData is the number as typed, in mRawDataUnit.
     */
    private double mRod;
    private double mRodRawData;
    /**
     * Selected cross-section in millimetres; 0 means no cross-section is available for the current
     * rod.
     */
    private double mCS;
    private TextView mCsSelector;

    /**
     * Only one alert dialog is kept; callers dismiss the previous one before showing another.
     */
    private MessageDialogFragment mMessageDialogFragment;

    private PopupWindow mPopupWindow;

    public static RodSealingFragment newInstance() {
        return new RodSealingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rod_sealing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = view;

        ((TextView) view.findViewById(R.id.column1_label)).setText(R.string.bore);
        ((TextView) view.findViewById(R.id.column2_label)).setText(R.string.rod);
        ((TextView) view.findViewById(R.id.column3_label)).setText(R.string.groove);
        ((TextView) view.findViewById(R.id.column4_label)).setText(R.string.groove_w);
        ((TextView) view.findViewById(R.id.column5_label)).setText(R.string.oring_id);
        ((TextView) view.findViewById(R.id.column6_label)).setText(R.string.oring_cs);

        mStatusSegmentedButton = (SegmentedButton) view.findViewById(R.id.status_segmented);
        mStatusSegmentedButton.clearButtons();
        mStatusSegmentedButton.addButtons(getString(R.string.static_), getString(R.string.dynamic));
        mStatusSegmentedButton.setPushedButtonIndex(0);

        mUnitSegmentedButton = (SegmentedButton) view.findViewById(R.id.unit_segmented);
        mUnitSegmentedButton.clearButtons();
        mUnitSegmentedButton.addButtons(getString(R.string.mm), getString(R.string.inch));
        mUnitSegmentedButton.setPushedButtonIndex(0);

        mRodValueEditText = (EditText) view.findViewById(R.id.rod_value);
        mRodValueEditText.setOnTouchListener(new EditTextOnTouchListener());

        // set scale
        mRodValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});

        mCsSelector = (TextView) view.findViewById(R.id.cs_selector);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A status change reruns the full pipeline through updateStatus, because the groove sizes
        // and valid O-rings depend on status.
        mStatusSegmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                mActiveStatus = (index == 0) ? Status.STATIC : Status.DYNAMIC;
                updateStatus();
            }
        });

        // A unit change only reformats the display; the stored mm values do not change.
        mUnitSegmentedButton.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                mActiveUnit = (index == 0) ? Unit.MM : Unit.INCH;
                updateUnit();
            }
        });

        // Touching the field clears it so a new number is typed from scratch; returning false lets
        // the EditText still take focus and place the cursor.
        mRodValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mRodValueEditText.setText("");
                return false;
            }
        });

        mRodValueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utils.hideSoftInput(getActivity(), v);
                }
            }
        });

        // The cursor is hidden on every editor action, but only the Done action recomputes;
        // returning true consumes that event.
        mRodValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.setCursorVisible(false);
                if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() != null) {
                    Utils.hideSoftInput(getActivity(), v);
                    onValueUpdated();
                    return true;
                }
                return false;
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
     * Reads the typed rod, stores it raw with the current status and unit, converts it to mm,
     * flags it red with an alert when out of range, then reselects the cross-section and
     * recalculates.
     */
    void onValueUpdated() {
        String v = mRodValueEditText.getText().toString();
        // An empty field or a lone "." is treated as 0, since Double.valueOf would throw on "."
        // and that value is allowed while typing a decimal.
        mRod = (!TextUtils.isEmpty(v) && !".".equals(v)) ? Double.valueOf(v) : 0;
        // The raw copy is taken before the inch conversion so updateUnit and saveState can reuse
        // the exact typed number.
        mRodRawData = mRod;
        mRawDataStatus = mActiveStatus;
        mRawDataUnit = mActiveUnit;
        if (Unit.INCH == mActiveUnit) {
            mRod = mRod * App.INCH_TO_MM_FACTOR;
        }
        LOG.i("mRod: " + mRod);

        // Black here is provisional: calculate turns the text red again if no O-ring matches an
        // in-range rod.
        mRodValueEditText.setTextColor(
                Rod.isRodOnRange(mRod) ?
                        Utils.getColorFromResource(getActivity(), android.R.color.black) :
                        Utils.getColorFromResource(getActivity(), R.color.error_red));

        if (!Rod.isRodOnRange(mRod)) {
            String min, max;
            if (Unit.MM == mActiveUnit) {
                // In mm the limits are shown truncated to whole numbers; in inch they are
                // converted and rounded to three decimals.
                min = String.valueOf(Double.valueOf(Rod.ROD_MIN).intValue());
                max = String.valueOf(Double.valueOf(Rod.ROD_MAX).intValue());
            } else {
                min = Utils.getRoundedString(getScale(), Rod.ROD_MIN / App.INCH_TO_MM_FACTOR);
                max = Utils.getRoundedString(getScale(), Rod.ROD_MAX / App.INCH_TO_MM_FACTOR);
            }

            if (mMessageDialogFragment != null) {
                mMessageDialogFragment.dismiss();
            }

            String alert = String.format(getString(R.string.alert_rod_range_error), min, max);
            mMessageDialogFragment = MessageDialogFragment.newInstance(getString(R.string.alert_value_out_of_range), alert);
            mMessageDialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }
        // initCS resets the selection to the first valid cross-section, so any earlier choice is
        // dropped whenever the value is re-entered.
        initCS(mRod);
        updateCS();
    }

    /**
     * String.valueOf on a double always prints a decimal point, so 25 shows as "25.0".
     */
    void updateRodText(double roundedValue) {
        mRodValueEditText.setText(String.valueOf(roundedValue));
    }


    void updateRodUnitLabel(Unit unit) {
        LOG.d("updateRodUnitLabel: " + unit);
        TextView rodUnitLabelTextView = (TextView) mRootView.findViewById(R.id.rod_unit);
        rodUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    /**
     * Label is the standard prefix followed by the ring's normalized standard, or the prefix alone
     * when no ring matched.
     */
    void updateStandardLabel(ORing oRing) {
        LOG.d("updateStandardLabel: " + oRing);
        String s = ((oRing != null) ? oRing.getNormalizedStandard(getActivity()) : "");
        String label = getActivity().getResources().getString(R.string.standard_label) + s;
        TextView standardLabelTextView = (TextView) mRootView.findViewById(R.id.standard_label);
        standardLabelTextView.setText(label);
    }

    void updateTableLabel(Status status) {
        LOG.d("updateTableLabel: " + status);
        TextView tableLabelTextView = (TextView) mRootView.findViewById(R.id.table_label);
        tableLabelTextView.setText(Status.toString(getActivity(), status));
    }

    /**
     * Keeps only the cross-sections from Rod.getCS that have at least one fitting O-ring for the
     * active status, preserving Rod.getCS order; each candidate costs one database query via
     * findValidORing.
     */
    List<Double> getAvailableCSOptions(double rod) {
        List<Double> availables = new ArrayList<>();

        List<CS> csList = Rod.getCS(rod);
        for (CS cs : csList) {
            LOG.i("cs : " + cs);
            if (findValidORing(mActiveStatus, rod, cs.value()) != null) {
                availables.add(cs.value());
            }
        }

        return availables;
    }

    /**
     * Picks the first available cross-section as the selection, or 0 when none exist, and disables
     * the selector in that case.
     */
    void initCS(double rod) {
        LOG.d("initCS - rod: " + rod);

        List<Double> options = getAvailableCSOptions(rod);
        mCS = (options.size() > 0) ? options.get(0) : 0f;
        mCsSelector.setEnabled((options.size() > 0));
    }

    /**
     * Unlike initCS this only enables or disables the selector and leaves mCS as it is.
     */
    void initCSSelector(double rod) {
        LOG.d("initCS - rod: " + rod);


        mCsSelector.setEnabled(getAvailableCSOptions(rod).size() > 0);
    }

    /**
     * Options are recomputed from mRod at click time, and the same final list backs both the
     * adapter and the click handler, so a position maps to the value that was shown.
     */
    void showCSOptionsDialog(View view) {
        final List<Double> options = getAvailableCSOptions(mRod);

        // Nothing opens when no cross-section fits or the fragment is detached.
        if (options.size() == 0 || getActivity() == null) {
            return;
        }

        SelectorAdapter adapter = new SelectorAdapter(getActivity(), mActiveUnit);
        adapter.addAll(options);

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        mPopupWindow = PopupWindowHelper.show(getActivity(), view, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mCS = options.get(position);
                updateCS();
            }
        });
    }

    /**
     * Refreshes the table title, then reruns onValueUpdated, which re-parses the field text in the
     * active unit.
     */
    void updateStatus() {
        LOG.d("updateStatus()");
        updateTableLabel(mActiveStatus);
        onValueUpdated();
    }

    /**
     * Switches the input scale, redisplays the rod in the new unit and refreshes the cross-section
     * text and results.
     */
    void updateUnit() {
        LOG.d("updateUnit()");
        // update scale
        mRodValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});

        // update rod value
        double newValue = mRawDataUnit == mActiveUnit ? mRodRawData :
                (Unit.INCH == mActiveUnit) ?
                        mRodRawData / App.INCH_TO_MM_FACTOR :
                        mRodRawData * App.INCH_TO_MM_FACTOR;
        // The rod is recomputed from the raw typed value rather than from the rounded text, so
        // toggling mm and inch back and forth does not accumulate rounding error; when no raw unit
        // exists yet the raw value is 0 and the result stays 0.
        updateRodText(Utils.getRoundedValue(getScale(), newValue));
        updateRodUnitLabel(mActiveUnit);

        // update CS
        updateCS();
    }

    /**
     * mCS stays in mm; only the text shown on the selector is converted to inch.
     */
    void updateCS() {
        LOG.d("updateCS()");
        double newCS = mCS;

        if (Unit.INCH == mActiveUnit) {
            newCS = newCS / App.INCH_TO_MM_FACTOR;
        }

        // A zero cross-section shows as an empty selector rather than "0.00".
        mCsSelector.setText(newCS == 0 ? "" : Utils.getRoundedString(getScale(), newCS));

        calculate(mActiveStatus, mActiveUnit, mRod, mCS);
    }

    /**
     * Decimal places for input and display: 3 in inch, 2 in mm. The same scale also rounds the mm
     * search steps in calculate.
     */
    int getScale() {
        return (Unit.INCH == mActiveUnit) ? 3 : 2;
    }

    /**
     * Returns the O-ring of the given cross-section that fits the groove for this rod and status,
     * or null when none does; the borePhi argument is the rod diameter in mm.
     */
    ORing findValidORing(Status status, double borePhi, double cs) {
        LOG.d("findValidORing status: " + status + ", borePhi: " + borePhi + ", cs: " + cs);

        CS csType = CS.from(cs);
        double groovePhi = Rod.getGroovePhi(borePhi, status, csType);

        List<ORing> orings = new ArrayList<>();
        if (csType != null) {
            // With no cross-section type the list stays empty and the method returns null.
            orings.addAll(((MainActivity) getActivity()).getDb().fetchORingsByCS(csType));
        }

        LOG.i("found ORing size : " + orings.size());

        List<Double> conditions = new ArrayList<>();
        Map<Double, ORing> conditionMaps = new HashMap<>();
        ORing matchedORing = null;

        for (ORing oring : orings) {
            // Ring outer diameter, inner diameter plus twice the section. Example: id 20, cs 2.5
            // gives 25.
            double check = (oring.getId_mm() + oring.getCs_mm() * 2);
            // Relative oversize of the ring over the groove diameter, or -1 when the ring is not
            // larger. With check 25 and groove 24 this is (25 - 24) / 25 = 0.04.
            double housingCondition = check > groovePhi ? (check - groovePhi) / check : -1;

            // Only rings larger than the groove and under the Rod.CONDITION_LIMIT fraction
            // qualify. Rings with equal conditions share one map key, so the later ring in the
            // list replaces the earlier one.
            if (housingCondition > -1 && housingCondition < Rod.CONDITION_LIMIT) {
                conditions.add(housingCondition);
                conditionMaps.put(housingCondition, oring);
            }
        }

        LOG.i("valid ORing size : " + conditions.size());

        // Sorting ascending then reversing puts the largest qualifying oversize first, and that
        // ring is returned.
        if (conditions.size() > 0) {
            Collections.sort(conditions);
            Collections.reverse(conditions);
            LOG.i("matched ORing : " + String.valueOf(conditionMaps.get(conditions.get(0))));
            matchedORing = conditionMaps.get(conditions.get(0));
        } else {
            LOG.i("no matched ORing");
        }

        return matchedORing;
    }

    /**
     * Derives the housing dimensions in mm, finds the matching O-ring, converts to inch for
     * display when needed, and fills the graphic, standard label and table. When no ring matches
     * it searches nearby rod sizes and, on success, switches to the nearest one found.
     */
    void calculate(Status status, Unit unit, double borePhi, double cs) {
        LOG.d("calculate status: " + status + ", unit: " + unit + ", borePhi: " + borePhi + ", cs: " + cs);
        CS csType = CS.from(cs);
        double rodPhi = Rod.getRodPhi(borePhi);
        double section = Rod.getSection(csType);
        double groovePhi = Rod.getGroovePhi(borePhi, status, csType);
        double grooveW = Rod.getGrooveW(status, csType);

        LOG.i("borePhi: " + borePhi + ", rodPhi: " + rodPhi + ", section: " + section + ", groovePhi: " + groovePhi + ", grooveW: " + " " + grooveW);

        // The lookup must run before the inch conversion below, since findValidORing works in mm.
        ORing matchedORing = findValidORing(status, borePhi, cs);

        if (Unit.INCH == unit) {
            borePhi = borePhi / App.INCH_TO_MM_FACTOR;
            rodPhi = rodPhi / App.INCH_TO_MM_FACTOR;
            groovePhi = groovePhi / App.INCH_TO_MM_FACTOR;
            grooveW = grooveW / App.INCH_TO_MM_FACTOR;
        }

        updateGraphic(borePhi, rodPhi, groovePhi, grooveW);
        updateStandardLabel(matchedORing);
        updateTable(unit, borePhi, rodPhi, groovePhi, grooveW, matchedORing);


        // An in-range rod with no fitting O-ring triggers the nearest-size search; an out-of-range
        // one is left red and returns.
        if (matchedORing == null) {
            mRodValueEditText.setTextColor(Utils.getColorFromResource(getActivity(), R.color.error_red));

            // mRodRawData holds the number as typed, so it is multiplied back to mm when it was
            // typed in inch. All range checks and lookups work in mm.
            double lookupBase = (Unit.INCH == mRawDataUnit) ? mRodRawData * App.INCH_TO_MM_FACTOR : mRodRawData;
            if (!Rod.isRodOnRange(lookupBase)) {
                return;
            }

            // search downward and upward from the entered rod for the closest value with a matching O-ring
            int SCALE = getScale();
            // Step of 0.01 mm in each direction. Example from 25.00: the first pass checks 25.00
            // down and 25.00 up, then 24.99 and 25.01, then 24.98 and 25.02, and so on.
            final double OFFSET = 0.01;
            double lookdown = lookupBase;
            double lookup = lookupBase;
            double lookupRod = 0;
            double lookupCS = 0;
            // The non-short-circuit OR keeps looping while either direction is still inside the
            // rod limits; once one side passes its limit only the other keeps stepping.
            while (lookdown >= Rod.ROD_MIN | lookup <= Rod.ROD_MAX) {
                ORing oRing = null;
                // The downward side is checked first in each pass, so at equal distance the
                // smaller rod wins.
                if (lookdown >= Rod.ROD_MIN) {
                    List<CS> cslist = Rod.getCS(lookdown);
                    for (CS type : cslist) {
                        oRing = findValidORing(status, lookdown, type.value());
                        LOG.i("lookdown: " + lookdown + ", matched: " + (oRing != null));
                        if (oRing != null) {
                            lookupRod = lookdown;
                            lookupCS = type.value();
                            break;
                        }
                    }
                    if (oRing != null) {
                        matchedORing = oRing;
                        break;
                    }
                    // Rounding each step to the scale keeps the repeated 0.01 subtraction from
                    // drifting into values like 24.989999.
                    lookdown = Utils.getRoundedValue(SCALE, lookdown - OFFSET);
                }

                if (lookup <= Rod.ROD_MAX) {
                    List<CS> cslist = Rod.getCS(lookup);
                    for (CS type : cslist) {
                        oRing = findValidORing(status, lookup, type.value());
                        LOG.i("lookup: " + lookup + ", matched: " + (oRing != null));
                        if (oRing != null) {
                            lookupRod = lookup;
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

            // The found rod is stored in mm and the raw unit is forced to MM, so later unit
            // switches convert from millimetres.
            if (matchedORing != null) {
                mCS = lookupCS;
                mRodRawData = lookupRod;
                mRawDataUnit = Unit.MM;
                mRod = mRodRawData;
                double rod = (Unit.INCH == unit) ? mRodRawData / App.INCH_TO_MM_FACTOR : mRodRawData;
                if (mMessageDialogFragment != null) {
                    mMessageDialogFragment.dismiss();
                }
                String alertValue = Utils.getRoundedString(SCALE, rod) + " " + ((Unit.INCH == unit) ? getString(R.string.inch) : getString(R.string.mm));
                String alert = String.format(getString(R.string.alert_find_closest_housing_value), alertValue);
                mMessageDialogFragment = MessageDialogFragment.newInstance("", alert);
                mMessageDialogFragment.show(getActivity().getSupportFragmentManager(), null);

                // updateCS then calls calculate again with the rod and cross-section that just
                // produced a match, so that pass fills the table with the found O-ring.
                updateRodText(Utils.getRoundedValue(SCALE, rod));
                initCSSelector(mRod);
                updateCS();
            }
        }
    }

    /**
     * Fills the result table with values already in the display unit.
     */
    void updateTable(Unit unit, double bore, double rod, double groove, double grooveW, ORing matchedOring) {
        LOG.d("updateTable()");
        TextView boreTextView = (TextView) mRootView.findViewById(R.id.column1_value);
        TextView rodTextView = (TextView) mRootView.findViewById(R.id.column2_value);
        TextView grooveTextView = (TextView) mRootView.findViewById(R.id.column3_value);
        TextView grooveWTextView = (TextView) mRootView.findViewById(R.id.column4_value);
        TextView ORingIDTextView = (TextView) mRootView.findViewById(R.id.column5_value);
        TextView ORingCSTextView = (TextView) mRootView.findViewById(R.id.column6_value);

        // Tolerance-class suffixes are added only to nonzero bore and rod values.
        String borePostfix = (bore != 0) ? "(H8)" : "";
        String rodPostfix = (rod != 0) ? "(f7)" : "";

        boreTextView.setText(Utils.getRoundedString(getScale(), bore) + borePostfix);
        rodTextView.setText(Utils.getRoundedString(getScale(), rod) + rodPostfix);
        grooveTextView.setText(Utils.getRoundedString(getScale(), groove));
        grooveWTextView.setText(Utils.getRoundedString(getScale(), grooveW));

        if (matchedOring != null) {
            // The ring's ID and section come from its own mm or inch fields, not from converting
            // the mm values.
            double id = (Unit.MM == unit) ? matchedOring.getId_mm() : matchedOring.getId_inch();
            double cs = (Unit.MM == unit) ? matchedOring.getCs_mm() : matchedOring.getCs_inch();
            ORingIDTextView.setText(Utils.getRoundedString(getScale(), id));
            ORingCSTextView.setText(Utils.getRoundedString(getScale(), cs));
        } else {
            ORingIDTextView.setText(Utils.getRoundedString(getScale(), 0.0));
            ORingCSTextView.setText(Utils.getRoundedString(getScale(), 0.0));
        }
    }

    /**
     * Writes the four dimensions onto the drawing labels; the values are already in the display
     * unit.
     */
    void updateGraphic(double borePhi, double rodPhi, double groovePhi, double grooveW) {
        LOG.d("updateGraphic()");
        TextView borePhiTextView = (TextView) mRootView.findViewById(R.id.column1_graphic_value);
        TextView rodPhiTextView = (TextView) mRootView.findViewById(R.id.column2_graphic_value);
        TextView groovePhiTextView = (TextView) mRootView.findViewById(R.id.column3_graphic_value);
        TextView grooveWTextView = (TextView) mRootView.findViewById(R.id.column4_graphic_value);

        borePhiTextView.setText(Utils.getRoundedString(getScale(), borePhi));
        rodPhiTextView.setText(Utils.getRoundedString(getScale(), rodPhi));
        groovePhiTextView.setText(Utils.getRoundedString(getScale(), groovePhi));
        grooveWTextView.setText(Utils.getRoundedString(getScale(), grooveW));
    }

    @Override
    protected void saveState() {
        LOG.d("mRodRawData: " + mRodRawData + ", mCS: " + mCS + ", mRawDataUnit: " + mRawDataUnit + ", mActiveUnit: " + mActiveUnit + ", mRawDataStatus: " + mRawDataStatus + ", mActiveStatus: " + mActiveStatus);
        Bundle viewState = new Bundle();
        viewState.putInt(STATUS, (mRawDataStatus != null) ? mRawDataStatus.ordinal() : mActiveStatus.ordinal());
        viewState.putInt(UNIT, (mRawDataUnit != null) ? mRawDataUnit.ordinal() : mActiveUnit.ordinal());
        viewState.putDouble(ROD, mRodRawData);
        viewState.putDouble(SELECTED_CS, mCS);
        App.VIEW_STATE.put(App.ROD_SEALING_TAB_TAG, viewState);
    }

    @Override
    protected void restoreState() {
        // A bundle missing any of the four keys is ignored, leaving the defaults in place.
        if (App.VIEW_STATE.containsKey(App.ROD_SEALING_TAB_TAG)) {
            Bundle viewState = App.VIEW_STATE.get(App.ROD_SEALING_TAB_TAG);
            if (!(viewState.containsKey(STATUS) &&
                    viewState.containsKey(UNIT) &&
                    viewState.containsKey(ROD) &&
                    viewState.containsKey(SELECTED_CS))) {
                return;
            }

            mRawDataStatus = Status.fromOrdinal(viewState.getInt(STATUS));
            mRawDataUnit = Unit.fromOrdinal(viewState.getInt(UNIT));
            mRodRawData = viewState.getDouble(ROD);
            mCS = viewState.getDouble(SELECTED_CS);

            // Restored raw selections become the active ones, and the segmented buttons are set to
            // match them.
            mActiveStatus = mRawDataStatus;
            mActiveUnit = mRawDataUnit;

            // The rod is converted back to mm because the raw value was saved in its own unit.
            mRod = (Unit.INCH == mActiveUnit) ? mRodRawData * App.INCH_TO_MM_FACTOR : mRodRawData;

            LOG.d("mRodRawData: " + mRodRawData + ", mRod: " + mRod + ", mCS: " + mCS + ", mRawDataUnit: " + mRawDataUnit + ", mRawDataStatus: " + mRawDataStatus);

            mStatusSegmentedButton.setPushedButtonIndex((Status.STATIC == mActiveStatus) ? 0 : 1);
            mUnitSegmentedButton.setPushedButtonIndex((Unit.MM == mActiveUnit) ? 0 : 1);
            // The raw text is written first because updateStatus re-parses the field through
            // onValueUpdated, which also reruns initCS; updateUnit then applies the scale filter,
            // unit label and rounded text for the restored unit.
            updateRodText(mRodRawData);
            initCSSelector(mRod);
            updateStatus();
            updateUnit();
        }
    }
}
