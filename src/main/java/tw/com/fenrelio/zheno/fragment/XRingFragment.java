/*
 * Drives an X-ring lookup screen with two ways to choose a ring. In type mode the user enters
 * inner diameter and width in millimetres or inches. Each edit parses both fields, keeps the raw
 * values with their unit, and refills a RecyclerView from the activity's database: exact matches
 * plus their substitutes, or else the closest rings, sorted. In scroll mode three chained pickers
 * narrow width, then inner diameter, then show the standard, and each choice queries the database
 * for the next picker. Mode, unit and material radio groups change shared fields and trigger
 * redraws, while saveState and restoreState keep the raw inputs in App.VIEW_STATE.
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
import java.util.List;
import java.util.Map;

import tw.com.fenrelio.zheno.App;
import tw.com.fenrelio.zheno.MainActivity;
import tw.com.fenrelio.zheno.R;
import tw.com.fenrelio.zheno.model.Match;
import tw.com.fenrelio.zheno.model.Material;
import tw.com.fenrelio.zheno.model.Mode;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.model.XRing;
import tw.com.fenrelio.zheno.model.XRingComparator;
import tw.com.fenrelio.zheno.ui.NumberPicker14;
import tw.com.fenrelio.zheno.utils.DecimalDigitsInputFilter;
import tw.com.fenrelio.zheno.utils.EditTextOnTouchListener;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;

/**
 * Acts as the radio-group callback for the mode and unit groups. Material uses its own anonymous
 * listener.
 */
public class XRingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    private View mRootView;
    private EditText mIDValueEditText;
    private EditText mWValueEditText;
    private SegmentedGroup mModeSegmentedGroup;
    private SegmentedGroup mUnitSegmentedGroup;
    private RadioGroup mMaterialOptions;
    private RecyclerView mList;
    private ValueAdapter mAdapter;
    private NumberPicker14[] mPickers;
    /**
     * These are the last parsed field values exactly as typed, with the unit they were typed in.
     * These raw values, not the millimetre copies, are what the database queries and the saved
     * state use.
     */
    private double mIDRawData;
    private double mWRawData;
    private Unit mRawDataUnit;
    /**
     * Millimetre copies of the inputs, converted from inches when needed. They are set in
     * onValueUpdated and restoreState and read by the log calls.
     */
    private double mID;
    private double mW;

    /**
     * Starting selections. restoreState may replace them, and the radio groups change them
     * afterwards.
     */
    private Mode mActiveMode = Mode.TYPE;
    private Unit mActiveUnit = Unit.MM;
    private Material mActiveMaterial = Material.NBR;

    /**
     * Bundle keys for the tab state stored in App.VIEW_STATE.
     */
    private static final String ID = "id";
    private static final String W = "w";
    private static final String MODE = "mode";
    private static final String MATERIAL = "material";
    private static final String UNIT = "unit";

    public static XRingFragment newInstance() {
        return new XRingFragment();
    }

    public XRingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xring, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so later helpers can look up labels and frames by id when they need them.
        mRootView = view;
        mIDValueEditText = (EditText) view.findViewById(R.id.id_value);
        mIDValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        // Limits typed decimals to getScale() places for the current unit. updateUnit rebuilds
        // these filters whenever the unit changes.
        mIDValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});

        mWValueEditText = (EditText) view.findViewById(R.id.w_value);
        mWValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        mWValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});

        mModeSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.segment_mode);
        mUnitSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.segment_unit);
        mMaterialOptions = (RadioGroup) mRootView.findViewById(R.id.material_options);
        mList = (RecyclerView) view.findViewById(R.id.list);

        Utils.disallowInterceptTouchEvent(mList);

        NumberPicker14 wPicker = (NumberPicker14) view.findViewById(R.id.picker1);
        NumberPicker14 idPicker = (NumberPicker14) view.findViewById(R.id.picker2);
        NumberPicker14 standardPicker = (NumberPicker14) view.findViewById(R.id.picker3);

        // Order matters: index 0 is width, 1 is inner diameter and 2 is standard, and the picker
        // helpers address them by these indices.
        mPickers = new NumberPicker14[]{wPicker, idPicker, standardPicker};
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One shared callback serves both segmented groups because their button ids are distinct.
        mModeSegmentedGroup.setOnCheckedChangeListener(this);
        mUnitSegmentedGroup.setOnCheckedChangeListener(this);

        // Built here because it needs the activity as context. Until this runs, updateList does
        // nothing.
        mAdapter = new ValueAdapter(getActivity(), mActiveMaterial, mActiveUnit);
        mList.setLayoutManager(new LinearLayoutManager(mList.getContext()));
        mList.setAdapter(mAdapter);

        // Any other checked id leaves the material unchanged.
        mMaterialOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch (checkedId) {
                    case R.id.option_nbr:
                        mActiveMaterial = Material.NBR;
                        updateList();
                        break;
                    case R.id.option_fkm:
                        mActiveMaterial = Material.FKM;
                        updateList();
                        break;
                }
            }
        });

        // Replaces the touch listener set in onViewCreated, since a view holds one touch listener.
        // Tapping clears the field, and clearing fires mTextWatcher, so the inputs drop to 0 and
        // the list refreshes. Returning false lets the EditText still handle the touch and take
        // focus.
        mIDValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mIDValueEditText.setText("");
                return false;
            }
        });
        mIDValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;

                // Hides the cursor for any editor action, not only Done.
                view.setCursorVisible(false);

                // Only Done, with an attached activity, is consumed. Other actions return false so
                // the default IME handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (getActivity() != null) {
                        Utils.hideSoftInput(getActivity(), view);
                        onValueUpdated();

                        handled = true;
                    }
                }

                return handled;
            }
        });
        // Every keystroke reparses both fields and refreshes the list.
        mIDValueEditText.addTextChangedListener(mTextWatcher);
        mIDValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);

        // Same clear-on-touch and Done handling as the inner-diameter field.
        mWValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mWValueEditText.setText("");
                return false;
            }
        });
        mWValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;

                view.setCursorVisible(false);

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (getActivity() != null) {
                        Utils.hideSoftInput(getActivity(), view);
                        onValueUpdated();

                        handled = true;
                    }
                }

                return handled;
            }
        });
        mWValueEditText.addTextChangedListener(mTextWatcher);
        mWValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);

        // Fills the list and the pickers once with the starting state.
        updateList();
    }

    /**
     * Hides the keyboard when either field loses focus. Gaining focus does nothing.
     */
    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                Utils.hideSoftInput(getActivity(), v);
            }
        }
    };

    TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Fires on every change, including the programmatic setText calls from updateUnit and
            // restoreState.
            onValueUpdated();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Reads both fields whichever one changed, so the raw pair comes from the same moment and is
     * tagged with the unit active at that moment.
     */
    void onValueUpdated() {
        String id = mIDValueEditText.getText().toString();
        String w = mWValueEditText.getText().toString();
        // Empty text and a lone "." both mean 0, because Double.valueOf throws on them. For
        // example, "1." parses as 1.0.
        mID = !TextUtils.isEmpty(id) && !".".equals(id) ? Double.valueOf(id) : 0.00d;
        mW = !TextUtils.isEmpty(w) && !".".equals(w) ? Double.valueOf(w) : 0.00d;

        mIDRawData = mID;
        mWRawData = mW;
        // Recording the unit lets updateUnit later tell whether the raw pair must be converted.
        mRawDataUnit = mActiveUnit;

        // mID and mW are kept in millimetres
        if (Unit.INCH == mActiveUnit) {
            // Example: typing 2 with INCH active leaves mIDRawData at 2 and sets mID to 2 times
            // INCH_TO_MM_FACTOR.
            mID = mID * App.INCH_TO_MM_FACTOR;
            mW = mW * App.INCH_TO_MM_FACTOR;
        }

        LOG.i("mID: " + mID + ", mW: " + mW);

        updateList();
    }

    /**
     * Setting the text fires mTextWatcher, which re-reads both fields into the raw values.
     */
    void updateIDText(double id) {
        mIDValueEditText.setText(String.valueOf(id));
    }

    /**
     * Looks the label up on each call instead of caching it.
     */
    void updateIDUnitLabel(Unit unit) {
        TextView idUnitLabelTextView = (TextView) mRootView.findViewById(R.id.id_unit);
        idUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    void updateWText(double w) {
        mWValueEditText.setText(String.valueOf(w));
    }

    void updateWUnitLabel(Unit unit) {
        TextView wUnitLabelTextView = (TextView) mRootView.findViewById(R.id.w_unit);
        wUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    /**
     * Visible only in scroll mode. It receives the picker display strings, tolerance part
     * included.
     */
    void updateGraphic(String w, String id) {
        TextView wTextView = (TextView) mRootView.findViewById(R.id.w_graphic_value);
        TextView idTextView = (TextView) mRootView.findViewById(R.id.id_graphic_value);

        wTextView.setText(w);
        idTextView.setText(id);
    }

    /**
     * Type mode shows the input frame and note and hides the scroll frame and the graphic values;
     * scroll mode does the reverse. Any other mode changes nothing.
     */
    void updateMode() {
        if (mActiveMode == Mode.TYPE) {
            mRootView.findViewById(R.id.frame_type_mode).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.input_container).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.input_note).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.frame_scroll_mode).setVisibility(View.GONE);
            mRootView.findViewById(R.id.w_graphic_value_container).setVisibility(View.GONE);
            mRootView.findViewById(R.id.id_graphic_value_container).setVisibility(View.GONE);
        } else if (mActiveMode == Mode.SCROLL) {
            mRootView.findViewById(R.id.frame_type_mode).setVisibility(View.GONE);
            mRootView.findViewById(R.id.input_container).setVisibility(View.GONE);
            mRootView.findViewById(R.id.input_note).setVisibility(View.GONE);
            mRootView.findViewById(R.id.frame_scroll_mode).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.w_graphic_value_container).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.id_graphic_value_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the stored raw pair into the newly active unit, rewrites both fields rounded to
     * that unit's scale, and rebuilds the labels, the list and the pickers.
     */
    void updateUnit() {
        TextView textView = (TextView) mRootView.findViewById(R.id.input_note);
        // The filters are rebuilt first so the text written below is filtered with the new number
        // of decimals.
        textView.setText(mActiveUnit == Unit.MM ? R.string.please_enter_value_second : R.string.please_enter_value_third);
        mIDValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter( getScale())});
        mWValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});

        double id = mIDRawData;
        double w = mWRawData;

        // No conversion happens when the raw pair was already entered in the active unit, for
        // example right after restoreState makes both units equal.
        if (mRawDataUnit != mActiveUnit) {
            if (Unit.INCH == mActiveUnit) {
                // Example: a raw width of 3 mm switched to INCH becomes 3 / INCH_TO_MM_FACTOR,
                // then is rounded to 3 decimals.
                id = mIDRawData / App.INCH_TO_MM_FACTOR;
                w = mWRawData / App.INCH_TO_MM_FACTOR;
            } else {
                id = mIDRawData * App.INCH_TO_MM_FACTOR;
                w = mWRawData * App.INCH_TO_MM_FACTOR;
            }
        }

        // Each of these setText calls fires mTextWatcher, so onValueUpdated re-reads the fields
        // and re-tags the raw pair with mActiveUnit.
        updateIDText(Utils.getRoundedValue(getScale(), id));
        updateWText(Utils.getRoundedValue(getScale(), w));
        updateIDUnitLabel(mActiveUnit);
        updateWUnitLabel(mActiveUnit);
        updateList();
    }

    /**
     * Does nothing before onActivityCreated creates the adapter. It queries with the raw values in
     * the unit they were typed in; before any input, that unit is null and both values are 0.
     */
    void updateList() {
        if (mAdapter != null) {
            List<XRing> values = calculate(mActiveMaterial, mRawDataUnit, mIDRawData, mWRawData);
            // The adapter keeps the list it was first given and empties it here, so new results
            // are appended into that same list. clear itself does not notify; the setters below
            // do.
            mAdapter.clear();
            mAdapter.setMaterial(mActiveMaterial);
            mAdapter.setUnit(mActiveUnit);
            mAdapter.add(values);

            // Rebuilding the pickers here resets them to their first entries on every list
            // refresh, including while typing.
            updatePicker();
        }
    }

    /**
     * Inch values get 3 decimals and millimetre values get 2. The adapter has its own copy, keyed
     * to its own unit.
     */
    int getScale() {
        return Unit.INCH == mActiveUnit ? 3 : 2;
    }

    /**
     * Fills the width picker from the database's width-to-tolerance map for the active material
     * and unit, selects the first entry, and cascades into the inner-diameter picker with that
     * width.
     */
    void updatePicker() {
        Map<Double, Double> map = ((MainActivity) getActivity()).getDb().fetchAllXRingWAndWTolerances(mActiveMaterial, mActiveUnit);
        LOG.i("found XRing w size : " + map.size());
        String[] values;
        double defaultW = 0d;

        values = new String[map.size()];
        int index = 0;
        // Entry order is the map's iteration order, and the first key becomes the default width.
        for (Map.Entry<Double, Double> entry : map.entrySet()) {
            if (index == 0) {
                defaultW = entry.getKey();
            }

            // Each label is the width followed by ±tolerance in parentheses, e.g. 1.78(±0.08) when
            // rounding gives 1.78 and 0.08. The listener later splits on the parenthesis to read
            // the width back.
            values[index] = Utils.getRoundedString(getScale(), entry.getKey()) + "("
                    + "\u00B1" + Utils.getRoundedString(getScale(), entry.getValue()) + ")";
            index++;
        }

        // The divider colour is reapplied to all three pickers on each rebuild.
        for (NumberPicker14 picker : mPickers) {
            Utils.setNumberPickerDividerColor(picker, Utils.getColorFromResource(getActivity(), R.color.accent));
        }

        final NumberPicker14 wPicker = mPickers[0];
        // Keeps the view hierarchy's automatic save and restore away from this picker, so a
        // restored position cannot override the one set here.
        wPicker.setSaveFromParentEnabled(false);
        wPicker.setSaveEnabled(true);
        // Labels are cleared before the range changes and reattached once min and max fit the new
        // array, so old labels are never paired with the new range.
        wPicker.setDisplayedValues(null);
        wPicker.setMinValue(0);
        wPicker.setMaxValue(values.length - 1);
        wPicker.setDisplayedValues(values);
        wPicker.setWrapSelectorWheel(false);
        wPicker.setValue(0);
        wPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                picker.clearFocus();

                LOG.i("newVal: " + picker.getDisplayedValues()[newVal]);

                // Recovers the width from the label text, so it has the rounded display precision,
                // not the database value. For example, 1.78(±0.08) yields 1.78.
                double w = Double.valueOf(picker.getDisplayedValues()[newVal].split("\\(")[0]);

                LOG.i("w: " + w);

                // Passes the full label along so the graphic can show it with its tolerance.
                updateIdPicker(mActiveMaterial, mActiveUnit, w, picker.getDisplayedValues()[newVal]);
            }
        });
        // The initial cascade uses the unrounded default width taken from the map key.
        updateIdPicker(mActiveMaterial, mActiveUnit, defaultW, values[0]);
    }

    /**
     * Lists the inner diameters of rings with width w, choosing the mm or inch and NBR or FKM
     * columns, then selects the first and cascades into the standard picker. wDisplayValue is only
     * forwarded to updateGraphic.
     */
    void updateIdPicker(Material material, Unit unit, final double w, final String wDisplayValue) {
        LOG.i("updateIdPicker w: " + w);

        List<XRing> values = ((MainActivity) getActivity()).getDb().fetchXRingsByW(material, unit, w);
        LOG.i("found XRing id / id tolerance size : " + values.size());
        String[] ids;
        double id;
        double id_tolerance;
        double defaultID = 0d;

        ids = new String[values.size()];
        int index = 0;
        for (XRing xRing : values) {
            // Any material other than NBR reads the FKM columns.
            if (material == Material.NBR) {
                id = unit == Unit.MM ? xRing.getId_nbr_mm() : xRing.getId_nbr_inch();
                id_tolerance = unit == Unit.MM ? xRing.getId_tolerance_nbr_mm() : xRing.getId_tolerance_nbr_inch();
            } else {
                id = unit == Unit.MM ? xRing.getId_fkm_mm() : xRing.getId_fkm_inch();
                id_tolerance = unit == Unit.MM ? xRing.getId_tolerance_fkm_mm() : xRing.getId_tolerance_fkm_inch();
            }

            if (index == 0) {
                defaultID = id;
            }

            ids[index] = Utils.getRoundedString(getScale(), id) + "("
                    + "\u00B1" + Utils.getRoundedString(getScale(), id_tolerance) + ")";
            index++;
        }

        final NumberPicker14 picker = mPickers[1];
        picker.setSaveFromParentEnabled(false);
        picker.setSaveEnabled(true);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(ids.length - 1);
        picker.setDisplayedValues(ids);
        picker.setWrapSelectorWheel(false);
        picker.setValue(0);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                picker.clearFocus();

                LOG.i("newVal: " + picker.getDisplayedValues()[newVal]);

                // As with width, the diameter comes from the label text before the parenthesis.
                double id = Double.valueOf(picker.getDisplayedValues()[newVal].split("\\(")[0]);

                LOG.i("id: " + id);

                updateGraphic(wDisplayValue, picker.getDisplayedValues()[newVal]);
                // Uses the active material and unit fields rather than this method's parameters.
                // Its callers pass those same fields.
                updateStandardPicker(mActiveMaterial, mActiveUnit, w, id);
            }
        });

        // Shows the first width and diameter pairing right away, before the user touches the
        // picker.
        updateGraphic(wDisplayValue, ids[0]);
        updateStandardPicker(mActiveMaterial, mActiveUnit, w, defaultID);
    }

    /**
     * Looks up the single ring with this width and inner diameter and shows its standard as the
     * picker's only entry. If no ring is found, that entry stays null.
     */
    void updateStandardPicker(Material material, Unit unit, double w, double id) {
        LOG.i("updateStandardPicker w: " + w + ", id: " + id);

        XRing xRing = ((MainActivity) getActivity()).getDb().fetchXRingByWAndId(material, unit, w, id);
        LOG.i("found XRing : " + xRing);

        String[] standards = new String[1];

        if (xRing != null) {
            standards[0] = xRing.getNormalizedStandard();
        }

        final NumberPicker14 picker = mPickers[2];
        picker.setSaveFromParentEnabled(false);
        picker.setSaveEnabled(true);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // The range is 0 to 0 because the array has one slot.
        picker.setMaxValue(standards.length - 1);
        picker.setDisplayedValues(standards);
        picker.setWrapSelectorWheel(false);
        picker.setValue(0);
    }

    /**
     * Returns exact matches for the raw inputs, marked PERFECT, followed by their substitutes,
     * marked SUBSTITUTE. When there is no exact match, it returns the closest rings marked CLOSE,
     * sorted by XRingComparator.
     */
    List<XRing> calculate(Material material, Unit unit, double id, double w) {
        List<XRing> matchedXRings;
        List<XRing> substitutedXRings;
        List<XRing> closestXRings;

        matchedXRings = ((MainActivity) getActivity()).getDb().fetchXRingsByIdAndW(material, unit, id, w);
        LOG.i("found matched XRing size : " + matchedXRings.size());

        if (matchedXRings.size() > 0) {
            substitutedXRings = new ArrayList<>();
            for (XRing xRing : matchedXRings) {
                // The match flag is set on the fetched objects themselves. The adapter reads it to
                // pick each row's icon and colour.
                xRing.setMatch(Match.PERFECT);
                substitutedXRings.addAll(((MainActivity) getActivity()).getDb().fetchSubstitutedXRingsByXRing(xRing));
            }
            // Several perfect matches can share substitutes, so duplicates are dropped before
            // marking.
            substitutedXRings = Utils.removeDuplicates(substitutedXRings);

            LOG.i("found substituted XRing size : " + substitutedXRings.size());

            for (XRing xRing : substitutedXRings) {
                xRing.setMatch(Match.SUBSTITUTE);
            }

            matchedXRings.addAll(substitutedXRings);
            // The merged list of matches and substitutes is deduplicated once more, covering any
            // overlap between the two groups.
            matchedXRings = Utils.removeDuplicates(matchedXRings);

            LOG.i("found matched+substituted XRing size : " + matchedXRings.size());
        } else {
            // Reached only when no exact match exists.
            closestXRings = ((MainActivity) getActivity()).getDb().fetchClosestXRingsByW(material, unit, id, w);

            LOG.i("found closest XRing size : " + closestXRings.size());

            // Sorted before marking, and this order becomes the row order shown.
            Collections.sort(closestXRings, new XRingComparator());

            for (XRing xRing : closestXRings) {
                xRing.setMatch(Match.CLOSE);
            }

            return closestXRings;
        }

        return matchedXRings;
    }

    /**
     * Each case sets one field and then redraws only what that field affects: updateMode for mode
     * and updateUnit for unit.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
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
     * Stores the raw inputs with the unit they were typed in. When nothing has been typed yet, it
     * falls back to the active unit, so restoreState can bring back values and unit as a
     * consistent pair.
     */
    @Override
    protected void saveState() {
        LOG.d("mIDRawData: " + mIDRawData + ", mWRawData: " + mWRawData + ", mRawDataUnit: " + mRawDataUnit + ", mActiveUnit: " + mActiveUnit);

        Bundle state = new Bundle();
        state.putInt(MODE, mActiveMode.ordinal());
        state.putInt(MATERIAL, mActiveMaterial.ordinal());
        state.putInt(UNIT, mRawDataUnit != null ? mRawDataUnit.ordinal() : mActiveUnit.ordinal());
        state.putDouble(ID, mIDRawData);
        state.putDouble(W, mWRawData);

        App.VIEW_STATE.put(App.XRING_TAB_TAG, state);
    }

    /**
     * Restores only when all five keys exist; otherwise the defaults stay.
     */
    @Override
    protected void restoreState() {
        if (App.VIEW_STATE.containsKey(App.XRING_TAB_TAG)) {
            Bundle state = App.VIEW_STATE.get(App.XRING_TAB_TAG);

            if (state.containsKey(ID) && state.containsKey(W) && state.containsKey(MODE)
                    && state.containsKey(MATERIAL) && state.containsKey(UNIT)) {
                mActiveMode = Mode.fromOrdinal(state.getInt(MODE));
                mActiveMaterial = Material.fromOrdinal(state.getInt(MATERIAL));
                mRawDataUnit = Unit.fromOrdinal(state.getInt(UNIT));
                mIDRawData = state.getDouble(ID);
                mWRawData = state.getDouble(W);
                // The active unit is set to the unit the raw values were saved in, so updateUnit
                // below needs no conversion.
                mActiveUnit = mRawDataUnit;
                mID = Unit.INCH == mActiveUnit ? mIDRawData * App.INCH_TO_MM_FACTOR : mIDRawData;
                mW = Unit.INCH == mActiveUnit ? mWRawData * App.INCH_TO_MM_FACTOR : mWRawData;

                LOG.d("mIDRawData: " + mIDRawData + ", mID: " + mID + ", mWRawData: " + mWRawData + ", mW: " + mW + ", mRawDataUnit: " + mRawDataUnit);

                // Ordinal 0 maps to type mode, NBR and millimetres, and any other ordinal selects
                // the other button. RadioGroup.check fires the group's listener when the selection
                // changes, which reruns the matching update if listeners are attached.
                mModeSegmentedGroup.check(state.getInt(MODE) == 0 ? R.id.btn_mode_type : R.id.btn_mode_scroll);
                mMaterialOptions.check(state.getInt(MATERIAL) == 0 ? R.id.option_nbr : R.id.option_fkm);
                mUnitSegmentedGroup.check(state.getInt(UNIT) == 0 ? R.id.btn_unit_mm : R.id.btn_unit_inch);

                // These setText calls also fire mTextWatcher, which reparses the fields under the
                // restored unit.
                updateIDText(mIDRawData);
                updateWText(mWRawData);

                // Called directly so the views update even when check fired no listener.
                updateMode();
                updateUnit();
            }
        }
    }

    /**
     * Binds result rings to rows, showing inner diameter, its tolerance, width, its tolerance and
     * standard. It uses the columns for the current material and unit.
     */
    public static class ValueAdapter extends RecyclerView.Adapter<ValueAdapter.ViewHolder> {
        private Context mContext;
        private List<XRing> mValues;
        private Material mMaterial;
        private Unit mUnit;

        public ValueAdapter(Context context, Material material, Unit unit) {
            mContext = context;
            mMaterial = material;
            mUnit = unit;
        }

        @Override
        public int getItemCount() {
            // Zero until the first add call supplies a list.
            return mValues != null ? mValues.size() : 0;
        }

        /**
         * The first list passed becomes the adapter's own backing list, not a copy. Later lists
         * are appended into it.
         */
        public void add(List<XRing> values) {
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

        public void setMaterial(Material material) {
            mMaterial = material;
            notifyDataSetChanged();
        }

        /**
         * Leaves the list instance in place and does not notify. Callers follow it with add, or
         * with a setter that does notify.
         */
        public void clear() {
            if (mValues != null) {
                mValues.clear();
            }
        }

        int getScale() {
            return Unit.INCH == mUnit ? 3 : 2;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_xring, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            if (mValues != null) {
                // Even positions, including the first row, use row_odd_background; position 1 uses
                // row_even_background, and the two alternate from there.
                holder.mView.setBackgroundColor(pos % 2 == 0 ? Utils.getColorFromResource(mContext, R.color.row_odd_background) :
                        Utils.getColorFromResource(mContext, R.color.row_even_background));

                Match match = mValues.get(pos).getMatch();

                // PERFECT and SUBSTITUTE get their own icons. CLOSE and any other value, including
                // null, fall to the third icon.
                if (Match.PERFECT == match) {
                    holder.mStatusView.setImageResource(R.drawable.indicator1);
                } else if (Match.SUBSTITUTE == match) {
                    holder.mStatusView.setImageResource(R.drawable.indicator2);
                } else {
                    holder.mStatusView.setImageResource(R.drawable.indicator3);
                }

                // Only PERFECT rows draw their five texts in the accent colour; all other rows are
                // black.
                holder.mTextView1.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) :
                        Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView2.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) :
                        Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView3.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) :
                        Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView4.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) :
                        Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView5.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) :
                        Utils.getColorFromResource(mContext, android.R.color.black));

                double id;

                // A material other than NBR reads the FKM columns, and a unit other than MM reads
                // the inch columns. The same choice repeats for each of the four values.
                if (mMaterial == Material.NBR) {
                    id = mUnit == Unit.MM ? mValues.get(pos).getId_nbr_mm() : mValues.get(pos).getId_nbr_inch();
                } else {
                    id = mUnit == Unit.MM ? mValues.get(pos).getId_fkm_mm() : mValues.get(pos).getId_fkm_inch();
                }

                double id_tolerance;

                if (mMaterial == Material.NBR) {
                    id_tolerance = mUnit == Unit.MM ? mValues.get(pos).getId_tolerance_nbr_mm() : mValues.get(pos).getId_tolerance_nbr_inch();
                } else {
                    id_tolerance = mUnit == Unit.MM ? mValues.get(pos).getId_tolerance_fkm_mm() : mValues.get(pos).getId_tolerance_fkm_inch();
                }

                double w;

                if (mMaterial == Material.NBR) {
                    w = mUnit == Unit.MM ? mValues.get(pos).getW_nbr_mm() : mValues.get(pos).getW_nbr_inch();
                } else {
                    w = mUnit == Unit.MM ? mValues.get(pos).getW_fkm_mm() : mValues.get(pos).getW_fkm_inch();
                }

                double wTolerance;

                if (mMaterial == Material.NBR) {
                    wTolerance = mUnit == Unit.MM ? mValues.get(pos).getW_tolerance_nbr_mm() : mValues.get(pos).getW_tolerance_nbr_inch();
                } else {
                    wTolerance = mUnit == Unit.MM ? mValues.get(pos).getW_tolerance_fkm_mm() : mValues.get(pos).getW_tolerance_fkm_inch();
                }

                // Rounded to 3 decimals for inches and 2 for millimetres.
                holder.mTextView1.setText(Utils.getRoundedString(getScale(), id));
                holder.mTextView2.setText(Utils.getRoundedString(getScale(), id_tolerance));
                holder.mTextView3.setText(Utils.getRoundedString(getScale(), w));
                holder.mTextView4.setText(Utils.getRoundedString(getScale(), wTolerance));
                holder.mTextView5.setText(mValues.get(pos).getNormalizedStandard());
            }
        }

        /**
         * Caches the row's icon and five text views so binding avoids repeated lookups.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mStatusView;
            public final TextView mTextView1;
            public final TextView mTextView2;
            public final TextView mTextView3;
            public final TextView mTextView4;
            public final TextView mTextView5;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mStatusView = (ImageView) view.findViewById(R.id.status);
                mTextView1 = (TextView) view.findViewById(R.id.text1);
                mTextView2 = (TextView) view.findViewById(R.id.text2);
                mTextView3 = (TextView) view.findViewById(R.id.text3);
                mTextView4 = (TextView) view.findViewById(R.id.text4);
                mTextView5 = (TextView) view.findViewById(R.id.text5);
            }
        }
    }
}
