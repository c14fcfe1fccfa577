/*
 * Looks up O-rings by inner diameter (ID) and cross-section (CS) in two modes: typed values in two
 * edit texts, or three cascading pickers (standard, then CS, then ID). Typed values are kept as
 * entered along with the unit they were entered in. Each edit runs onValueUpdated, then
 * updateList, which calls calculate against the activity's database, refills ValueAdapter and
 * rebuilds the picker chain. The picker chain runs updatePicker, then updateCsPicker, then
 * updateIdPicker, and each step resets the picker after it. The mode, the unit and the raw values
 * are saved to and restored from a Bundle in App.VIEW_STATE.
 */
package tw.com.fenrelio.zheno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.fenrelio.zheno.App;
import tw.com.fenrelio.zheno.MainActivity;
import tw.com.fenrelio.zheno.R;
import tw.com.fenrelio.zheno.model.Match;
import tw.com.fenrelio.zheno.model.Mode;
import tw.com.fenrelio.zheno.model.ORing;
import tw.com.fenrelio.zheno.model.ORingComparator;
import tw.com.fenrelio.zheno.model.Standard;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.ui.NumberPicker14;
import tw.com.fenrelio.zheno.utils.DecimalDigitsInputFilter;
import tw.com.fenrelio.zheno.utils.EditTextOnTouchListener;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;

/**
 * Serves as the single RadioGroup listener for both segmented groups, the mode group and the unit
 * group, and tells them apart by the checked button id.
 */
public class ORingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Fixed order set in onViewCreated: index 0 is the standard picker, 1 the CS picker and 2 the
     * ID picker. The update methods address the pickers by these indexes.
     */
    private NumberPicker14[] mPickers;
    private View mRootView;
    private RecyclerView mList;
    private EditText mIDValueEditText;
    private EditText mCSValueEditText;
    private SegmentedGroup mModeSegmentedGroup;
    private SegmentedGroup mUnitSegmentedGroup;
    private Mode mActiveMode = Mode.TYPE;
    private Unit mActiveUnit = Unit.MM;
    /**
     * Stays null until onValueUpdated or restoreState sets it, which is why saveState falls back
     * to mActiveUnit.
     */
    private Unit mRawDataUnit;
    private double mID; // in mm, for internal use
    private double mCS; // in mm, for internal use
    private double mIDRawData; // value as entered, in mRawDataUnit
    private double mCSRawData; // value as entered, in mRawDataUnit
    /**
     * Created only in onActivityCreated; updateList does nothing while this is still null.
     */
    private ValueAdapter mAdapter;
    private View mSubstituteNoteText;
    /**
     * Written by calculate and read by updateMode, so switching back to type mode shows the note
     * that matches the current list.
     */
    private boolean mHasSubstituted = false;

    /**
     * Keys of the Bundle that saveState stores under App.ORING_TAB_TAG and restoreState reads
     * back.
     */
    private static final String MODE = "mode";
    private static final String UNIT = "unit";
    private static final String ID = "id";
    private static final String CS = "cs";

    public static ORingFragment newInstance() {
        return new ORingFragment();
    }

    public ORingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oring, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mIDValueEditText = (EditText) view.findViewById(R.id.id_value);
        mIDValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        // The decimal limit comes from getScale for the unit active at creation; updateUnit swaps
        // both filters whenever the unit changes.
        mIDValueEditText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(getScale()) });
        mCSValueEditText = (EditText) view.findViewById(R.id.cs_value);
        mCSValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        mCSValueEditText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(getScale()) });
        mModeSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.segment_mode);
        mUnitSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.segment_unit);
        mList = (RecyclerView) view.findViewById(R.id.list);
        Utils.disallowInterceptTouchEvent(mList);
        NumberPicker14 standardPicker = (NumberPicker14) view.findViewById(R.id.picker1);
        NumberPicker14 csPicker = (NumberPicker14) view.findViewById(R.id.picker2);
        NumberPicker14 idPicker = (NumberPicker14) view.findViewById(R.id.picker3);
        mPickers = new NumberPicker14[] {
                standardPicker,
                csPicker,
                idPicker
        };
        mSubstituteNoteText = view.findViewById(R.id.substitute_note);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mModeSegmentedGroup.setOnCheckedChangeListener(this);
        mUnitSegmentedGroup.setOnCheckedChangeListener(this);
        // The adapter starts with the active unit; updateList passes the unit again on every
        // refresh through setUnit.
        mAdapter = new ValueAdapter(getActivity(), mActiveUnit);
        mList.setLayoutManager(new LinearLayoutManager(mList.getContext()));
        mList.setAdapter(mAdapter);
        // A View keeps one OnTouchListener, so this listener takes the place of the
        // EditTextOnTouchListener set in onViewCreated. Clearing the text fires mTextWatcher, so
        // the list is recomputed for an empty value, which is treated as 0. Returning false lets
        // the EditText still handle the touch and open the keyboard.
        mIDValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mIDValueEditText.setText("");
                return false;
            }
        });
        // The cursor is hidden on any editor action. Only IME_ACTION_DONE, while the fragment is
        // attached to an activity, hides the keyboard, recomputes and reports the action as
        // handled.
        mIDValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.setCursorVisible(false);
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (getActivity() != null) {
                        Utils.hideSoftInput(getActivity(), v);
                        onValueUpdated();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        mIDValueEditText.addTextChangedListener(mTextWatcher);
        mIDValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        // Same clear-on-touch and Done handling as the ID field, here for the CS field.
        mCSValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCSValueEditText.setText("");
                return false;
            }
        });
        mCSValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.setCursorVisible(false);
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (getActivity() != null) {
                        Utils.hideSoftInput(getActivity(), v);
                        onValueUpdated();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        mCSValueEditText.addTextChangedListener(mTextWatcher);
        mCSValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        // Fills the list and the pickers once at startup, using whatever raw values restoreState
        // may already have set.
        updateList();
    }

    /**
     * Reads both fields, stores them as raw data in the active unit and keeps an mm copy in mID
     * and mCS, then refreshes the list. It runs on every text change, so a value is recomputed
     * after each keystroke and not only on Done.
     */
    void onValueUpdated() {
        String idValue = mIDValueEditText.getText().toString();
        String csValue = mCSValueEditText.getText().toString();
        // An empty field or a lone "." counts as 0, so a half-typed decimal such as "." leaves the
        // value at 0 instead of failing to parse.
        mID = TextUtils.isEmpty(idValue) || ".".equals(idValue) ? 0 : Double.valueOf(idValue);
        mCS = TextUtils.isEmpty(csValue) || ".".equals(csValue) ? 0 : Double.valueOf(csValue);
        mIDRawData = mID;
        mCSRawData = mCS;
        // Recording the unit here lets updateUnit tell later whether the raw values need
        // converting for display.
        mRawDataUnit = mActiveUnit;
        // Only inch input needs scaling, by App.INCH_TO_MM_FACTOR; mm input is already in the
        // internal unit.
        if (Unit.INCH == mActiveUnit) {
            mID *= App.INCH_TO_MM_FACTOR;
            mCS *= App.INCH_TO_MM_FACTOR;
        }
        LOG.i("mID: " + mID + ", mCS: " + mCS);
        updateList();
    }

    /**
     * Shared by both fields: losing focus hides the soft keyboard for the view that lost it.
     */
    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                Utils.hideSoftInput(getActivity(), v);
            }
        }
    };

    /**
     * Shared by both fields. Because it reacts to every change, programmatic setText calls
     * (updateIDText, updateCSText, the clear on touch) also run onValueUpdated.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }
        public void onTextChanged(CharSequence s, int start, int before, int count){
            onValueUpdated();
        }
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Writing the text fires mTextWatcher, which re-reads both fields and overwrites the raw data
     * and the raw unit.
     */
    void updateIDText(double value) {
        mIDValueEditText.setText(String.valueOf(value));
    }

    void updateIDUnitLabel(Unit unit) {
        TextView idUnitLabelTextView = (TextView) mRootView.findViewById(R.id.id_unit);
        idUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    void updateCSText(double value) {
        mCSValueEditText.setText(String.valueOf(value));
    }

    void updateCSUnitLabel(Unit unit) {
        TextView csUnitLabelTextView = (TextView) mRootView.findViewById(R.id.cs_unit);
        csUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    /**
     * Fills the two value labels of the scroll-mode drawing with the picker labels as shown,
     * tolerance included.
     */
    void updateGraphic(String cs, String id) {
        TextView csTextView = (TextView) mRootView.findViewById(R.id.cs_graphic_value);
        TextView idTextView = (TextView) mRootView.findViewById(R.id.id_graphic_value);
        csTextView.setText(cs);
        idTextView.setText(id);
    }

    /**
     * Appends the ring's normalized standard to the standard label prefix; with a null ring only
     * the prefix is shown.
     */
    void updateStandardLabel(ORing oRing) {
        TextView standardLabelTextView = (TextView) mRootView.findViewById(R.id.standard_label);
        String standard = getString(R.string.standard_label);
        standard += oRing != null ? oRing.getNormalizedStandard(getActivity()) : "";
        standardLabelTextView.setText(standard);
    }

    /**
     * Type mode shows the input fields, their note and the substitute note, the last only if
     * mHasSubstituted is set. Scroll mode shows the picker frame and the drawing's value labels
     * instead. Any other mode leaves visibility unchanged.
     */
    void updateMode() {
        if (mActiveMode == Mode.TYPE) {
            mRootView.findViewById(R.id.frame_type_mode).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.input_container).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.input_note).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.frame_scroll_mode).setVisibility(View.GONE);
            mSubstituteNoteText.setVisibility(mHasSubstituted ? View.VISIBLE : View.GONE); // only when a substitute is listed
            mRootView.findViewById(R.id.cs_graphic_value_container).setVisibility(View.GONE);
            mRootView.findViewById(R.id.id_graphic_value_container).setVisibility(View.GONE);
        } else if (mActiveMode == Mode.SCROLL) {
            mRootView.findViewById(R.id.frame_type_mode).setVisibility(View.GONE);
            mRootView.findViewById(R.id.input_container).setVisibility(View.GONE);
            mRootView.findViewById(R.id.input_note).setVisibility(View.GONE);
            mSubstituteNoteText.setVisibility(View.GONE);
            mRootView.findViewById(R.id.frame_scroll_mode).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.cs_graphic_value_container).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.id_graphic_value_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-displays the entered values in the newly active unit and then refreshes the list.
     */
    void updateUnit() {
        TextView note = (TextView) mRootView.findViewById(R.id.input_note);
        note.setText(mActiveUnit == Unit.MM
                ? R.string.please_enter_value_second
                : R.string.please_enter_value_third);

        // The filters are replaced before the converted text is written, so the new text passes
        // through a filter built for the new unit's decimal limit (3 for inch, 2 for mm).
        mIDValueEditText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(getScale()) });
        mCSValueEditText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(getScale()) });

        // Converts only when the raw unit differs from the active one. For example, with 10 mm
        // entered and inch now active, the shown value is 10 / App.INCH_TO_MM_FACTOR, rounded to 3
        // places.
        double id = mRawDataUnit != mActiveUnit
                ? (Unit.INCH == mActiveUnit
                        ? mIDRawData / App.INCH_TO_MM_FACTOR
                        : mIDRawData * App.INCH_TO_MM_FACTOR)
                : mIDRawData;
        double cs = mRawDataUnit != mActiveUnit
                ? (Unit.INCH == mActiveUnit
                        ? mCSRawData / App.INCH_TO_MM_FACTOR
                        : mCSRawData * App.INCH_TO_MM_FACTOR)
                : mCSRawData;

        // Both values are computed before either text is written. The first setText re-enters
        // onValueUpdated, which replaces the raw fields, and at that point the CS field still
        // holds its old text read in the new unit. Writing the CS text then triggers another pass
        // that reads both fields in the new unit.
        updateIDText(Utils.getRoundedValue(getScale(), id));
        updateCSText(Utils.getRoundedValue(getScale(), cs));
        updateIDUnitLabel(mActiveUnit);
        updateCSUnitLabel(mActiveUnit);
        updateList();
    }

    /**
     * Recomputes the matches from the raw values in their own unit, swaps them into the adapter
     * under the active unit and then rebuilds the pickers.
     */
    void updateList() {
        if (mAdapter != null) {
            List<ORing> oRings = calculate(mRawDataUnit, mIDRawData, mCSRawData);
            mAdapter.clear();
            mAdapter.setUnit(mActiveUnit);
            mAdapter.add(oRings);
            updatePicker();
        }
    }

    /**
     * Number of decimals used for input filters and labels: 3 in inch, 2 in mm.
     */
    int getScale() {
        return Unit.INCH == mActiveUnit ? 3 : 2;
    }

    /**
     * Loads every standard into the first picker and selects index 0. It then cascades through
     * updateCsPicker with the first standard returned.
     */
    void updatePicker() {
        List<Integer> standards = ((MainActivity) getActivity()).getDb().fetchAllORingStandards();
        LOG.i("found ORing standard size : " + standards.size());

        String[] displayedValues = new String[standards.size()];
        int standardToLoad = 0;
        int i = 0;
        // Labels keep the database order, so picker index i corresponds to the i-th standard and
        // index 0 to standardToLoad.
        for (int standard : standards) {
            if (i == 0) {
                standardToLoad = standard;
            }
            displayedValues[i++] = Standard.toString(getActivity(), standard);
        }

        for (NumberPicker14 picker : mPickers) {
            Utils.setNumberPickerDividerColor(picker, Utils.getColorFromResource(getActivity(), R.color.accent));
        }

        final NumberPicker14 standardPicker = mPickers[0];
        // The picker is left out of the parent's saved view state but keeps its own, so the
        // parent's restore does not reapply an old index over the freshly loaded values.
        standardPicker.setSaveFromParentEnabled(false);
        standardPicker.setSaveEnabled(true);
        // The old labels are cleared first, so the min and max can change without being checked
        // against the previous, possibly shorter array.
        standardPicker.setDisplayedValues(null);
        standardPicker.setMinValue(0);
        standardPicker.setMaxValue(displayedValues.length - 1);
        standardPicker.setDisplayedValues(displayedValues);
        standardPicker.setWrapSelectorWheel(false);
        standardPicker.setValue(0);
        // Maps the chosen label back to a Standard and reloads the CS picker for it, which in turn
        // resets the ID picker.
        standardPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.clearFocus();
                LOG.i("newVal: " + picker.getDisplayedValues()[newVal]);
                Standard standard = Standard.fromString(ORingFragment.this.getActivity(), picker.getDisplayedValues()[newVal]);
                LOG.i("standard: " + standard);
                updateCsPicker(mActiveUnit, standard.value());
            }
        });
        updateCsPicker(mActiveUnit, standardToLoad);
    }

    /**
     * Loads the CS values and tolerances for one standard, in the given unit, into the second
     * picker and selects index 0. It then cascades into updateIdPicker with the first CS returned.
     */
    void updateCsPicker(Unit unit, int standard) {
        LOG.i("updateCsPicker standard: " + standard);
        Map<Double, Double> csAndTolerances = ((MainActivity) getActivity()).getDb().fetchORingCsAndCsTolerancesByStandard(unit, standard);
        LOG.i("found ORing cs / cs tolerance size : " + csAndTolerances.size());

        String[] displayedValues = new String[csAndTolerances.size()];
        double csToLoad = 0;
        int i = 0;
        for (Map. Entry<Double, Double> entry : csAndTolerances.entrySet()) {
            double cs = entry.getKey();
            double tolerance = entry.getValue();
            if (i == 0) {
                csToLoad = cs;
            }
            // Each label reads as the CS, then "(±", then the tolerance and ")", both rounded by
            // getScale. For example, "2.62(±0.08)" in mm.
            displayedValues[i++] = Utils.getRoundedString(getScale(), cs)
                    + "(\u00B1"
                    + Utils.getRoundedString(getScale(), tolerance) + ")";
        }

        final NumberPicker14 csPicker = mPickers[1];
        csPicker.setSaveFromParentEnabled(false);
        csPicker.setSaveEnabled(true);
        csPicker.setDisplayedValues(null);
        csPicker.setMinValue(0);
        csPicker.setMaxValue(displayedValues.length - 1);
        csPicker.setDisplayedValues(displayedValues);
        csPicker.setWrapSelectorWheel(false);
        csPicker.setValue(0);
        csPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.clearFocus();
                LOG.i("newVal: " + picker.getDisplayedValues()[newVal]);
                // Recovers the CS from the text before "(", so "2.62(±0.08)" gives 2.62, the
                // rounded value that the label shows.
                double cs = Double.valueOf(picker.getDisplayedValues()[newVal].split("\\(")[0]);
                LOG.i("cs: " + cs);
                // The standard captured from this method's parameter is passed along, so the ID
                // list stays within the standard currently chosen.
                updateIdPicker(mActiveUnit, standard, cs, picker.getDisplayedValues()[newVal]);
            }
        });
        // The initial load uses the first map entry's unrounded CS, together with the first label
        // for the drawing.
        updateIdPicker(mActiveUnit, standard, csToLoad, displayedValues[0]);
    }

    /**
     * Loads the rings of one standard and CS into the third picker and selects index 0. It then
     * shows the chosen CS and ID labels in the drawing and the matching ring's standard.
     */
    void updateIdPicker(Unit unit, int standard, double cs, String csDisplayValue) {
        LOG.i("updateIdPicker standard: " + standard + ", cs: " + cs);
        List<ORing> oRings = ((MainActivity) getActivity()).getDb().fetchORingsByCsAndStandard(unit, cs, standard);
        LOG.i("found ORing id / id tolerance size : " + oRings.size());

        final Map<Double, ORing> oRingMaps = new HashMap<>();
        String[] displayedValues = new String[oRings.size()];
        double idToLoad = 0;
        int i = 0;
        for (ORing oRing : oRings) {
            // The ID is rounded to the display scale before it is used as a map key or label, so a
            // parsed label can find its key again.
            double id = Utils.getRoundedValue(getScale(), Unit.MM == unit ? oRing.getId_mm() : oRing.getId_inch());
            double tolerance = Unit.MM == unit ? oRing.getId_tolerance_mm() : oRing.getId_tolerance_inch();
            if (i == 0) {
                idToLoad = id;
            }
            // The key is the ID in the active unit, rounded as its label shows it. Rings sharing
            // that ID keep only the last one seen.
            oRingMaps.put(id, oRing);
            displayedValues[i++] = Utils.getRoundedString(getScale(), id)
                    + "(\u00B1"
                    + Utils.getRoundedString(getScale(), tolerance) + ")";
        }

        final NumberPicker14 idPicker = mPickers[2];
        idPicker.setSaveFromParentEnabled(false);
        idPicker.setSaveEnabled(true);
        idPicker.setDisplayedValues(null);
        idPicker.setMinValue(0);
        idPicker.setMaxValue(displayedValues.length - 1);
        idPicker.setDisplayedValues(displayedValues);
        idPicker.setWrapSelectorWheel(false);
        idPicker.setValue(0);
        // On each change the drawing gets the current CS label together with the newly chosen ID
        // label.
        idPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.clearFocus();
                LOG.i("newVal: " + picker.getDisplayedValues()[newVal]);
                double id = Double.valueOf(picker.getDisplayedValues()[newVal].split("\\(")[0]);
                LOG.i("id: " + id);
                updateGraphic(csDisplayValue, picker.getDisplayedValues()[newVal]);
                // The lookup uses the ID parsed from the rounded label, which is how the keys are
                // rounded.
                updateStandardLabel(oRingMaps.get(id));
            }
        });
        updateGraphic(csDisplayValue, displayedValues[0]);
        // For the first entry the key is idToLoad, which holds the same rounded value that was
        // used when the map was filled.
        updateStandardLabel(oRingMaps.get(idToLoad));
    }

    /**
     * Returns the list shown in type mode, with each ring tagged PERFECT, SUBSTITUTE or CLOSE. As
     * a side effect it sets mHasSubstituted and the visibility of the substitute note.
     */
    List<ORing> calculate(Unit unit, double id, double cs) {
        List<ORing> oRings = ((MainActivity) getActivity()).getDb().fetchORingsByIdAndCs(unit, id, cs);
        LOG.i("found matched ORing size : " + oRings.size());

        List<ORing> activeSubstitutedORings = new ArrayList<>();
        // With exact hits, the hits are tagged PERFECT and the substitutes recorded for each are
        // appended as SUBSTITUTE. With no hits, nearby rings are tagged from the tolerance check
        // below.
        if (oRings.size() > 0) {
            // collect the substitutes of every matched ORing
            for (ORing oRing : oRings) {
                oRing.setMatch(Match.PERFECT);
                activeSubstitutedORings.addAll(((MainActivity) getActivity()).getDb().fetchSubstitutedORingsByORing(oRing));
            }
            // The substitutes of several hits can overlap, so repeats are dropped before tagging;
            // the combined list is deduplicated again below.
            activeSubstitutedORings = Utils.removeDuplicates(activeSubstitutedORings);
            LOG.i("found substituted ORing size : " + activeSubstitutedORings.size());
            for (ORing oRing : activeSubstitutedORings) {
                oRing.setMatch(Match.SUBSTITUTE);
            }
            // list both matched and substituted ORings
            oRings.addAll(activeSubstitutedORings);
            oRings = Utils.removeDuplicates(oRings);
            LOG.i("found matched+substituted ORing size : " + oRings.size());
        } else {
            // Looks first for rings that are close by CS; only an empty result falls through to
            // the nearest rings by ID and CS.
            oRings = ((MainActivity) getActivity()).getDb().fetchClosestORingsByCs(unit, id, cs);
            if (oRings.size() == 0) {
                // nothing close found, fall back to the nearest sizes
                oRings = ((MainActivity) getActivity()).getDb().fetchNearestORingsByIdAndCs(unit, id, cs);
            }
            LOG.i("found closest ORing size : " + oRings.size());
            Collections.sort(oRings, new ORingComparator());

            // The tolerance check runs in mm, because the ring fields it compares with are the mm
            // ones, whatever unit the input was given in.
            double basedId = unit == Unit.INCH ? id * App.INCH_TO_MM_FACTOR : id;
            double basedCS = unit == Unit.INCH ? cs * App.INCH_TO_MM_FACTOR : cs;
            for (ORing oRing : oRings) {
                // Inclusive window on both dimensions. For example, a ring of ID 20.00±0.20 and CS
                // 2.00±0.08 becomes SUBSTITUTE for an input of ID 20.15 and CS 1.95, since
                // 19.80≤20.15≤20.20 and 1.92≤1.95≤2.08. An input ID of 20.30 makes it CLOSE.
                if (oRing.getId_mm() - oRing.getId_tolerance_mm() <= basedId && oRing.getId_mm() + oRing.getId_tolerance_mm() >= basedId
                        && oRing.getCs_mm() - oRing.getCs_tolerance_mm() <= basedCS && oRing.getCs_mm() + oRing.getCs_tolerance_mm() >= basedCS) {
                    oRing.setMatch(Match.SUBSTITUTE);
                } else {
                    oRing.setMatch(Match.CLOSE);
                }
            }
        }

        // show the substitute note only when a substitute is listed
        mHasSubstituted = false;
        for (ORing oRing : oRings) {
            if (oRing.getMatch() == Match.SUBSTITUTE) {
                mHasSubstituted = true;
                break;
            }
        }

        // Same visibility rule as updateMode: the note is only visible in type mode.
        mSubstituteNoteText.setVisibility(mActiveMode == Mode.TYPE && mHasSubstituted
                ? View.VISIBLE
                : View.GONE);

        return oRings;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The mode buttons only toggle visibility through updateMode. The unit buttons go through
        // updateUnit, which converts the shown values and refreshes the list.
        switch (checkedId) {
            case R.id.btn_mode_type:
                mActiveMode = Mode.TYPE;
                updateMode();
                break;
            case R.id.btn_mode_scroll:
                mActiveMode = Mode.SCROLL;
                updateMode();
                break;
            case R.id.btn_unit_mm:
                mActiveUnit = Unit.MM;
                updateUnit();
                break;
            case R.id.btn_unit_inch:
                mActiveUnit = Unit.INCH;
                updateUnit();
                break;
        }
    }

    /**
     * Shows one row per ring in mUnit, with a status icon and color set by its match tag.
     * updateList drives it through clear, setUnit and add, in that order.
     */
    public static class ValueAdapter extends RecyclerView.Adapter<ValueAdapter.ViewHolder> {

        private Context mContext;
        private Unit mUnit;
        private List<ORing> mValues;

        /**
         * The list starts null until the first add, and getItemCount reports 0 until then.
         */
        public ValueAdapter(Context context, Unit unit) {
            mContext = context;
            mUnit = unit;
        }

        @Override
        public int getItemCount() {
            return mValues != null ? mValues.size() : 0;
        }

        /**
         * The first call keeps the caller's list object itself; later calls copy items into that
         * same object. clear therefore empties whatever list was first passed in.
         */
        public void add(List<ORing> values) {
            if (mValues == null) {
                mValues = values;
            } else {
                mValues.addAll(values);
            }
            notifyDataSetChanged();
        }

        public void setUnit(Unit unit) {
            mUnit = unit;
            notifyDataSetChanged();
        }

        /**
         * Sends no change notification; the add that updateList always calls next does that.
         */
        public void clear() {
            if (mValues != null) {
                mValues.clear();
            }
        }

        /**
         * Same rule as the fragment's getScale, but based on the unit given through setUnit.
         */
        int getScale() {
            return Unit.INCH == mUnit ? 3 : 2;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_oring, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (mValues != null) {
                // Even positions use the "odd" color, so the first row, position 0, counts as row
                // one.
                holder.mView.setBackgroundColor(position % 2 == 0
                        ? Utils.getColorFromResource(mContext, R.color.row_odd_background)
                        : Utils.getColorFromResource(mContext, R.color.row_even_background));
                Match match = mValues.get(position).getMatch();
                // PERFECT and SUBSTITUTE get their own icons; CLOSE, and any other tag, gets the
                // third.
                if (Match.PERFECT == match) {
                    holder.mStatusView.setImageResource(R.drawable.indicator1);
                } else if (Match.SUBSTITUTE == match) {
                    holder.mStatusView.setImageResource(R.drawable.indicator2);
                } else {
                    holder.mStatusView.setImageResource(R.drawable.indicator3);
                }
                // Only PERFECT rows use the accent text color; every other row is black.
                holder.mTextView1.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView2.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView3.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView4.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView5.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                // Every figure is read from the mm or inch fields according to mUnit, so setUnit
                // switches all columns at once.
                double id = mUnit == Unit.MM ? mValues.get(position).getId_mm() : mValues.get(position).getId_inch();
                double idTolerance = mUnit == Unit.MM ? mValues.get(position).getId_tolerance_mm() : mValues.get(position).getId_tolerance_inch();
                double cs = mUnit == Unit.MM ? mValues.get(position).getCs_mm() : mValues.get(position).getCs_inch();
                double csTolerance = mUnit == Unit.MM ? mValues.get(position).getCs_tolerance_mm() : mValues.get(position).getCs_tolerance_inch();
                String standard = mValues.get(position).getNormalizedStandard(mContext);
                holder.mTextView1.setText(Utils.getRoundedString(getScale(), id));
                holder.mTextView2.setText(Utils.getRoundedString(getScale(), idTolerance));
                holder.mTextView3.setText(Utils.getRoundedString(getScale(), cs));
                holder.mTextView4.setText(Utils.getRoundedString(getScale(), csTolerance));
                holder.mTextView5.setText(standard);
                // The sixth column is derived from the ring using the normalized standard shown in
                // the fifth column.
                holder.mTextView6.setText(mValues.get(position).getCollocated(standard));
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mStatusView;
            public final TextView mTextView1;
            public final TextView mTextView2;
            public final TextView mTextView3;
            public final TextView mTextView4;
            public final TextView mTextView5;
            public final TextView mTextView6;

            public ViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                mStatusView = (ImageView) itemView.findViewById(R.id.status);
                mTextView1 = (TextView) itemView.findViewById(R.id.text1);
                mTextView2 = (TextView) itemView.findViewById(R.id.text2);
                mTextView3 = (TextView) itemView.findViewById(R.id.text3);
                mTextView4 = (TextView) itemView.findViewById(R.id.text4);
                mTextView5 = (TextView) itemView.findViewById(R.id.text5);
                mTextView6 = (TextView) itemView.findViewById(R.id.text6);
            }
        }

    }

    @Override
    protected void saveState() {
        LOG.d("mIDRawData: " + mIDRawData + ", mCSRawData: " + mCSRawData + ", mRawDataUnit: " + mRawDataUnit + ", mActiveUnit: " + mActiveUnit);
        Bundle state = new Bundle();
        state.putInt(MODE, mActiveMode.ordinal());
        // Before anything has been entered, mRawDataUnit is null and the active unit is stored
        // instead.
        state.putInt(UNIT, mRawDataUnit != null ? mRawDataUnit.ordinal() : mActiveUnit.ordinal());
        state.putDouble(ID, mIDRawData);
        state.putDouble(CS, mCSRawData);
        App.VIEW_STATE.put(App.ORING_TAB_TAG, state);
    }

    @Override
    protected void restoreState() {
        if (App.VIEW_STATE.containsKey(App.ORING_TAB_TAG)) {
            Bundle state = App.VIEW_STATE.get(App.ORING_TAB_TAG);
            if (state.containsKey(ID) && state.containsKey(CS) && state.containsKey(MODE) && state.containsKey(UNIT)) {
                mActiveMode = Mode.fromOrdinal(state.getInt(MODE));
                mRawDataUnit = Unit.fromOrdinal(state.getInt(UNIT));
                mIDRawData = state.getDouble(ID);
                mCSRawData = state.getDouble(CS);
                // The raw unit becomes the active unit, so the raw values can be shown as they
                // were typed, with no conversion.
                mActiveUnit = mRawDataUnit;
                mID = Unit.INCH == mActiveUnit ? mIDRawData * App.INCH_TO_MM_FACTOR : mIDRawData;
                mCS = Unit.INCH == mActiveUnit ? mCSRawData * App.INCH_TO_MM_FACTOR : mCSRawData;
                LOG.d("mIDRawData: " + mIDRawData + ", mID: " + mID + ", mCSRawData: " + mCSRawData + ", mCS: " + mCS + ", mRawDataUnit: " + mRawDataUnit);
                // A stored ordinal of 0 selects the type or mm button; any other value selects
                // scroll or inch.
                mModeSegmentedGroup.check(state.getInt(MODE) == 0 ? R.id.btn_mode_type : R.id.btn_mode_scroll);
                mUnitSegmentedGroup.check(state.getInt(UNIT) == 0 ? R.id.btn_unit_mm : R.id.btn_unit_inch);
                // These writes fire mTextWatcher, which re-reads the values under the restored
                // active unit. updateUnit then finds the raw and active units equal and shows the
                // values unconverted.
                updateIDText(mIDRawData);
                updateCSText(mCSRawData);
                updateMode();
                updateUnit();
            }
        }
    }

}
