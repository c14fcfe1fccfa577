/*
 * Two sealing states, paired with a CS constant to pick a Groove value. toString gives a localized
 * label, or "" for null; fromOrdinal maps 0 to STATIC, 1 to DYNAMIC and any other int to null.
 */
package tw.com.fenrelio.zheno.model;

import android.content.Context;

import tw.com.fenrelio.zheno.R;

public enum Status {
	STATIC,
	DYNAMIC;
	
	public static String toString(Context context, Status type) {
		String text = "";
		if (STATIC == type) {
			text = context.getString(R.string.static_sealing);
		} else if (DYNAMIC == type) {
			text = context.getString(R.string.dynamic_sealing);
		}
		return text;
	}
	
	public static Status fromOrdinal(int ordinal) {
		Status status = null;
		if (STATIC.ordinal()==ordinal) {
			status = STATIC;
		}
		else if (DYNAMIC.ordinal()==ordinal) {
			status = DYNAMIC;
		}
		return status;
	}
}
