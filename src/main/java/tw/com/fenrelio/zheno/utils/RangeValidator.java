/*
 * Inclusive bounds check, e.g. isOnRange(5, 0, 5) is true; a NaN input gives false.
 */
package tw.com.fenrelio.zheno.utils;

public class RangeValidator {

    public static boolean isOnRange(double input, double min, double max) {
        if ((input >= min && input <= max)) {
            return true;
        } else {
            return false;

        }
    }
}
