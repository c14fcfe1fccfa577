/*
 * Static groove math from a groove ID and a cross section: depth is 0.75 times the CS value, width
 * is the CS circle area divided by 0.85 and then by the depth, and OD adds twice the width to the
 * ID. getCS lists the sections whose inclusive ID ranges contain a given ID. A null CS yields 0
 * throughout.
 */
package tw.com.fenrelio.zheno.model;

import java.util.ArrayList;
import java.util.List;

import tw.com.fenrelio.zheno.utils.RangeValidator;

public class Face {
    public static final double CONDITION_LIMIT = 0.025;
    public static final double GROOVE_ID_MIN = 2;
    public static final double GROOVE_ID_MAX = 650;


    /**
     *
     * @param grooveID : Groove ID
     * @param cs : Cross Section
     * @return Groove OD
     */
    public static double getGrooveOD(double grooveID, CS cs) {
        return grooveID + ( getGrooveW(cs) * 2 );
    }

    /**
     *
     * @param cs : Cross Section
     */
    public static double getGrooveDepth(CS cs) {
        return cs != null ? cs.value() * 0.75 : 0;
    }

    /**
     *
     * @param grooveID : Groove ID
     * @param cs : Cross Section
     */
    public static double getGroovePhi(double grooveID, CS cs) {
        // Identical to getGrooveOD.
        return getGrooveOD(grooveID, cs);
    }

    public static double getSection(CS cs) {
        return cs != null ? Math.PI * ( Math.pow( ( cs.value() / 2 ), 2 ) ) : 0;
    }
    public static double getGrooveW(CS cs) {
        double section = getSection(cs);
        double groove_d = getGrooveDepth(cs);
        // For TYPE_262: the area is π·1.31² ≈ 5.391 and the depth is 1.965, so the width is
        // 5.391/0.85/1.965 ≈ 3.228, and ID 100 gives an OD of ≈ 106.456.
        return groove_d != 0 ? section / 0.85 / groove_d: 0;
    }

    public static boolean isGrooveIdOnRange(double value) {
        return RangeValidator.isOnRange(value, GROOVE_ID_MIN, GROOVE_ID_MAX);
    }

    /**
     * Get valid CS by Groove ID Condition
     * @param groove_id
     * @return List<CS> Cross Sections
     */
    public static List<CS> getCS(double groove_id) {
        List<CS> valids = new ArrayList<>();

        // The ranges overlap: ID 20 yields TYPE_178, TYPE_262, TYPE_353 and TYPE_533; IDs from 2
        // up to but not including 3 yield only TYPE_178; and IDs outside 2 to 650 yield an empty
        // list.
        if (groove_id >= 2 && groove_id <= 160) valids.add(CS.TYPE_178);
        if (groove_id >= 3 && groove_id <= 240) valids.add(CS.TYPE_262);
        if (groove_id >= 3 && groove_id <= 450) valids.add(CS.TYPE_353);
        if (groove_id >= 11 && groove_id <= 650) valids.add(CS.TYPE_533);
        if (groove_id >= 30 && groove_id <= 650) valids.add(CS.TYPE_699);

        return valids;
    }
}
