/*
 * Shows cross-section values, which are stored in millimetres, as white list text in the unit
 * fixed when the adapter was created. A change of unit therefore needs a new adapter.
 */
package tw.com.fenrelio.zheno.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tw.com.fenrelio.zheno.App;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.utils.Utils;

/**
 * The popup's CS choices: takes mm values and shows each in the given unit, 3 decimals for inch
 * and 2 for mm.
 */
public class SelectorAdapter extends ArrayAdapter<Double> {

    private final Unit mUnit;

    public SelectorAdapter(Context context, Unit unit) {
        super(context, android.R.layout.simple_list_item_1);
        mUnit = unit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // getItem returns a Double that is unboxed here, so a null item would throw.
        double cs = getItem(position);
        // For inch the value is divided by the factor and rounded half up to 3 decimals. For mm it
        // is only rounded to 2 decimals.
        view.setText(Unit.INCH == mUnit
                ? Utils.getRoundedString(3, cs / App.INCH_TO_MM_FACTOR)
                : Utils.getRoundedString(2, cs));
        view.setTextColor(Utils.getColorFromResource(getContext(), android.R.color.white));
        return view;
    }
}
