/*
 * Orders rings by cs_mm from largest to smallest: 3.5 comes before 2.6 because compare returns -1.
 */
package tw.com.fenrelio.zheno.model;

import java.util.Comparator;

public class ORingComparator implements Comparator<ORing> {

	@Override
	public int compare(ORing l, ORing r) {
		return l.getCs_mm() > r.getCs_mm() ? -1 : (l.getCs_mm() == r.getCs_mm() ? 0 : 1);
	}

}
