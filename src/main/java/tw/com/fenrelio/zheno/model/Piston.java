/*
 * Static helpers for a bore: a range check, the CS constants it allows, and groove diameter and
 * width derived from Groove.map.
 */
package tw.com.fenrelio.zheno.model;

import java.util.ArrayList;
import java.util.List;

import tw.com.fenrelio.zheno.utils.RangeValidator;
import tw.com.fenrelio.zheno.utils.Utils;

public class Piston {

	public static double CONDITION_LIMIT = 0.06;

	public static final double BORE_MIN = 8d;
	public static final double BORE_MAX = 700d;
	
	public static double getPistonPhi(double bore) {
		return bore;
	}

	/**
	 * Subtracts twice the Groove value. Example: 50 with STATIC and TYPE_353 gives 50 - 2 × 2.824
	 * = 44.352.
	 */
	public static double getGroovePhi(double pistonPhi, Status statusType, CS csType) {
		return pistonPhi - Groove.map(statusType, csType) * 2d;
	}

	/**
	 * Area of a circle whose diameter is the CS value, passed through Utils.getRoundedValue with
	 * 6; a null CS gives 0.
	 */
	public static double getSection(CS csType) {
		double section = 0;
		if (csType != null) section = Utils.getRoundedValue(6, Math.pow(csType.value()/2d, 2d) * Math.PI);
		return section;
	}
	
	public static double getGrooveW(Status statusType, CS csType) {
		double section = getSection(csType);
		double groove = Groove.map(statusType, csType);
		double grooveW = 0;
		// A zero Groove value, from an unmatched pairing, leaves the width at 0 and avoids
		// dividing by zero.
		if (groove != 0.0) grooveW = section / 0.85d / groove;
		return grooveW;
	}
	
	public static boolean isBoreOnRange(double bore) {
		return RangeValidator.isOnRange(bore, BORE_MIN, BORE_MAX);
	}

	/**
	 * Bounds are inclusive and tested independently, so one bore can get several constants, listed
	 * in this order. Example: 40 gives TYPE_178, TYPE_262, TYPE_353 and TYPE_533, while 8 gives
	 * only TYPE_262.
	 */
	public static List<CS> getCS(double bore) {
		List<CS> valids = new ArrayList<>();
		if (bore >= 9 && bore <= 175) {
			valids.add(CS.TYPE_178);
		}
		if (bore >= 8 && bore <= 260) {
			valids.add(CS.TYPE_262);
		}
		if (bore >= 10 && bore <= 490) {
			valids.add(CS.TYPE_353);
		}
		if (bore >= 35 && bore <= 700) {
			valids.add(CS.TYPE_533);
		}
		if (bore >= 50 && bore <= 700) {
			valids.add(CS.TYPE_699);
		}
		return valids;
	}
}
