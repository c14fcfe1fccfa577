/*
 * Ten standards, each tied to a distinct int code from 1 to 10; ORing stores that code and
 * resolves it back here. from maps a code to its constant through a map filled once when the class
 * loads. toString and fromString convert between codes or text and localized resource strings,
 * checking the same ten cases in the same order.
 */
package tw.com.fenrelio.zheno.model;

import android.content.Context;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import tw.com.fenrelio.zheno.R;

public enum Standard {
	AS568 (1),
	BS_4518 (2),
	GB_T_3452_1 (3),
	JIS_B2401_P (4),
	JIS_B2401_G (5),
	JIS_B2401_S (6),
	JIS_B2401_V (7),
	SMS_1586 (8),
	METRIC (9),
	JASO (10);
	
	/**
	 * Declared before the static block, so the map already exists when the block fills it. Every
	 * code is distinct, so no entry is overwritten.
	 */
	private static final Map<Integer, Standard> lookup = new HashMap<>();

    static {
        for (Standard std : EnumSet.allOf(Standard.class))
             lookup.put(std.value(), std);
    }

    /**
     * Returns null for any code outside 1 to 10, such as 0 or 11.
     */
    public static Standard from(int value) { 
    	return lookup.get(value); 
    }
	
	
	private int value;

    public int value() { return value; }
    
    private Standard(int value) {
    	this.value = value;
    }

	
	
	/**
	 * The parameter is a value() code, and an unknown code gives "".
	 */
	public static String toString(Context context, int value) {
		String text = "";
		if (value == BS_4518.value()) {
			text = context.getString(R.string.BS_4518);
		}
		else if (value == GB_T_3452_1.value()) {
			text = context.getString(R.string.GB_T_3452_1);
		}
		else if (value == JIS_B2401_P.value()) {
			text = context.getString(R.string.JIS_B2401_P);
		}
		else if (value == METRIC.value()) {
			text = context.getString(R.string.METRIC);
		}
		else if (value == SMS_1586.value()) {
			text = context.getString(R.string.SMS_1586);
		}
		else if (value == AS568.value()) {
			text = context.getString(R.string.AS568);
		}
		else if (value == JIS_B2401_G.value()) {
			text = context.getString(R.string.JIS_B2401_G);
		}
		else if (value == JIS_B2401_S.value()) {
			text = context.getString(R.string.JIS_B2401_S);
		}
		else if (value == JIS_B2401_V.value()) {
			text = context.getString(R.string.JIS_B2401_V);
		}
		else if (value == JASO.value()) {
			text = context.getString(R.string.JASO);
		}
		return text;
	}
	
	/**
	 * Compares the string, ignoring case, against each localized label in turn and returns null
	 * when none matches. The string must not be null, since equalsIgnoreCase is called on it.
	 */
	public static Standard fromString(Context context, String string) {
		Standard std = null;
		if (string.equalsIgnoreCase(context.getString(R.string.BS_4518))) {
			std = BS_4518;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.GB_T_3452_1))) {
			std = GB_T_3452_1;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.JIS_B2401_P))) {
			std = JIS_B2401_P;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.METRIC))) {
			std = METRIC;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.SMS_1586))) {
			std = SMS_1586;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.AS568))) {
			std = AS568;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.JIS_B2401_G))) {
			std = JIS_B2401_G;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.JIS_B2401_S))) {
			std = JIS_B2401_S;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.JIS_B2401_V))) {
			std = JIS_B2401_V;
		}
		else if (string.equalsIgnoreCase(context.getString(R.string.JASO))) {
			std = JASO;
		}
		return std;
	}
}
