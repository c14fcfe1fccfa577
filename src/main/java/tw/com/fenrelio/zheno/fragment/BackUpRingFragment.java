/*
 * Shows backup ring data in two modes. In type mode the user enters ID and W, and a list shows the
 * rings that match exactly, their substitutes, or failing those the closest rings. In scroll mode,
 * cascading pickers go from W to ID to the T, A and R of the one matching ring. Typed numbers are
 * kept raw, together with the unit they were typed in, and every edit reruns onValueUpdated,
 * updateList and calculate. saveState and restoreState carry mode, material, unit and raw values
 * through App.VIEW_STATE. Every query goes through the activity cast to MainActivity.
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
import tw.com.fenrelio.zheno.model.BackupRing;
import tw.com.fenrelio.zheno.model.BackupRingComparator;
import tw.com.fenrelio.zheno.model.Match;
import tw.com.fenrelio.zheno.model.Material;
import tw.com.fenrelio.zheno.model.Mode;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.ui.NumberPicker;
import tw.com.fenrelio.zheno.utils.DecimalDigitsInputFilter;
import tw.com.fenrelio.zheno.utils.EditTextOnTouchListener;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;
import tw.com.fenrelio.zheno.utils.WeakReferenceHandler;

/**
 * Registered as the checked-change listener of both the mode and the unit segmented groups, which
 * onCheckedChanged tells apart by button id; the material radio group gets its own listener in
 * onActivityCreated.
 */
public class BackUpRingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Inflated root, kept so the update methods can look up labels, containers and graphic values
     * after onViewCreated.
     */
    private View mRootView;

    /**
     * Type mode is shown until the mode group or restoreState changes it.
     */
    private Mode mActiveMode = Mode.TYPE;

    /**
     * Unit shown in the fields, list and pickers; it also picks the decimal scale through
     * getScale.
     */
    private Unit mActiveUnit = Unit.MM;

    private SegmentedGroup mModeSegmentedGroup;

    private SegmentedGroup mUnitSegmentedGroup;

    private Material mActiveMaterial = Material.NBR;

    private RadioGroup mMaterialOptions;

    private RecyclerView mList;

    private EditText mIDValueEditText;

    private EditText mWValueEditText;

    /**
     * mID and mW hold the entered ID and W converted to millimetres when typed in inches, and
     * equal the raw values otherwise; onValueUpdated and restoreState set them.
     */
    private double mID;

    private double mW;

    /**
     * Numbers exactly as typed or restored, in mRawDataUnit; calculate queries with these raw
     * values, not with mID and mW.
     */
    private double mIDRawData;

    private double mWRawData;

    /**
     * Unit the raw values were entered in; null until onValueUpdated or restoreState first sets
     * it, which is why saveState falls back to mActiveUnit.
     */
    private Unit mRawDataUnit;

    private ValueAdapter mAdapter;

    /**
     * Pickers in fixed order W, ID, T, A, R; the update methods reach them by index 0 to 4.
     */
    private NumberPicker[] mPickers;

    /**
     * Posts the delayed picker clicks; created in onActivityCreated from the activity.
     */
    private WeakReferenceHandler mHandler;

    /**
     * Keys of the Bundle written by saveState and read by restoreState.
     */
    private static final String ID = "id";

    private static final String W = "w";

    private static final String MODE = "mode";

    private static final String MATERIAL = "material";

    private static final String UNIT = "unit";

    public BackUpRingFragment() {
    }

    /**
     * Creates the fragment without arguments; any earlier state comes back through restoreState.
     */
    public static BackUpRingFragment newInstance() {
        return new BackUpRingFragment();
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backupring, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mIDValueEditText = view.findViewById(R.id.id_value);
        mIDValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        // The filters use the scale of the starting unit; updateUnit replaces them when the unit
        // changes.
        mIDValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});
        mWValueEditText = view.findViewById(R.id.w_value);
        mWValueEditText.setOnTouchListener(new EditTextOnTouchListener());
        mWValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});
        mModeSegmentedGroup = view.findViewById(R.id.segment_mode);
        mUnitSegmentedGroup = view.findViewById(R.id.segment_unit);
        mMaterialOptions = mRootView.findViewById(R.id.material_options);
        mList = view.findViewById(R.id.list);
        Utils.disallowInterceptTouchEvent(mList);
        NumberPicker wPicker = view.findViewById(R.id.picker1);
        NumberPicker idPicker = view.findViewById(R.id.picker2);
        NumberPicker tPicker = view.findViewById(R.id.picker3);
        NumberPicker aPicker = view.findViewById(R.id.picker4);
        NumberPicker rPicker = view.findViewById(R.id.picker5);
        // This array order fixes the indices used by updatePicker, updateIdPicker and
        // updateTARPickers.
        mPickers = new NumberPicker[]{wPicker, idPicker, tPicker, aPicker, rPicker};
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new WeakReferenceHandler(getActivity());
        mModeSegmentedGroup.setOnCheckedChangeListener(this);
        mUnitSegmentedGroup.setOnCheckedChangeListener(this);
        mAdapter = new ValueAdapter(getActivity(), mActiveMaterial, mActiveUnit);
        mList.setLayoutManager(new LinearLayoutManager(mList.getContext()));
        mList.setAdapter(mAdapter);
        // Material changes only redraw the list and pickers and leave the raw values as they are;
        // ids other than the two options are ignored.
        mMaterialOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
        // A view keeps one touch listener, so this one takes the place of the
        // EditTextOnTouchListener set in onViewCreated. Clearing the text fires mTextWatcher,
        // which sets the ID to 0 and refreshes the list; returning false lets the field still
        // handle the touch.
        mIDValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mIDValueEditText.setText("");
                return false;
            }
        });
        // The cursor is hidden on any editor action, but only Done while attached to an activity
        // hides the keyboard, recomputes and consumes the event.
        mIDValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                v.setCursorVisible(false);
                if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() != null) {
                    Utils.hideSoftInput(getActivity(), v);
                    onValueUpdated();
                    handled = true;
                }
                return handled;
            }
        });
        mIDValueEditText.addTextChangedListener(mTextWatcher);
        mIDValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        // Same behaviour as the ID field, applied to W.
        mWValueEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWValueEditText.setText("");
                return false;
            }
        });
        mWValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                v.setCursorVisible(false);
                if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() != null) {
                    Utils.hideSoftInput(getActivity(), v);
                    onValueUpdated();
                    handled = true;
                }
                return handled;
            }
        });
        mWValueEditText.addTextChangedListener(mTextWatcher);
        mWValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        updateList();
    }

    /**
     * Shared by both fields. Every edit, including the setText calls made by updateIDText and
     * updateWText, reruns onValueUpdated and so the whole list query.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onValueUpdated();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Hides the keyboard when either field loses focus.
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
     * Reads both fields, never just the edited one, so each call rewrites the raw ID, the raw W
     * and their unit together.
     */
    void onValueUpdated() {
        String idValue = mIDValueEditText.getText().toString();
        String wValue = mWValueEditText.getText().toString();
        // Empty text or a lone dot counts as 0; other text goes to Double.valueOf, so "12." gives
        // 12.0.
        mID = !TextUtils.isEmpty(idValue) && !".".equals(idValue) ? Double.valueOf(idValue) : 0;
        mW = !TextUtils.isEmpty(wValue) && !".".equals(wValue) ? Double.valueOf(wValue) : 0;
        mIDRawData = mID;
        mWRawData = mW;
        // The raw unit follows the active unit at the time of typing, so a later unit switch knows
        // whether the raw numbers must be converted.
        mRawDataUnit = mActiveUnit;
        // Example: 2 typed in inches keeps mIDRawData at 2 with unit INCH, while mID becomes 2 ×
        // INCH_TO_MM_FACTOR.
        if (Unit.INCH == mActiveUnit) {
            mID *= App.INCH_TO_MM_FACTOR;
            mW *= App.INCH_TO_MM_FACTOR;
        }
        LOG.i("mID: " + mID + ", mW: " + mW);
        updateList();
    }

    /**
     * setText fires mTextWatcher, so the value shown is read back by onValueUpdated and becomes
     * the new raw data.
     */
    void updateIDText(double v) {
        mIDValueEditText.setText(String.valueOf(v));
    }

    /**
     * Shows the unit name from Unit.toString next to the ID field; updateWUnitLabel does the same
     * for W.
     */
    void updateIDUnitLabel(Unit unit) {
        TextView idUnitLabelTextView = mRootView.findViewById(R.id.id_unit);
        idUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    void updateWText(double v) {
        mWValueEditText.setText(String.valueOf(v));
    }

    void updateWUnitLabel(Unit unit) {
        TextView wUnitLabelTextView = mRootView.findViewById(R.id.w_unit);
        wUnitLabelTextView.setText(Unit.toString(getActivity(), unit));
    }

    /**
     * Sets the W and ID labels of the drawing, which updateMode shows only in scroll mode; both
     * strings are picker display texts that include their tolerance line.
     */
    void updateGraphic(String w, String id) {
        TextView wTextView = mRootView.findViewById(R.id.w_graphic_value);
        TextView idTextView = mRootView.findViewById(R.id.id_graphic_value);
        wTextView.setText(w);
        idTextView.setText(id);
    }

    /**
     * Appends the ring's normalized standard to the standard label resource, with its line breaks
     * turned into spaces so it fits on one line.
     */
    void updateStandardLabel(BackupRing backupRing) {
        TextView standardLabelTextView = mRootView.findViewById(R.id.standard_label);
        String standard = getString(R.string.standard_label);
        standard += backupRing.getNormalizedStandard().replace("\n", " ");
        standardLabelTextView.setText(standard);
    }

    /**
     * Switches between the input fields of type mode and the picker frame and drawing labels of
     * scroll mode; any other mode changes nothing.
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
     * Reapplies everything that depends on the unit: the input note, the decimal filters, the
     * field texts converted from the raw data, the unit labels and the list.
     */
    void updateUnit() {
        ((TextView) mRootView.findViewById(R.id.input_note)).setText(mActiveUnit == Unit.MM ? R.string.please_enter_value_second : R.string.please_enter_value_third);
        // Rebuilt with the new scale, 3 decimals for inches and 2 for millimetres, before the
        // converted texts are written.
        mIDValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});
        mWValueEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(getScale())});
        // Raw data in the other unit is converted; raw data already in this unit is kept. Example:
        // raw 50 in MM switched to INCH gives 50 / INCH_TO_MM_FACTOR. Both values are computed
        // before either setText, because updateIDText re-enters onValueUpdated, which overwrites
        // mWRawData from the still unconverted W field and sets mRawDataUnit to the new unit.
        double id = mRawDataUnit != mActiveUnit ? Unit.INCH == mActiveUnit ? mIDRawData / App.INCH_TO_MM_FACTOR : mIDRawData * App.INCH_TO_MM_FACTOR : mIDRawData;
        double w = mRawDataUnit != mActiveUnit ? Unit.INCH == mActiveUnit ? mWRawData / App.INCH_TO_MM_FACTOR : mWRawData * App.INCH_TO_MM_FACTOR : mWRawData;
        // Values are rounded to the new scale before display, and through mTextWatcher the rounded
        // text then becomes the raw data.
        updateIDText(Utils.getRoundedValue(getScale(), id));
        updateWText(Utils.getRoundedValue(getScale(), w));
        updateIDUnitLabel(mActiveUnit);
        updateWUnitLabel(mActiveUnit);
        updateList();
    }

    /**
     * Does nothing until onActivityCreated has created the adapter. After that it reruns calculate
     * on the raw values, replaces the adapter contents and rebuilds the scroll-mode pickers, so
     * the pickers are refreshed on every list refresh.
     */
    void updateList() {
        if (mAdapter != null) {
            List<BackupRing> backupRings = calculate(mRawDataUnit, mIDRawData, mWRawData);
            // clear does not notify the list; the setMaterial, setUnit and add calls that follow
            // each do.
            mAdapter.clear();
            mAdapter.setMaterial(mActiveMaterial);
            mAdapter.setUnit(mActiveUnit);
            mAdapter.add(backupRings);
            updatePicker();
        }
    }

    /**
     * Decimal places for the active unit: 3 for inches, 2 for millimetres.
     */
    int getScale() {
        return Unit.INCH == mActiveUnit ? 3 : 2;
    }

    /**
     * Fills the W picker with each W and its tolerance in the active unit, in the map's iteration
     * order, selects the first entry and cascades to updateIdPicker with that W. Needs at least
     * one entry, since values[0] is read at the end.
     */
    void updatePicker() {
        Map<Double, Double> wMaps = ((MainActivity) getActivity()).getDb().fetchAllBackupRingWAndWTolerances(mActiveUnit);
        LOG.i("found BackupRing w size : " + wMaps.size());
        String[] values = new String[wMaps.size()];
        double defaultValue = 0;
        int idx = 0;
        for (Map.Entry<Double, Double> entry : wMaps.entrySet()) {
            LOG.i("found BackupRing w / w tolerance : " + String.valueOf(entry.getKey()) + " / " + String.valueOf(entry.getValue()));
            if (idx == 0) {
                defaultValue = entry.getKey();
            }
            // Example: W 2.5 with tolerance 0.1 is shown as "2.5" above "(±0.1)"; the listener
            // below parses the number back out of this text.
            values[idx] = entry.getKey() + "\n(±" + entry.getValue() + ")";
            idx++;
        }
        // Every picker gets the accent divider colour here, not only the W picker.
        for (NumberPicker picker : mPickers) {
            Utils.setNumberPickerDividerColor(picker, Utils.getColorFromResource(getActivity(), R.color.accent));
        }

        final NumberPicker wPicker = mPickers[0];
        // Each picker saves its own state but is left out of the state its parent saves for it.
        wPicker.setSaveFromParentEnabled(false);
        wPicker.setSaveEnabled(true);
        // Displayed values are cleared before the range changes so the old array is never read
        // with the new max, which a longer new list would push past the old array's end.
        wPicker.setDisplayedValues(null);
        wPicker.setMinValue(0);
        wPicker.setMaxValue(values.length - 1);
        wPicker.setDisplayedValues(values);
        wPicker.setWrapSelectorWheel(false);
        wPicker.setValue(0);
        wPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                picker.clearFocus();
                LOG.i("newVal: " + picker.getDisplayedValues()[newVal]);
                // Splitting at "(" leaves the number followed by its line break; Double.valueOf
                // ignores the surrounding whitespace, so "2.5" above "(±0.1)" gives 2.5.
                double w = Double.valueOf(picker.getDisplayedValues()[newVal].split("\\(")[0]);
                LOG.i("w: " + w);
                // The full display text is passed on so the drawing can show W together with its
                // tolerance.
                updateIdPicker(mActiveMaterial, mActiveUnit, w, picker.getDisplayedValues()[newVal]);
                // One second after each change, a click on the picker is posted through the
                // handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wPicker.performClick();
                    }
                }, 1000);
            }
        });
        updateIdPicker(mActiveMaterial, mActiveUnit, defaultValue, values[0]);
    }

    /**
     * Lists the ID of each ring with the chosen W, in the order the query returns them and with
     * the tolerance format of the chosen material, then cascades to updateTARPickers with the
     * first ID. It is called from updatePicker and from the W picker's listener.
     */
    void updateIdPicker(Material material, Unit unit, final double w, final String wDisplayValue) {
        LOG.i("updateIdPicker w: " + w);
        List<BackupRing> matchedBackupRings = ((MainActivity) getActivity()).getDb().fetchBackupRingsByW(unit, w);
        LOG.i("found BackupRing id / id tolerance size : " + matchedBackupRings.size());
        String[] values = new String[matchedBackupRings.size()];
        double defaultValue = 0;
        int idx = 0;
        for (BackupRing idEntry : matchedBackupRings) {
            // The ID value and its tolerance are both read in the unit passed in, not the active
            // unit, though the callers pass mActiveUnit.
            double idEntryValue = unit == Unit.MM ? idEntry.getId_mm() : idEntry.getId_inch();
            if (idx == 0) {
                defaultValue = idEntryValue;
            }
            // NBR shows a symmetric tolerance. FKM shows separate max and min parts; the mm min is
            // stored without its sign, so it is negated.
            if (material == Material.NBR) {
                double idEntryToleranceValue = unit == Unit.MM ? idEntry.getId_tolerance_nbr_mm() : idEntry.getId_tolerance_nbr_inch();
                values[idx] = idEntryValue + "\n(±" + idEntryToleranceValue + ")";
            } else {
                double idEntryMaxToleranceValue = unit == Unit.MM ? idEntry.getId_tolerance_max_fkm_mm() : idEntry.getId_tolerance_max_fkm_inch();
                double idEntryMinToleranceValue = unit == Unit.MM ? -idEntry.getId_tolerance_min_fkm_mm() : idEntry.getId_tolerance_min_fkm_inch();
                // Example in mm: max 0.2 and stored min 0.1 give "(+0.2/-0.1)"; inch minimums are
                // printed after the slash as stored.
                values[idx] = idEntryValue + "\n(+" + idEntryMaxToleranceValue + "/" + idEntryMinToleranceValue + ")";
            }
            idx++;
        }

        final NumberPicker idPicker = mPickers[1];
        idPicker.setSaveFromParentEnabled(false);
        idPicker.setSaveEnabled(true);
        idPicker.setDisplayedValues(null);
        idPicker.setMinValue(0);
        idPicker.setMaxValue(values.length - 1);
        idPicker.setDisplayedValues(values);
        idPicker.setWrapSelectorWheel(false);
        idPicker.setValue(0);
        idPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                picker.clearFocus();
                LOG.i("newVal: " + picker.getDisplayedValues()[newVal]);
                // Parsed from the display text the same way as W; together with W it selects the
                // single ring whose T, A and R are shown.
                double id = Double.valueOf(picker.getDisplayedValues()[newVal].split("\\(")[0]);
                LOG.i("id: " + id);
                // wDisplayValue is captured when this listener is built, so the drawing keeps the
                // W that was chosen when this ID list was made.
                updateGraphic(wDisplayValue, picker.getDisplayedValues()[newVal]);
                updateTARPickers(mActiveUnit, w, id);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        idPicker.performClick();
                    }
                }, 1000);
            }
        });
        updateGraphic(wDisplayValue, values[0]);
        updateTARPickers(mActiveUnit, w, defaultValue);
    }

    /**
     * Looks up the one ring with the given W and ID and shows its T, A and R with tolerances, each
     * in a picker that holds a single entry, then updates the standard label from the same ring.
     */
    void updateTARPickers(Unit unit, double w, double id) {
        LOG.i("updateTARPickers w: " + w + ", id: " + id);
        BackupRing matchedBackupRing = ((MainActivity) getActivity()).getDb().fetchBackupRingByWAndId(unit, w, id);
        LOG.i("found BackupRing : " + matchedBackupRing);
        String[] tValues = new String[1];
        String[] aValues = new String[1];
        String[] rValues = new String[1];
        if (matchedBackupRing != null) {
            if (unit == Unit.MM) {
                tValues[0] = matchedBackupRing.getT_mm() + "\n(±" + matchedBackupRing.getT_tolerance_mm() + ")";
                aValues[0] = matchedBackupRing.getA_mm() + "\n(±" + matchedBackupRing.getA_tolerance_mm() + ")";
                rValues[0] = matchedBackupRing.getR_mm() + "\n(±" + matchedBackupRing.getR_tolerance_mm() + ")";
            } else {
                tValues[0] = matchedBackupRing.getT_inch() + "\n(±" + matchedBackupRing.getT_tolerance_inch() + ")";
                aValues[0] = matchedBackupRing.getA_inch() + "\n(±" + matchedBackupRing.getA_tolerance_inch() + ")";
                rValues[0] = matchedBackupRing.getR_inch() + "\n(±" + matchedBackupRing.getR_tolerance_inch() + ")";
            }

        }
        final NumberPicker tPicker = mPickers[2];
        tPicker.setSaveFromParentEnabled(false);
        tPicker.setSaveEnabled(true);
        tPicker.setDisplayedValues(null);
        tPicker.setMinValue(0);
        // With one entry the range is 0 to 0, so these pickers display a value but offer nothing
        // to scroll to.
        tPicker.setMaxValue(tValues.length - 1);
        tPicker.setDisplayedValues(tValues);
        tPicker.setWrapSelectorWheel(false);
        tPicker.setValue(0);
        // When scrolling of this picker stops, a click is posted 100 ms later; the A and R pickers
        // below do the same.
        tPicker.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tPicker.performClick();
                        }
                    }, 100);
                }

            }
        });

        final NumberPicker aPicker = mPickers[3];
        aPicker.setSaveFromParentEnabled(false);
        aPicker.setSaveEnabled(true);
        aPicker.setDisplayedValues(null);
        aPicker.setMinValue(0);
        aPicker.setMaxValue(aValues.length - 1);
        aPicker.setDisplayedValues(aValues);
        aPicker.setWrapSelectorWheel(false);
        aPicker.setValue(0);
        aPicker.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            aPicker.performClick();
                        }
                    }, 100);
                }

            }
        });
        final NumberPicker rPicker = mPickers[4];
        rPicker.setSaveFromParentEnabled(false);
        rPicker.setSaveEnabled(true);
        rPicker.setDisplayedValues(null);
        rPicker.setMinValue(0);
        rPicker.setMaxValue(rValues.length - 1);
        rPicker.setDisplayedValues(rValues);
        rPicker.setWrapSelectorWheel(false);
        rPicker.setValue(0);
        rPicker.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rPicker.performClick();
                        }
                    }, 100);
                }

            }
        });
        updateStandardLabel(matchedBackupRing);
    }

    /**
     * Builds the list shown in type mode. Exact matches on ID and W come first, marked PERFECT,
     * followed by the substitutes of every match, marked SUBSTITUTE. With no exact match, the
     * closest rings by W and ID are sorted by BackupRingComparator and marked CLOSE.
     */
    List<BackupRing> calculate(Unit unit, double id, double w) {
        List<BackupRing> matchedBackupRings = ((MainActivity) getActivity()).getDb().fetchBackupRingsByIdAndW(unit, id, w);
        LOG.i("found matched BackupRing size : " + matchedBackupRings.size());
        if (matchedBackupRings.size() > 0) {
            List<BackupRing> substituted = new ArrayList<BackupRing>();
            for (BackupRing backupRing : matchedBackupRings) {
                // setMatch marks the objects the query returned; the adapter reads the mark to
                // choose the indicator image and the text colour.
                backupRing.setMatch(Match.PERFECT);
                substituted.addAll(((MainActivity) getActivity()).getDb().fetchSubstitutedBackupRingsByBackupRing(backupRing));
            }
            // Substitutes are collected from each match in turn, so the same ring can arrive more
            // than once before this pass.
            substituted = Utils.removeDuplicates(substituted);
            LOG.i("found substituted BackupRing size : " + substituted.size());
            for (BackupRing backupRing : substituted) {
                backupRing.setMatch(Match.SUBSTITUTE);
            }
            matchedBackupRings.addAll(substituted);
            // The joined list is deduplicated again, since a ring can turn up both as a match and
            // as a substitute.
            matchedBackupRings = Utils.removeDuplicates(matchedBackupRings);
            LOG.i("found matched+substituted BackupRing size : " + matchedBackupRings.size());
        } else {
            // This query takes W before ID, the reverse of fetchBackupRingsByIdAndW above.
            matchedBackupRings = ((MainActivity) getActivity()).getDb().fetchClosestBackupRingsByWAndId(unit, w, id);
            LOG.i("found closest BackupRing size : " + matchedBackupRings.size());
            Collections.sort(matchedBackupRings, new BackupRingComparator());
            for (BackupRing backupRing : matchedBackupRings) {
                backupRing.setMatch(Match.CLOSE);
            }
        }
        return matchedBackupRings;
    }

    /**
     * Only the mode and unit buttons are handled here; each sets the active value and redraws.
     * Material changes arrive through the material group's own listener.
     */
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

    @Override
    protected void saveState() {
        LOG.d("mIDRawData: " + mIDRawData + ", mWRawData: " + mWRawData + ", mRawDataUnit: " + mRawDataUnit + ", mActiveUnit: " + mActiveUnit);
        Bundle viewState = new Bundle();
        viewState.putInt(MODE, mActiveMode.ordinal());
        viewState.putInt(MATERIAL, mActiveMaterial.ordinal());
        // The unit saved is the one the raw numbers are in; before any entry mRawDataUnit is null,
        // and the active unit is saved instead.
        viewState.putInt(UNIT, mRawDataUnit != null ? mRawDataUnit.ordinal() : mActiveUnit.ordinal());
        viewState.putDouble(ID, mIDRawData);
        viewState.putDouble(W, mWRawData);
        App.VIEW_STATE.put(App.BACKUP_RING_TAB_TAG, viewState);
    }

    @Override
    protected void restoreState() {
        if (App.VIEW_STATE.containsKey(App.BACKUP_RING_TAB_TAG)) {
            Bundle viewState = App.VIEW_STATE.get(App.BACKUP_RING_TAB_TAG);
            if (viewState.containsKey(ID) && viewState.containsKey(W) && viewState.containsKey(MODE) && viewState.containsKey(MATERIAL) && viewState.containsKey(UNIT)) {
                mActiveMode = Mode.fromOrdinal(viewState.getInt(MODE));
                mActiveMaterial = Material.fromOrdinal(viewState.getInt(MATERIAL));
                mRawDataUnit = Unit.fromOrdinal(viewState.getInt(UNIT));
                mIDRawData = viewState.getDouble(ID);
                mWRawData = viewState.getDouble(W);
                mActiveUnit = mRawDataUnit;
                mID = Unit.INCH == mActiveUnit ? mIDRawData * App.INCH_TO_MM_FACTOR : mIDRawData;
                mW = Unit.INCH == mActiveUnit ? mWRawData * App.INCH_TO_MM_FACTOR : mWRawData;
                LOG.d("mIDRawData: " + mIDRawData + ", mID: " + mID + ", mWRawData: " + mWRawData + ", mW: " + mW + ", mRawDataUnit: " + mRawDataUnit);
                // check calls the group listener only when the selection actually changes, so
                // updateMode and updateUnit are also called directly below. Ordinal 0 maps to
                // type, NBR and mm and any other value to the second button, which agrees with
                // fromOrdinal only while those constants come first in their enums.
                mModeSegmentedGroup.check(viewState.getInt(MODE) == 0 ? R.id.btn_mode_type : R.id.btn_mode_scroll);
                mMaterialOptions.check(viewState.getInt(MATERIAL) == 0 ? R.id.option_nbr : R.id.option_fkm);
                mUnitSegmentedGroup.check(viewState.getInt(UNIT) == 0 ? R.id.btn_unit_mm : R.id.btn_unit_inch);
                // These setText calls also run onValueUpdated through mTextWatcher.
                updateIDText(mIDRawData);
                updateWText(mWRawData);
                updateMode();
                updateUnit();
            }
        }
    }

    /**
     * Holds the rows for type mode and draws each one with the current unit and material;
     * updateList drives it through clear, setMaterial, setUnit and add.
     */
    public static class ValueAdapter extends RecyclerView.Adapter<ValueAdapter.ViewHolder> {

        private List<BackupRing> mValues;

        private Context mContext;

        private Unit mUnit;

        private Material mMaterial;

        public ValueAdapter(Context context, Material material, Unit unit) {
            super();
            mContext = context;
            mMaterial = material;
            mUnit = unit;
        }

        public int getItemCount() {
            // Zero until the first add.
            return mValues != null ? mValues.size() : 0;
        }

        /**
         * The first call keeps the passed list itself as the backing list; later calls append to
         * it, so callers clear first to replace the rows.
         */
        public void add(List<BackupRing> values) {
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

        public void setMaterial(Material m) {
            mMaterial = m;
            notifyDataSetChanged();
        }

        /**
         * Empties the list in place without notifying; the caller's following add or setter
         * triggers the redraw.
         */
        public void clear() {
            if (mValues != null) {
                mValues.clear();
            }
        }

        /**
         * Same scale rule as the fragment's getScale, but based on the adapter's own unit.
         */
        int getScale() {
            return Unit.INCH == mUnit ? 3 : 2;
        }

        /**
         * Caches the status image and the six text cells of a row, which onBindViewHolder fills
         * with ID, W, T, A, R and the standard.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;

            public final ImageView mStatusView;

            public final TextView mTextView1;

            public final TextView mTextView2;

            public final TextView mTextView3;

            public final TextView mTextView4;

            public final TextView mTextView5;

            public final TextView mTextView6;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mStatusView = view.findViewById(R.id.status);
                mTextView1 = view.findViewById(R.id.text1);
                mTextView2 = view.findViewById(R.id.text2);
                mTextView3 = view.findViewById(R.id.text3);
                mTextView4 = view.findViewById(R.id.text4);
                mTextView5 = view.findViewById(R.id.text5);
                mTextView6 = view.findViewById(R.id.text6);
            }
        }

        @Override
        public ValueAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_backup_ring, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ValueAdapter.ViewHolder holder, final int position) {
            if (mValues != null) {
                holder.mView.setBackgroundColor(position % 2 == 0 ? Utils.getColorFromResource(mContext, R.color.row_odd_background) : Utils.getColorFromResource(mContext, R.color.row_even_background));
                Match match = mValues.get(position).getMatch();
                if (Match.PERFECT == match) {
                    holder.mStatusView.setImageResource(R.drawable.indicator1);
                } else if (Match.SUBSTITUTE == match) {
                    holder.mStatusView.setImageResource(R.drawable.indicator2);
                } else {
                    holder.mStatusView.setImageResource(R.drawable.indicator3);
                }
                holder.mTextView1.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView2.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView3.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView4.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView5.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                holder.mTextView6.setTextColor(Match.PERFECT == match ? Utils.getColorFromResource(mContext, R.color.accent) : Utils.getColorFromResource(mContext, android.R.color.black));
                if (Unit.MM == mUnit) {
                    if (Material.NBR == mMaterial) {
                        String id = Utils.getRoundedString(getScale(), mValues.get(position).getId_mm()) + "\n(±" + mValues.get(position).getId_tolerance_nbr_mm() + ")";
                        holder.mTextView1.setText(id);
                    } else {
                        // FKM in mm puts a literal minus before the stored minimum, so max 0.2 and
                        // min 0.1 show as "(+0.2/-0.1)" under the ID, matching the ID picker's
                        // format.
                        String id = Utils.getRoundedString(getScale(), mValues.get(position).getId_mm()) + "\n(+" + mValues.get(position).getId_tolerance_max_fkm_mm() + "/-" + mValues.get(position).getId_tolerance_min_fkm_mm() + ")";
                        holder.mTextView1.setText(id);
                    }
                    String w = Utils.getRoundedString(getScale(), mValues.get(position).getW_mm()) + "\n(±" + mValues.get(position).getW_tolerance_mm() + ")";
                    holder.mTextView2.setText(w);
                    String t = Utils.getRoundedString(getScale(), mValues.get(position).getT_mm()) + "\n(±" + mValues.get(position).getT_tolerance_mm() + ")";
                    holder.mTextView3.setText(t);
                    String a = Utils.getRoundedString(getScale(), mValues.get(position).getA_mm()) + "\n(±" + mValues.get(position).getA_tolerance_mm() + ")";
                    holder.mTextView4.setText(a);
                    String r = Utils.getRoundedString(getScale(), mValues.get(position).getR_mm()) + "\n(±" + mValues.get(position).getR_tolerance_mm() + ")";
                    holder.mTextView5.setText(r);
                } else {
                    if (Material.NBR == mMaterial) {
                        String id = Utils.getRoundedString(getScale(), mValues.get(position).getId_inch()) + "\n(±" + mValues.get(position).getId_tolerance_nbr_inch() + ")";
                        holder.mTextView1.setText(id);
                    } else {
                        // Inch minimums go after the slash as stored, with no sign added, as in
                        // updateIdPicker.
                        String id = Utils.getRoundedString(getScale(), mValues.get(position).getId_inch()) + "\n(+" + mValues.get(position).getId_tolerance_max_fkm_inch() + "/" + mValues.get(position).getId_tolerance_min_fkm_inch() + ")";
                        holder.mTextView1.setText(id);
                    }
                    String w = Utils.getRoundedString(getScale(), mValues.get(position).getW_inch()) + "\n(±" + mValues.get(position).getW_tolerance_inch() + ")";
                    holder.mTextView2.setText(w);
                    String t = Utils.getRoundedString(getScale(), mValues.get(position).getT_inch()) + "\n(±" + mValues.get(position).getT_tolerance_inch() + ")";
                    holder.mTextView3.setText(t);
                    String a = Utils.getRoundedString(getScale(), mValues.get(position).getA_inch()) + "\n(±" + mValues.get(position).getA_tolerance_inch() + ")";
                    holder.mTextView4.setText(a);
                    String r = Utils.getRoundedString(getScale(), mValues.get(position).getR_inch()) + "\n(±" + mValues.get(position).getR_tolerance_inch() + ")";
                    holder.mTextView5.setText(r);
                }
                // The standard keeps its line breaks here, unlike the single-line label built in
                // updateStandardLabel.
                holder.mTextView6.setText(mValues.get(position).getNormalizedStandard());
            }
        }
    }
}
