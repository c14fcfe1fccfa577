/*
 * Carries one ring record: an identity, a standard code, a size string, id and cs measures with
 * tolerances in millimetres and in inches, and a condition code. The string constants name each
 * field, and COLUMNS lists them in field order. getNormalizedStandard joins the localized standard
 * label with a trimmed size, and that result can be passed to getCollocated, which returns a
 * paired label or an empty string. equals and hashCode both cover every field this class declares.
 */
package tw.com.fenrelio.zheno.model;

import android.content.Context;
import android.text.TextUtils;

public class ORing extends Ring {
	public static final String RING_IDENTITY = "ring_identity";
	public static final String STANDARD = "standard";
	public static final String SIZE = "size";
	public static final String ID_MM = "id_mm";
	public static final String ID_TOLERANCE_MM = "id_tolerance_mm";
	public static final String CS_MM = "cs_mm";
	public static final String CS_TOLERANCE_MM = "cs_tolerance_mm";
	public static final String ID_INCH = "id_inch";
	public static final String ID_TOLERANCE_INCH = "id_tolerance_inch";
	public static final String CS_INCH = "cs_inch";
	public static final String CS_TOLERANCE_INCH = "cs_tolerance_inch";
	public static final String CS_CONDITION = "cs_condition";
	
	/**
	 * The twelve key constants above, in the same order as the fields declared below; keep both in
	 * step when a field is added.
	 */
	public static final String[] COLUMNS = {
	RING_IDENTITY,
	STANDARD,
	SIZE,
	ID_MM,
	ID_TOLERANCE_MM,
	CS_MM,
	CS_TOLERANCE_MM,
	ID_INCH,
	ID_TOLERANCE_INCH,
	CS_INCH,
	CS_TOLERANCE_INCH,
	CS_CONDITION
	};

	private long ring_identity;
	/**
	 * A Standard.value() code, passed as such to Standard.toString in getNormalizedStandard.
	 */
	private int standard;
	private String size;
	private double id_mm;
	private double id_tolerance_mm;
	private double cs_mm;
	private double cs_tolerance_mm;
	private double id_inch;
	private double id_tolerance_inch;
	private double cs_inch;
	private double cs_tolerance_inch;
	private int cs_condition;
	
	public long getRing_identity() {
		return ring_identity;
	}

	public void setRing_identity(long ring_identity) {
		this.ring_identity = ring_identity;
	}

	public int getStandard() {
		return standard;
	}

	public void setStandard(int standard) {
		this.standard = standard;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public double getId_mm() {
		return id_mm;
	}

	public void setId_mm(double id_mm) {
		this.id_mm = id_mm;
	}

	public double getId_tolerance_mm() {
		return id_tolerance_mm;
	}

	public void setId_tolerance_mm(double id_tolerance_mm) {
		this.id_tolerance_mm = id_tolerance_mm;
	}

	public double getCs_mm() {
		return cs_mm;
	}

	public void setCs_mm(double cs_mm) {
		this.cs_mm = cs_mm;
	}

	public double getCs_tolerance_mm() {
		return cs_tolerance_mm;
	}

	public void setCs_tolerance_mm(double cs_tolerance_mm) {
		this.cs_tolerance_mm = cs_tolerance_mm;
	}

	public double getId_inch() {
		return id_inch;
	}

	public void setId_inch(double id_inch) {
		this.id_inch = id_inch;
	}

	public double getId_tolerance_inch() {
		return id_tolerance_inch;
	}

	public void setId_tolerance_inch(double id_tolerance_inch) {
		this.id_tolerance_inch = id_tolerance_inch;
	}

	public double getCs_inch() {
		return cs_inch;
	}

	public void setCs_inch(double cs_inch) {
		this.cs_inch = cs_inch;
	}

	public double getCs_tolerance_inch() {
		return cs_tolerance_inch;
	}

	public void setCs_tolerance_inch(double cs_tolerance_inch) {
		this.cs_tolerance_inch = cs_tolerance_inch;
	}

	public int getCs_condition() {
		return cs_condition;
	}

	public void setCs_condition(int cs_condition) {
		this.cs_condition = cs_condition;
	}

	/**
	 * The stored code must resolve to a non-empty label, since the label's last character is read.
	 * For the size, JIS labels drop its first character, JASO keeps it whole, and any other
	 * standard drops the first two, so the size needs at least two characters there.
	 */
	public String getNormalizedStandard(Context context) {
		StringBuilder builder = new StringBuilder();
		String standardString = Standard.toString(context, standard);
		String sizeString = "";
		boolean withoutSpace = false;
		// A label ending in one of these letters is joined to the size with no space; the test
		// uses the label before any trimming below.
		char[] refs = new char[]{'P', 'S', 'G', 'V'};
		for (char ref : refs) {
			if (ref == standardString.charAt(standardString.length()-1)) {
				withoutSpace = true;
				break;
			}
		}
		if (!TextUtils.isEmpty(size)) {
			if (standardString.contains("JIS")) {
				sizeString = size.substring(1);
			}
			else if (standardString.contains("JASO")) {
				sizeString = size;
			}
			else {
				sizeString = size.substring(2);
			}
		}
		// An empty size, or one left empty by trimming, yields just the label.
		if (!TextUtils.isEmpty(sizeString)) {
			char begin = standardString.charAt(standardString.length()-1);
			char end = sizeString.charAt(0);
			// When the label ends in the same letter the size starts with, that letter appears
			// only once. Example: a label "JIS P" with size "PP10" trims the size to "P10" and the
			// label to "JIS ", and because the untrimmed label ended in P no space is added,
			// giving "JIS P10".
			if (begin == end && Character.isLetter(begin)) {
				standardString = standardString.substring(0, standardString.length()-1);
			}
			builder.append(standardString);
			if (!withoutSpace) builder.append(" ");
			builder.append(sizeString);
		}
		else {
			builder.append(standardString);
		}
		return builder.toString();
	}
	
	/**
	 * Reads only its argument, not this ring's fields. The first space-separated token must be
	 * exactly AS568, and the second must parse as an int from 4 to 475 inclusive. Example: "AS568
	 * 012" parses to 12 and becomes "Back-UP Ring 012", while "AS568 500" gives "". A missing or
	 * non-numeric second token is caught, its stack trace printed, and "" returned.
	 */
	public String getCollocated(String normalizedStandard) {
		String collocated = "";
		if (!TextUtils.isEmpty(normalizedStandard)) {
			String[] std = normalizedStandard.split(" ");
			try {
				if (!TextUtils.isEmpty(std[0]) && std[0].equals("AS568")) {
					int size = Integer.parseInt(std[1]);
					if (size>=4 && size<=475) collocated = normalizedStandard.replace("AS568", "Back-UP Ring");
				}
			}
			catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return collocated;
	}
	
	/**
	 * Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching the
	 * doubleToLongBits patterns that hashCode mixes in. Two null sizes count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ORing oRing = (ORing) o;

		if (ring_identity != oRing.ring_identity) return false;
		if (standard != oRing.standard) return false;
		if (Double.compare(oRing.id_mm, id_mm) != 0) return false;
		if (Double.compare(oRing.id_tolerance_mm, id_tolerance_mm) != 0)
			return false;
		if (Double.compare(oRing.cs_mm, cs_mm) != 0) return false;
		if (Double.compare(oRing.cs_tolerance_mm, cs_tolerance_mm) != 0)
			return false;
		if (Double.compare(oRing.id_inch, id_inch) != 0) return false;
		if (Double.compare(oRing.id_tolerance_inch, id_tolerance_inch) != 0)
			return false;
		if (Double.compare(oRing.cs_inch, cs_inch) != 0) return false;
		if (Double.compare(oRing.cs_tolerance_inch, cs_tolerance_inch) != 0)
			return false;
		return cs_condition == oRing.cs_condition &&
				!(size != null ? !size.equals(oRing.size) : oRing.size != null);

	}

	/**
	 * Folds each field into a running result with factor 31, reducing each long or double bit
	 * pattern by XOR of its two 32-bit halves. Any field added to equals must be added here too.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = (int) (ring_identity ^ (ring_identity >>> 32));
		result = 31 * result + standard;
		result = 31 * result + (size != null ? size.hashCode() : 0);
		temp = Double.doubleToLongBits(id_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_tolerance_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(cs_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(cs_tolerance_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_tolerance_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(cs_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(cs_tolerance_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + cs_condition;
		return result;
	}

	@Override
	public String toString() {
		return "ORing{" +
				"ring_identity=" + ring_identity +
				", standard=" + standard +
				", size='" + size + '\'' +
				", id_mm=" + id_mm +
				", id_tolerance_mm=" + id_tolerance_mm +
				", cs_mm=" + cs_mm +
				", cs_tolerance_mm=" + cs_tolerance_mm +
				", id_inch=" + id_inch +
				", id_tolerance_inch=" + id_tolerance_inch +
				", cs_inch=" + cs_inch +
				", cs_tolerance_inch=" + cs_tolerance_inch +
				", cs_condition=" + cs_condition +
				'}';
	}
}
