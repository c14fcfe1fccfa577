/*
 * Enumerates five fixed cross-section values, looks one up by its exact double value, or maps it
 * to a 1-based condition code.
 */
package tw.com.fenrelio.zheno.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CS {
    TYPE_178(1.78), TYPE_262(2.62), TYPE_353(3.53), TYPE_533(5.33), TYPE_699(6.99);

    private static final Map<Double, CS> lookup = new HashMap<>();

    static {
        for (CS cs :EnumSet.allOf(CS.class)) {
            // Keys are exact doubles, so from(1.78) finds TYPE_178 but from(1.7800001) returns
            // null.
            lookup.put(cs.value(), cs);
        }
    }

    private double value;

    public double value() {
        return value;
    }

    CS(double value) {
        this.value = value;
    }

    /**
     * Transform the cs enum to see the condition code
     * @param cs : CS to test
     */
    public static int toCSCondition(CS cs) {
        // TYPE_178 gives 1 and TYPE_699 gives 5; reordering the constants changes these codes.
        return cs.ordinal() + 1;
    }

    public static CS from(double cs) {
        return lookup.get(cs);
    }
}
