/*
 * Holds a fixed value for each pairing of a Status with one of five CS constants. map looks that
 * value up for Piston and Rod, which offset a groove diameter by twice the value and divide a
 * section by it.
 */
package tw.com.fenrelio.zheno.model;

public enum Groove {
	DYNAMIC_CS178(1.5875),
	DYNAMIC_CS262(2.35),
	DYNAMIC_CS353(3.175),
	DYNAMIC_CS533(4.7625),
	DYNAMIC_CS699(6.35),
	STATIC_CS178(1.424),
	STATIC_CS262(2.096),
	STATIC_CS353(2.824),
	STATIC_CS533(4.264),
	STATIC_CS699(5.592);

    private double value;

    public double value() {
    	return value;
    }
    
    private Groove(double value) {
    	this.value = value;
    }
    
    /**
     * Tests the ten Status and CS pairings in turn. A null argument, or a CS constant outside
     * these five, matches none and returns 0, which getGrooveW in Piston and Rod guards against.
     * Example: STATIC with TYPE_353 gives 2.824.
     */
    public static double map(Status statusType, CS csType) {
    	double value = 0;
    	if (statusType==Status.STATIC && csType==CS.TYPE_178) {
    		value = STATIC_CS178.value();
    	}
    	else if (statusType==Status.STATIC && csType==CS.TYPE_262) {
    		value = STATIC_CS262.value();
    	}
    	else if (statusType==Status.STATIC && csType==CS.TYPE_353) {
    		value = STATIC_CS353.value();
    	}
    	else if (statusType==Status.STATIC && csType==CS.TYPE_533) {
    		value = STATIC_CS533.value();
    	}
    	else if (statusType==Status.STATIC && csType==CS.TYPE_699) {
    		value = STATIC_CS699.value();
    	}
    	else if (statusType==Status.DYNAMIC && csType==CS.TYPE_178) {
    		value = DYNAMIC_CS178.value();
    	}
    	else if (statusType==Status.DYNAMIC && csType==CS.TYPE_262) {
    		value = DYNAMIC_CS262.value();
    	}
    	else if (statusType==Status.DYNAMIC && csType==CS.TYPE_353) {
    		value = DYNAMIC_CS353.value();
    	}
    	else if (statusType==Status.DYNAMIC && csType==CS.TYPE_533) {
    		value = DYNAMIC_CS533.value();
    	}
    	else if (statusType==Status.DYNAMIC && csType==CS.TYPE_699) {
    		value = DYNAMIC_CS699.value();
    	}
    	return value;
    }
}
