/*
 * Two length units. toString gives a localized label, or "" for null; fromOrdinal maps 0 to MM, 1
 * to INCH and any other int to null.
 */
package tw.com.fenrelio.zheno.model;

import android.content.Context;

import tw.com.fenrelio.zheno.R;

public enum Unit {
	MM, INCH;
	
	public static String toString(Context context, Unit type) {
		String text = "";
		if (MM == type) {
			text = context.getString(R.string.mm);
		} else if (INCH == type) {
			text = context.getString(R.string.inch);
		}
		return text;
	}
	
	public static Unit fromOrdinal(int ordinal) {
		Unit unit = null;
		if (MM.ordinal()==ordinal) {
			unit = MM;
		}
		else if (INCH.ordinal()==ordinal) {
			unit = INCH;
		}
		return unit;
	}
}
