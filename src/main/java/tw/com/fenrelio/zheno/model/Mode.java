/*
 * Two modes; fromOrdinal turns 0 into TYPE, 1 into SCROLL and any other int into null.
 */
package tw.com.fenrelio.zheno.model;

public enum Mode {
	TYPE,
	SCROLL;
	
	public static Mode fromOrdinal(int ordinal) {
		Mode mode = null;
		
		if (TYPE.ordinal()==ordinal) {
			mode = TYPE;
		}
		else if (SCROLL.ordinal()==ordinal) {
			mode = SCROLL;
		}
		
		return mode;
	}
}
