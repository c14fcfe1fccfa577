/*
 * Orders back-up rings by w_mm descending, largest value first, with equal values tied.
 */
package tw.com.fenrelio.zheno.model;

import java.util.Comparator;

public class BackupRingComparator implements Comparator<BackupRing> {

    @Override
    public int compare(BackupRing l, BackupRing r) {
        return l.getW_mm() > r.getW_mm() ? -1 : l.getW_mm() == r.getW_mm() ? 0:1;
    }
}
