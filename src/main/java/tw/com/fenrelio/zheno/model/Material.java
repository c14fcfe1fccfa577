/*
 * Two constants; fromOrdinal turns 0 into NBR, 1 into FKM and any other int into null.
 */
package tw.com.fenrelio.zheno.model;

public enum Material {
	NBR,
	FKM;
	
	public static Material fromOrdinal(int ordinal) {
		Material material = null;
		
		if (NBR.ordinal()==ordinal) {
			material = NBR;
		}
		else if (FKM.ordinal()==ordinal) {
			material = FKM;
		}
		
		return material;
	}
}
