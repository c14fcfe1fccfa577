/*
 * Sorts rings by w_nbr_mm descending, larger first; equal values compare as 0.
 */
package tw.com.fenrelio.zheno.model;

import java.util.Comparator;

public class XRingComparator implements Comparator<XRing> {

	@Override
	public int compare(XRing l, XRing r) {
		return (l.getW_nbr_mm() > r.getW_nbr_mm()) ? -1 : (l.getW_nbr_mm() == r.getW_nbr_mm() ? 0 : 1);
	}

}
