/*
 * Works like Piston but for a rod: the groove diameter grows by twice the Groove value instead of
 * shrinking, and the range check and CS limits use rod bounds.
 */
package tw.com.fenrelio.zheno.model;

import java.util.ArrayList;
import java.util.List;

import tw.com.fenrelio.zheno.utils.RangeValidator;
import tw.com.fenrelio.zheno.utils.Utils;

public class Rod {

	/**
	 * Evaluates to 0.04.
	 */
	public static double CONDITION_LIMIT = 1/25d;
	
	public static final double ROD_MIN = 7d;
	public static final double ROD_MAX = 660d;
	
	public static double getRodPhi(double rod) {
		return rod;
	}
	
	/**
	 * Example: 50 with STATIC and TYPE_353 gives 50 + 2 × 2.824 = 55.648.
	 */
	public static double getGroovePhi(double rodPhi, Status statusType, CS csType) {
		return rodPhi + Groove.map(statusType, csType) * 2d;
	}
	
	public static double getSection(CS csType) {
		double section = 0d;
		if (csType != null) section = Utils.getRoundedValue(6, Math.pow(csType.value()/2d, 2d) * Math.PI);
		return section;
	}

	public static double getGrooveW(Status statusType, CS csType) {
		double section = getSection(csType);
		double groove = Groove.map(statusType, csType);
		double grooveW = 0;
		// A zero Groove value from an unmatched pairing leaves the width at 0 and avoids dividing
		// by zero.
		if (groove != 0.0) grooveW = section / 0.85d / groove;
		return grooveW;
	}

	public static boolean isRodOnRange(double rod) {
		return RangeValidator.isOnRange(rod, ROD_MIN, ROD_MAX);
	}

	/**
	 * Bounds are inclusive and independent. Example: 40 gives TYPE_178, TYPE_262, TYPE_353 and
	 * TYPE_699, but not TYPE_533, which starts at 45; 7 gives only TYPE_262.
	 */
	public static List<CS> getCS(double rod) {
		List<CS> valids = new ArrayList<>();
		if (rod >= 8 && rod <= 160) {
			valids.add(CS.TYPE_178);
		}
		if (rod >= 7 && rod <= 240) {
			valids.add(CS.TYPE_262);
		}
		if (rod >= 30 && rod <= 450) {
			valids.add(CS.TYPE_353);
		}
		if (rod >= 45 && rod <= 660) {
			valids.add(CS.TYPE_533);
		}
		if (rod >= 40 && rod <= 660) {
			valids.add(CS.TYPE_699);
		}
		return valids;
	}
}
