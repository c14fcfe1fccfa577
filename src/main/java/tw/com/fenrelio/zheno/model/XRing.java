/*
 * Holds the dimensions of one ring: an identity, a standard code, a size label, and for the nbr
 * and fkm groups in both mm and inch an id, a w and a tolerance for each. The string constants
 * name these same values, and COLUMNS lists them in the order the fields are declared. Equality
 * and hashing cover all nineteen declared fields together. getNormalizedStandard builds a display
 * label from the size text alone.
 */
package tw.com.fenrelio.zheno.model;

public class XRing extends Ring {

	/**
	 * Each key string is spelled exactly like the field it names.
	 */
	public static final String RING_IDENTITY = "ring_identity";
	public static final String STANDARD = "standard";
	public static final String SIZE = "size";
	public static final String ID_NBR_MM = "id_nbr_mm";
	public static final String ID_TOLERANCE_NBR_MM = "id_tolerance_nbr_mm";
	public static final String W_NBR_MM = "w_nbr_mm";
	public static final String W_TOLERANCE_NBR_MM = "w_tolerance_nbr_mm";
	public static final String ID_NBR_INCH = "id_nbr_inch";
	public static final String ID_TOLERANCE_NBR_INCH = "id_tolerance_nbr_inch";
	public static final String W_NBR_INCH = "w_nbr_inch";
	public static final String W_TOLERANCE_NBR_INCH = "w_tolerance_nbr_inch";
	public static final String ID_FKM_MM = "id_fkm_mm";
	public static final String ID_TOLERANCE_FKM_MM = "id_tolerance_fkm_mm";
	public static final String W_FKM_MM = "w_fkm_mm";
	public static final String W_TOLERANCE_FKM_MM = "w_tolerance_fkm_mm";
	public static final String ID_FKM_INCH = "id_fkm_inch";
	public static final String ID_TOLERANCE_FKM_INCH = "id_tolerance_fkm_inch";
	public static final String W_FKM_INCH = "w_fkm_inch";
	public static final String W_TOLERANCE_FKM_INCH = "w_tolerance_fkm_inch";

	/**
	 * Lists all nineteen keys in field declaration order: identity, standard, size, then the nbr
	 * mm, nbr inch, fkm mm and fkm inch blocks, each as id, id tolerance, w, w tolerance. A new
	 * field needs its key added here in the matching position to keep the two orders aligned.
	 */
	public static final String[] COLUMNS = {
			RING_IDENTITY,
			STANDARD,
			SIZE,
			ID_NBR_MM,
			ID_TOLERANCE_NBR_MM,
			W_NBR_MM,
			W_TOLERANCE_NBR_MM,
			ID_NBR_INCH,
			ID_TOLERANCE_NBR_INCH,
			W_NBR_INCH,
			W_TOLERANCE_NBR_INCH,
			ID_FKM_MM,
			ID_TOLERANCE_FKM_MM,
			W_FKM_MM,
			W_TOLERANCE_FKM_MM,
			ID_FKM_INCH,
			ID_TOLERANCE_FKM_INCH,
			W_FKM_INCH,
			W_TOLERANCE_FKM_INCH
	};

	/**
	 * The sixteen double fields below follow the same four-block pattern as COLUMNS; any left
	 * unset stay 0.0, which equals and hashCode compare as an ordinary value.
	 */
	private long ring_identity;
	private int standard;
	/**
	 * The only reference field; it may be null, which equals and hashCode handle but
	 * getNormalizedStandard does not.
	 */
	private String size;
	private double id_nbr_mm;
	private double id_tolerance_nbr_mm;
	private double w_nbr_mm;
	private double w_tolerance_nbr_mm;
	private double id_nbr_inch;
	private double id_tolerance_nbr_inch;
	private double w_nbr_inch;
	private double w_tolerance_nbr_inch;
	private double id_fkm_mm;
	private double id_tolerance_fkm_mm;
	private double w_fkm_mm;
	private double w_tolerance_fkm_mm;
	private double id_fkm_inch;
	private double id_tolerance_fkm_inch;
	private double w_fkm_inch;
	private double w_tolerance_fkm_inch;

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

	public double getId_nbr_mm() {
		return id_nbr_mm;
	}

	public void setId_nbr_mm(double id_nbr_mm) {
		this.id_nbr_mm = id_nbr_mm;
	}

	public double getId_tolerance_nbr_mm() {
		return id_tolerance_nbr_mm;
	}

	public void setId_tolerance_nbr_mm(double id_tolerance_nbr_mm) {
		this.id_tolerance_nbr_mm = id_tolerance_nbr_mm;
	}

	public double getW_nbr_mm() {
		return w_nbr_mm;
	}

	public void setW_nbr_mm(double w_nbr_mm) {
		this.w_nbr_mm = w_nbr_mm;
	}

	public double getW_tolerance_nbr_mm() {
		return w_tolerance_nbr_mm;
	}

	public void setW_tolerance_nbr_mm(double w_tolerance_nbr_mm) {
		this.w_tolerance_nbr_mm = w_tolerance_nbr_mm;
	}

	public double getId_nbr_inch() {
		return id_nbr_inch;
	}

	public void setId_nbr_inch(double id_nbr_inch) {
		this.id_nbr_inch = id_nbr_inch;
	}

	public double getId_tolerance_nbr_inch() {
		return id_tolerance_nbr_inch;
	}

	public void setId_tolerance_nbr_inch(double id_tolerance_nbr_inch) {
		this.id_tolerance_nbr_inch = id_tolerance_nbr_inch;
	}

	public double getW_nbr_inch() {
		return w_nbr_inch;
	}

	public void setW_nbr_inch(double w_nbr_inch) {
		this.w_nbr_inch = w_nbr_inch;
	}

	public double getW_tolerance_nbr_inch() {
		return w_tolerance_nbr_inch;
	}

	public void setW_tolerance_nbr_inch(double w_tolerance_nbr_inch) {
		this.w_tolerance_nbr_inch = w_tolerance_nbr_inch;
	}

	public double getId_fkm_mm() {
		return id_fkm_mm;
	}

	public void setId_fkm_mm(double id_fkm_mm) {
		this.id_fkm_mm = id_fkm_mm;
	}

	public double getId_tolerance_fkm_mm() {
		return id_tolerance_fkm_mm;
	}

	public void setId_tolerance_fkm_mm(double id_tolerance_fkm_mm) {
		this.id_tolerance_fkm_mm = id_tolerance_fkm_mm;
	}

	public double getW_fkm_mm() {
		return w_fkm_mm;
	}

	public void setW_fkm_mm(double w_fkm_mm) {
		this.w_fkm_mm = w_fkm_mm;
	}

	public double getW_tolerance_fkm_mm() {
		return w_tolerance_fkm_mm;
	}

	public void setW_tolerance_fkm_mm(double w_tolerance_fkm_mm) {
		this.w_tolerance_fkm_mm = w_tolerance_fkm_mm;
	}

	public double getId_fkm_inch() {
		return id_fkm_inch;
	}

	public void setId_fkm_inch(double id_fkm_inch) {
		this.id_fkm_inch = id_fkm_inch;
	}

	public double getId_tolerance_fkm_inch() {
		return id_tolerance_fkm_inch;
	}

	public void setId_tolerance_fkm_inch(double id_tolerance_fkm_inch) {
		this.id_tolerance_fkm_inch = id_tolerance_fkm_inch;
	}

	public double getW_fkm_inch() {
		return w_fkm_inch;
	}

	public void setW_fkm_inch(double w_fkm_inch) {
		this.w_fkm_inch = w_fkm_inch;
	}

	public double getW_tolerance_fkm_inch() {
		return w_tolerance_fkm_inch;
	}

	public void setW_tolerance_fkm_inch(double w_tolerance_fkm_inch) {
		this.w_tolerance_fkm_inch = w_tolerance_fkm_inch;
	}

	/**
	 * Builds the label from size, not from standard: "X-Ring " plus the last three characters of
	 * size, or the whole of size when it has three characters or fewer. For example, size "AS-214"
	 * gives "X-Ring 214" and size "12" gives "X-Ring 12". A null size throws NullPointerException
	 * at the length call, so size must be set first.
	 */
	public String getNormalizedStandard() {
		StringBuilder normalized = new StringBuilder();
		normalized.append("X-Ring ");
		normalized.append((size.length() > 3) ? size.substring(size.length() - 3) : size);
		return normalized.toString();
	}

	/**
	 * Compares only the fields declared in this class and does not call super.equals. The getClass
	 * test means an instance of a subclass is never equal to a plain XRing. Doubles go through
	 * Double.compare, so NaN equals NaN while 0.0 and -0.0 differ, which agrees with the bit-based
	 * hashing in hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		XRing xRing = (XRing) o;

		if (ring_identity != xRing.ring_identity) return false;
		if (standard != xRing.standard) return false;
		if (Double.compare(xRing.id_nbr_mm, id_nbr_mm) != 0) return false;
		if (Double.compare(xRing.id_tolerance_nbr_mm, id_tolerance_nbr_mm) != 0) return false;
		if (Double.compare(xRing.w_nbr_mm, w_nbr_mm) != 0) return false;
		if (Double.compare(xRing.w_tolerance_nbr_mm, w_tolerance_nbr_mm) != 0) return false;
		if (Double.compare(xRing.id_nbr_inch, id_nbr_inch) != 0) return false;
		if (Double.compare(xRing.id_tolerance_nbr_inch, id_tolerance_nbr_inch) != 0) return false;
		if (Double.compare(xRing.w_nbr_inch, w_nbr_inch) != 0) return false;
		if (Double.compare(xRing.w_tolerance_nbr_inch, w_tolerance_nbr_inch) != 0) return false;
		if (Double.compare(xRing.id_fkm_mm, id_fkm_mm) != 0) return false;
		if (Double.compare(xRing.id_tolerance_fkm_mm, id_tolerance_fkm_mm) != 0) return false;
		if (Double.compare(xRing.w_fkm_mm, w_fkm_mm) != 0) return false;
		if (Double.compare(xRing.w_tolerance_fkm_mm, w_tolerance_fkm_mm) != 0) return false;
		if (Double.compare(xRing.id_fkm_inch, id_fkm_inch) != 0) return false;
		if (Double.compare(xRing.id_tolerance_fkm_inch, id_tolerance_fkm_inch) != 0) return false;
		if (Double.compare(xRing.w_fkm_inch, w_fkm_inch) != 0) return false;
		if (Double.compare(xRing.w_tolerance_fkm_inch, w_tolerance_fkm_inch) != 0) return false;
		// Size is checked last and null-safely: two null sizes are equal, while a null and a
		// non-null size are not.
		return size != null ? size.equals(xRing.size) : xRing.size == null;
	}

	/**
	 * Mixes the same nineteen fields that equals checks, each step being 31 times the running
	 * result plus that field's hash, so rings that are equal always hash alike; a field added to
	 * equals must be added here as well.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		// A long is folded to an int by XOR of its high and low 32 bits, the same result
		// Long.hashCode gives; each double below is first turned into its bit pattern with
		// doubleToLongBits and folded the same way.
		result = (int) (ring_identity ^ (ring_identity >>> 32));
		result = 31 * result + standard;
		// A null size contributes 0, consistent with equals treating two null sizes as equal.
		result = 31 * result + (size != null ? size.hashCode() : 0);
		temp = Double.doubleToLongBits(id_nbr_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_tolerance_nbr_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_nbr_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_tolerance_nbr_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_nbr_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_tolerance_nbr_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_nbr_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_tolerance_nbr_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_fkm_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_tolerance_fkm_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_fkm_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_tolerance_fkm_mm);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_fkm_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(id_tolerance_fkm_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_fkm_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(w_tolerance_fkm_inch);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Prints every declared field under its field name, with size in single quotes; a null size
	 * prints as null.
	 */
	@Override
	public String toString() {
		return "XRing{" +
				"ring_identity=" + ring_identity +
				", standard=" + standard +
				", size='" + size + '\'' +
				", id_nbr_mm=" + id_nbr_mm +
				", id_tolerance_nbr_mm=" + id_tolerance_nbr_mm +
				", w_nbr_mm=" + w_nbr_mm +
				", w_tolerance_nbr_mm=" + w_tolerance_nbr_mm +
				", id_nbr_inch=" + id_nbr_inch +
				", id_tolerance_nbr_inch=" + id_tolerance_nbr_inch +
				", w_nbr_inch=" + w_nbr_inch +
				", w_tolerance_nbr_inch=" + w_tolerance_nbr_inch +
				", id_fkm_mm=" + id_fkm_mm +
				", id_tolerance_fkm_mm=" + id_tolerance_fkm_mm +
				", w_fkm_mm=" + w_fkm_mm +
				", w_tolerance_fkm_mm=" + w_tolerance_fkm_mm +
				", id_fkm_inch=" + id_fkm_inch +
				", id_tolerance_fkm_inch=" + id_tolerance_fkm_inch +
				", w_fkm_inch=" + w_fkm_inch +
				", w_tolerance_fkm_inch=" + w_tolerance_fkm_inch +
				'}';
	}

}
