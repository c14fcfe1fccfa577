/*
 * Holds one row of back-up ring data: an identity, a standard code, a size label, and for five
 * dimensions named id, r, t, a and w a nominal value plus tolerances, each kept separately in
 * millimetres and in inches. String constants name every field, and COLUMNS gathers them in one
 * fixed order. The accessors are plain reads and writes. equals and hashCode cover every field,
 * toString prints them all, and getNormalizedStandard builds a two-line display label from the
 * size.
 */
package tw.com.fenrelio.zheno.model;

public class BackupRing extends Ring {

    /**
     * The text of each key constant is exactly the name of the field it labels, so renaming a
     * field without its constant breaks that match.
     */
    public final static String RING_IDENTITY = "ring_identity";

    public final static String STANDARD = "standard";
    public final static String SIZE = "size";

    /**
     * Millimetre group: id carries three tolerance values (nbr, max fkm and min fkm), while r, t,
     * a and w each carry one.
     */
    public final static String ID_MM = "id_mm";
    public final static String ID_TOLERANCE_NBR_MM = "id_tolerance_nbr_mm";
    public final static String ID_TOLERANCE_MAX_FKM_MM = "id_tolerance_max_fkm_mm";
    public final static String ID_TOLERANCE_MIN_FKM_MM = "id_tolerance_min_fkm_mm";
    public final static String R_MM = "r_mm";
    public final static String R_TOLERANCE_MM = "r_tolerance_mm";
    public final static String T_MM = "t_mm";
    public final static String T_TOLERANCE_MM = "t_tolerance_mm";
    public final static String A_MM = "a_mm";
    public final static String A_TOLERANCE_MM = "a_tolerance_mm";
    public final static String W_MM = "w_mm";
    public final static String W_TOLERANCE_MM = "w_tolerance_mm";

    /**
     * The inch group mirrors the millimetre group key for key, in the same order.
     */
    public final static String ID_INCH = "id_inch";
    public final static String ID_TOLERANCE_NBR_INCH = "id_tolerance_nbr_inch";
    public final static String ID_TOLERANCE_MAX_FKM_INCH = "id_tolerance_max_fkm_inch";
    public final static String ID_TOLERANCE_MIN_FKM_INCH = "id_tolerance_min_fkm_inch";
    public final static String R_INCH = "r_inch";
    public final static String R_TOLERANCE_INCH = "r_tolerance_inch";
    public final static String T_INCH = "t_inch";
    public final static String T_TOLERANCE_INCH = "t_tolerance_inch";
    public final static String A_INCH = "a_inch";
    public final static String A_TOLERANCE_INCH = "a_tolerance_inch";
    public final static String W_INCH = "w_inch";
    public final static String W_TOLERANCE_INCH = "w_tolerance_inch";

    /**
     * The order is identity, standard and size, then the twelve millimetre keys, then the twelve
     * inch keys, 27 entries in all; a new field needs a key here too, or anything driven by this
     * list will miss it.
     */
    public static final String[] COLUMNS = new String[] {
            RING_IDENTITY,
            STANDARD,
            SIZE,
            ID_MM,
            ID_TOLERANCE_NBR_MM,
            ID_TOLERANCE_MAX_FKM_MM,
            ID_TOLERANCE_MIN_FKM_MM,
            R_MM,
            R_TOLERANCE_MM,
            T_MM,
            T_TOLERANCE_MM,
            A_MM,
            A_TOLERANCE_MM,
            W_MM,
            W_TOLERANCE_MM,
            ID_INCH,
            ID_TOLERANCE_NBR_INCH,
            ID_TOLERANCE_MAX_FKM_INCH,
            ID_TOLERANCE_MIN_FKM_INCH,
            R_INCH,
            R_TOLERANCE_INCH,
            T_INCH,
            T_TOLERANCE_INCH,
            A_INCH,
            A_TOLERANCE_INCH,
            W_INCH,
            W_TOLERANCE_INCH
    };

    /**
     * Fields are declared alphabetically, not in COLUMNS order, and the doubles stay at 0.0 until
     * set.
     */
    private double a_inch;

    private double a_mm;

    private double a_tolerance_inch;

    private double a_tolerance_mm;

    private double id_inch;

    private double id_mm;

    private double id_tolerance_max_fkm_inch;

    private double id_tolerance_max_fkm_mm;
    private double id_tolerance_min_fkm_inch;

    private double id_tolerance_min_fkm_mm;
    private double id_tolerance_nbr_inch;

    private double id_tolerance_nbr_mm;

    private double r_inch;

    private double r_mm;

    private double r_tolerance_inch;

    private double r_tolerance_mm;

    /**
     * Compared first in equals and hashed first in hashCode.
     */
    private long ring_identity;

    /**
     * May be null as far as equals and hashCode are concerned, but getNormalizedStandard requires
     * it to be non-null.
     */
    private String size;

    /**
     * getNormalizedStandard reads size, not this field, despite its name.
     */
    private int standard;

    private double t_inch;

    private double t_mm;

    private double t_tolerance_inch;

    private double t_tolerance_mm;

    private double w_inch;

    private double w_mm;

    private double w_tolerance_inch;

    private double w_tolerance_mm;

    /**
     * No accessor validates its input or converts units, so nothing keeps the millimetre and inch
     * values of a dimension consistent with each other; callers must set both.
     */
    public double getA_inch() {
        return a_inch;
    }

    public void setA_inch(double a_inch) {
        this.a_inch = a_inch;
    }

    public double getA_mm() {
        return a_mm;
    }

    public void setA_mm(double a_mm) {
        this.a_mm = a_mm;
    }

    public double getA_tolerance_inch() {
        return a_tolerance_inch;
    }

    public void setA_tolerance_inch(double a_tolerance_inch) {
        this.a_tolerance_inch = a_tolerance_inch;
    }

    public double getA_tolerance_mm() {
        return a_tolerance_mm;
    }

    public void setA_tolerance_mm(double a_tolerance_mm) {
        this.a_tolerance_mm = a_tolerance_mm;
    }

    public double getId_inch() {
        return id_inch;
    }

    public void setId_inch(double id_inch) {
        this.id_inch = id_inch;
    }

    public double getId_mm() {
        return id_mm;
    }

    public void setId_mm(double id_mm) {
        this.id_mm = id_mm;
    }

    public double getId_tolerance_max_fkm_inch() {
        return id_tolerance_max_fkm_inch;
    }

    public void setId_tolerance_max_fkm_inch(double id_tolerance_max_fkm_inch) {
        this.id_tolerance_max_fkm_inch = id_tolerance_max_fkm_inch;
    }

    public double getId_tolerance_max_fkm_mm() {
        return id_tolerance_max_fkm_mm;
    }

    public void setId_tolerance_max_fkm_mm(double id_tolerance_max_fkm_mm) {
        this.id_tolerance_max_fkm_mm = id_tolerance_max_fkm_mm;
    }

    public double getId_tolerance_min_fkm_inch() {
        return id_tolerance_min_fkm_inch;
    }

    public void setId_tolerance_min_fkm_inch(double id_tolerance_min_fkm_inch) {
        this.id_tolerance_min_fkm_inch = id_tolerance_min_fkm_inch;
    }

    public double getId_tolerance_min_fkm_mm() {
        return id_tolerance_min_fkm_mm;
    }

    public void setId_tolerance_min_fkm_mm(double id_tolerance_min_fkm_mm) {
        this.id_tolerance_min_fkm_mm = id_tolerance_min_fkm_mm;
    }

    public double getId_tolerance_nbr_inch() {
        return id_tolerance_nbr_inch;
    }

    public void setId_tolerance_nbr_inch(double id_tolerance_nbr_inch) {
        this.id_tolerance_nbr_inch = id_tolerance_nbr_inch;
    }

    public double getId_tolerance_nbr_mm() {
        return id_tolerance_nbr_mm;
    }

    public void setId_tolerance_nbr_mm(double id_tolerance_nbr_mm) {
        this.id_tolerance_nbr_mm = id_tolerance_nbr_mm;
    }

    public double getR_inch() {
        return r_inch;
    }

    public void setR_inch(double r_inch) {
        this.r_inch = r_inch;
    }

    public double getR_mm() {
        return r_mm;
    }

    public void setR_mm(double r_mm) {
        this.r_mm = r_mm;
    }

    public double getR_tolerance_inch() {
        return r_tolerance_inch;
    }

    public void setR_tolerance_inch(double r_tolerance_inch) {
        this.r_tolerance_inch = r_tolerance_inch;
    }

    public double getR_tolerance_mm() {
        return r_tolerance_mm;
    }

    public void setR_tolerance_mm(double r_tolerance_mm) {
        this.r_tolerance_mm = r_tolerance_mm;
    }

    public long getRing_identity() {
        return ring_identity;
    }

    public void setRing_identity(long ring_identity) {
        this.ring_identity = ring_identity;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStandard() {
        return standard;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    public double getT_inch() {
        return t_inch;
    }

    public void setT_inch(double t_inch) {
        this.t_inch = t_inch;
    }

    public double getT_mm() {
        return t_mm;
    }

    public void setT_mm(double t_mm) {
        this.t_mm = t_mm;
    }

    public double getT_tolerance_inch() {
        return t_tolerance_inch;
    }

    public void setT_tolerance_inch(double t_tolerance_inch) {
        this.t_tolerance_inch = t_tolerance_inch;
    }

    public double getT_tolerance_mm() {
        return t_tolerance_mm;
    }

    public void setT_tolerance_mm(double t_tolerance_mm) {
        this.t_tolerance_mm = t_tolerance_mm;
    }

    public double getW_inch() {
        return w_inch;
    }

    public void setW_inch(double w_inch) {
        this.w_inch = w_inch;
    }

    public double getW_mm() {
        return w_mm;
    }

    public void setW_mm(double w_mm) {
        this.w_mm = w_mm;
    }

    public double getW_tolerance_inch() {
        return w_tolerance_inch;
    }

    public void setW_tolerance_inch(double w_tolerance_inch) {
        this.w_tolerance_inch = w_tolerance_inch;
    }

    public double getW_tolerance_mm() {
        return w_tolerance_mm;
    }

    public void setW_tolerance_mm(double w_tolerance_mm) {
        this.w_tolerance_mm = w_tolerance_mm;
    }

    /**
     * Returns "Back-Up", a newline, "Ring " and at most the last three characters of size.
     */
    public String getNormalizedStandard() {
        StringBuilder sb = new StringBuilder();
        sb.append("Back-Up\nRing ");
        // For example, size "BR-128" gives "Back-Up\nRing 128", while a size of three characters
        // or fewer, such as "12", is kept whole as "Back-Up\nRing 12"; a null size throws
        // NullPointerException here.
        sb.append(size.length() > 3 ? size.substring(size.length() - 3) : size);
        return sb.toString();
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
     * BackupRing and symmetry holds across the hierarchy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackupRing that = (BackupRing) o;

        // The cheap long and int checks run first so that differing rows exit early, and the
        // string comparison comes last.
        if (ring_identity != that.ring_identity) return false;
        if (standard != that.standard) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with the bit-based hashCode below.
        if (Double.compare(that.id_mm, id_mm) != 0) return false;
        if (Double.compare(that.id_tolerance_nbr_mm, id_tolerance_nbr_mm) != 0) return false;
        if (Double.compare(that.id_tolerance_max_fkm_mm, id_tolerance_max_fkm_mm) != 0)
            return false;
        if (Double.compare(that.id_tolerance_min_fkm_mm, id_tolerance_min_fkm_mm) != 0)
            return false;
        if (Double.compare(that.r_mm, r_mm) != 0) return false;
        if (Double.compare(that.r_tolerance_mm, r_tolerance_mm) != 0) return false;
        if (Double.compare(that.t_mm, t_mm) != 0) return false;
        if (Double.compare(that.t_tolerance_mm, t_tolerance_mm) != 0) return false;
        if (Double.compare(that.a_mm, a_mm) != 0) return false;
        if (Double.compare(that.a_tolerance_mm, a_tolerance_mm) != 0) return false;
        if (Double.compare(that.w_mm, w_mm) != 0) return false;
        if (Double.compare(that.w_tolerance_mm, w_tolerance_mm) != 0) return false;
        if (Double.compare(that.id_inch, id_inch) != 0) return false;
        if (Double.compare(that.id_tolerance_nbr_inch, id_tolerance_nbr_inch) != 0) return false;
        if (Double.compare(that.id_tolerance_max_fkm_inch, id_tolerance_max_fkm_inch) != 0)
            return false;
        if (Double.compare(that.id_tolerance_min_fkm_inch, id_tolerance_min_fkm_inch) != 0)
            return false;
        if (Double.compare(that.r_inch, r_inch) != 0) return false;
        if (Double.compare(that.r_tolerance_inch, r_tolerance_inch) != 0) return false;
        if (Double.compare(that.t_inch, t_inch) != 0) return false;
        if (Double.compare(that.t_tolerance_inch, t_tolerance_inch) != 0) return false;
        if (Double.compare(that.a_inch, a_inch) != 0) return false;
        if (Double.compare(that.a_tolerance_inch, a_tolerance_inch) != 0) return false;
        if (Double.compare(that.w_inch, w_inch) != 0) return false;
        if (Double.compare(that.w_tolerance_inch, w_tolerance_inch) != 0) return false;
        // Two null sizes count as equal; otherwise String.equals decides.
        return size != null ? size.equals(that.size) : that.size == null;

    }

    /**
     * Mixes every field that equals compares, so any field added to or removed from equals must be
     * changed here as well, or equal objects could hash differently in HashMap or HashSet.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds the 64-bit value into 32 bits by XORing its halves; for example, 0x100000002 XOR
        // 0x1 gives 0x100000003, which the int cast truncates to 3.
        result = (int) (ring_identity ^ (ring_identity >>> 32));
        // Each step multiplies the running value by 31 and adds the next field's hash, so the
        // result depends on field order; int overflow simply wraps.
        result = 31 * result + standard;
        result = 31 * result + (size != null ? size.hashCode() : 0);
        // doubleToLongBits gives NaN one bit pattern and keeps 0.0 and -0.0 apart, matching
        // Double.compare in equals; the bits are then folded as for ring_identity.
        temp = Double.doubleToLongBits(id_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(id_tolerance_nbr_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(id_tolerance_max_fkm_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(id_tolerance_min_fkm_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(r_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(r_tolerance_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(t_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(t_tolerance_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(a_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(a_tolerance_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(w_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(w_tolerance_mm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(id_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(id_tolerance_nbr_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(id_tolerance_max_fkm_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(id_tolerance_min_fkm_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(r_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(r_tolerance_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(t_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(t_tolerance_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(a_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(a_tolerance_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(w_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(w_tolerance_inch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Lists the fields in COLUMNS order, with the millimetre group before the inch group.
     */
    @Override
    public String toString() {
        return "BackupRing{" +
                "ring_identity=" + ring_identity +
                ", standard=" + standard +
                ", size='" + size + '\'' +
                ", id_mm=" + id_mm +
                ", id_tolerance_nbr_mm=" + id_tolerance_nbr_mm +
                ", id_tolerance_max_fkm_mm=" + id_tolerance_max_fkm_mm +
                ", id_tolerance_min_fkm_mm=" + id_tolerance_min_fkm_mm +
                ", r_mm=" + r_mm +
                ", r_tolerance_mm=" + r_tolerance_mm +
                ", t_mm=" + t_mm +
                ", t_tolerance_mm=" + t_tolerance_mm +
                ", a_mm=" + a_mm +
                ", a_tolerance_mm=" + a_tolerance_mm +
                ", w_mm=" + w_mm +
                ", w_tolerance_mm=" + w_tolerance_mm +
                ", id_inch=" + id_inch +
                ", id_tolerance_nbr_inch=" + id_tolerance_nbr_inch +
                ", id_tolerance_max_fkm_inch=" + id_tolerance_max_fkm_inch +
                ", id_tolerance_min_fkm_inch=" + id_tolerance_min_fkm_inch +
                ", r_inch=" + r_inch +
                ", r_tolerance_inch=" + r_tolerance_inch +
                ", t_inch=" + t_inch +
                ", t_tolerance_inch=" + t_tolerance_inch +
                ", a_inch=" + a_inch +
                ", a_tolerance_inch=" + a_tolerance_inch +
                ", w_inch=" + w_inch +
                ", w_tolerance_inch=" + w_tolerance_inch +
                '}';
    }
}
