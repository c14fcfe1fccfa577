/*
 * Returns three quarters of the cross-section value, or 0 for null.
 */
package tw.com.fenrelio.zheno.model;

public class FaceODRatio {
    public static double value(CS type) {
        return type != null ? type.value() * 0.75 : 0;
    }
}
