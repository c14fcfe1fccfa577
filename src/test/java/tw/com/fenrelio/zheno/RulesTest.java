/*
 * Robolectric tests that pin down the model rules the app computes with. They cover groove
 * geometry and size ranges, normalized ring labels, lookups through the shared DbHelper instance,
 * and the decimal input filter. After each test, the database is reset. Static helpers turn mixed
 * ring lists into size strings, build bare O-rings, and simulate typing into a field.
 */
package tw.com.fenrelio.zheno;

import android.content.Context;
import android.text.SpannableStringBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.fenrelio.zheno.model.BackupRing;
import tw.com.fenrelio.zheno.model.CS;
import tw.com.fenrelio.zheno.model.Face;
import tw.com.fenrelio.zheno.model.Groove;
import tw.com.fenrelio.zheno.model.Material;
import tw.com.fenrelio.zheno.model.ORing;
import tw.com.fenrelio.zheno.model.Piston;
import tw.com.fenrelio.zheno.model.Rod;
import tw.com.fenrelio.zheno.model.Standard;
import tw.com.fenrelio.zheno.model.Status;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.model.XRing;
import tw.com.fenrelio.zheno.provider.DbHelper;
import tw.com.fenrelio.zheno.utils.DecimalDigitsInputFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on: housing geometry, ring labels, the database lookups and the
 * decimal filter.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The application context that Robolectric supplies; label normalization and
     * DbHelper.getInstance both take it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test so that database state left by one test is reset before the next, by
     * delegating to JobsTest.resetDb.
     */
    @After
    public void resetDb() throws Exception {
        JobsTest.resetDb();
    }

    /**
     * Maps rings to their size strings in list order; any element that is neither an ORing nor an
     * XRing is cast to BackupRing, so only those three types may appear.
     */
    static List<String> sizes(List<? extends Object> rings) {
        List<String> sizes = new ArrayList<>();
        for (Object ring : rings) {
            sizes.add(ring instanceof ORing ? ((ORing) ring).getSize()
                    : ring instanceof XRing ? ((XRing) ring).getSize() : ((BackupRing) ring).getSize());
        }
        return sizes;
    }

    @Test
    public void housingGeometryAndRanges() {
        // A null status maps to 0 instead of throwing.
        assertEquals(1.424, Groove.map(Status.STATIC, CS.TYPE_178), 0);
        assertEquals(6.35, Groove.map(Status.DYNAMIC, CS.TYPE_699), 0);
        assertEquals(0, Groove.map(null, CS.TYPE_178), 0);

        // A piston groove subtracts twice the mapped value from the bore and a rod groove adds it:
        // with 50 and 2.096, that gives 45.808 and 54.192.
        assertEquals(50 - 2 * 2.096, Piston.getGroovePhi(50, Status.STATIC, CS.TYPE_262), 1e-9);
        assertEquals(50 + 2 * 2.096, Rod.getGroovePhi(50, Status.STATIC, CS.TYPE_262), 1e-9);
        // 1.31 is half of the 2.62 section, so the numerator is that circle's area, 5.391; divided
        // by 0.85 and then by 2.096, it comes to about 3.026.
        assertEquals(Math.PI * 1.31 * 1.31 / 0.85 / 2.096, Piston.getGrooveW(Status.STATIC, CS.TYPE_262), 1e-6);
        assertEquals(0, Rod.getGrooveW(Status.STATIC, null), 0);
        // Face groove depth is 0.75 of the section, so 1.965 for 2.62; the outer diameter adds
        // twice the face groove width to the inner one.
        assertEquals(2.62 * 0.75, Face.getGrooveDepth(CS.TYPE_262), 1e-9);
        assertEquals(50 + 2 * Face.getGrooveW(CS.TYPE_262), Face.getGrooveOD(50, CS.TYPE_262), 1e-9);
        assertEquals(0, Face.getGrooveW(null), 0);

        // All three range checks include both bounds (8 to 700, 7 to 660, 2 to 650), and a value
        // 0.01 past either end fails.
        assertTrue(Piston.isBoreOnRange(8) && Piston.isBoreOnRange(700));
        assertFalse(Piston.isBoreOnRange(7.99) || Piston.isBoreOnRange(700.01));
        assertTrue(Rod.isRodOnRange(7) && Rod.isRodOnRange(660));
        assertFalse(Rod.isRodOnRange(6.99) || Rod.isRodOnRange(660.01));
        assertTrue(Face.isGrooveIdOnRange(2) && Face.isGrooveIdOnRange(650));
        assertFalse(Face.isGrooveIdOnRange(1.99) || Face.isGrooveIdOnRange(650.01));

        // The offered sections depend on diameter: bore 8 allows only 2.62, bore 50 allows all
        // five, and bore 490 drops the two smallest. An out-of-range face ID gives an empty list,
        // not null.
        assertEquals(Arrays.asList(CS.TYPE_262), Piston.getCS(8));
        assertEquals(Arrays.asList(CS.TYPE_178, CS.TYPE_262, CS.TYPE_353, CS.TYPE_533, CS.TYPE_699), Piston.getCS(50));
        assertEquals(Arrays.asList(CS.TYPE_353, CS.TYPE_533, CS.TYPE_699), Piston.getCS(490));
        assertEquals(Arrays.asList(CS.TYPE_178, CS.TYPE_262, CS.TYPE_353, CS.TYPE_699), Rod.getCS(40));
        assertEquals(Arrays.asList(CS.TYPE_533, CS.TYPE_699), Rod.getCS(660));
        assertEquals(Arrays.asList(CS.TYPE_178), Face.getCS(2));
        assertTrue(Face.getCS(651).isEmpty());
        // CS.from matches a section value exactly, so 3.5 gives null rather than the nearest
        // section.
        assertEquals(CS.TYPE_353, CS.from(3.53));
        assertNull(CS.from(3.5));
        assertEquals(3, CS.toCSCondition(CS.TYPE_353));
    }

    /**
     * Sets only the standard code and the size, which is all the label methods below need.
     */
    static ORing oRing(Standard standard, String size) {
        ORing oRing = new ORing();
        oRing.setStandard(standard.value());
        oRing.setSize(size);
        return oRing;
    }

    @Test
    public void ringLabels() {
        // The AS prefix is dropped and the standard name joined with a space. getCollocated yields
        // a back-up ring label for 214 and 004 only; every other input shown gives an empty
        // string.
        ORing as568 = oRing(Standard.AS568, "AS214");
        assertEquals("AS568 214", as568.getNormalizedStandard(context));
        assertEquals("Back-UP Ring 214", as568.getCollocated("AS568 214"));
        assertEquals("Back-UP Ring 004", as568.getCollocated("AS568 004"));
        assertEquals("", as568.getCollocated("AS568 003"));
        assertEquals("", as568.getCollocated("AS568 902"));
        assertEquals("", as568.getCollocated("JIS B2401 P10"));
        assertEquals("", as568.getCollocated(""));
        assertEquals("", as568.getCollocated(oRing(Standard.AS568, "").getNormalizedStandard(context)));

        // Each standard strips its own prefix (J, BS, GB) when present, and a null size leaves
        // just the standard name. fromString accepts a lower-case name.
        assertEquals("JIS B2401 P10", oRing(Standard.JIS_B2401_P, "P10").getNormalizedStandard(context));
        assertEquals("JIS B2401 P10", oRing(Standard.JIS_B2401_P, "JP10").getNormalizedStandard(context));
        assertEquals("JIS B2401 V15", oRing(Standard.JIS_B2401_V, "V15").getNormalizedStandard(context));
        assertEquals("JASO F404 1010", oRing(Standard.JASO, "1010").getNormalizedStandard(context));
        assertEquals("BS 4518 0031-16", oRing(Standard.BS_4518, "BS0031-16").getNormalizedStandard(context));
        assertEquals("GB/T 3452.1 10x1.8", oRing(Standard.GB_T_3452_1, "GB10x1.8").getNormalizedStandard(context));
        assertEquals("Metric", oRing(Standard.METRIC, null).getNormalizedStandard(context));
        assertEquals(Standard.JIS_B2401_G, Standard.fromString(context, "jis b2401 g"));

        // The XR- prefix is dropped if present and a bare size is kept as is; the back-up ring
        // label puts a line break before "Ring".
        XRing xRing = new XRing();
        xRing.setSize("XR-214");
        assertEquals("X-Ring 214", xRing.getNormalizedStandard());
        xRing.setSize("12");
        assertEquals("X-Ring 12", xRing.getNormalizedStandard());
        BackupRing backupRing = new BackupRing();
        backupRing.setSize("BR-214");
        assertEquals("Back-Up\nRing 214", backupRing.getNormalizedStandard());
    }

    @Test
    public void oRingExactSubstituteAndClosestLookups() {
        DbHelper db = DbHelper.getInstance(context);
        // The exact lookup matches in either unit, since 24.99 mm and 0.984 in both find AS214; 25
        // mm matches nothing and gives an empty list.
        assertEquals(Arrays.asList("AS214"), sizes(db.fetchORingsByIdAndCs(Unit.MM, 24.99, 3.53)));
        assertEquals(Arrays.asList("AS214"), sizes(db.fetchORingsByIdAndCs(Unit.INCH, 0.984, 0.139)));
        assertTrue(db.fetchORingsByIdAndCs(Unit.MM, 25, 3.53).isEmpty());

        ORing as217 = db.fetchORingsByIdAndCs(Unit.MM, 29.74, 3.53).get(0);
        // The substitutes start with the ring itself, followed by the JIS P30.
        assertEquals(Arrays.asList("AS217", "P30"), sizes(db.fetchSubstitutedORingsByORing(as217)));

        // inside a ring's own tolerance band, in either unit; the band's bounds count
        assertEquals(Arrays.asList("MT10x2"), sizes(db.fetchClosestORingsByCs(Unit.MM, 9.9, 2.0)));
        // 9.81 and 2.08 still fall inside MT10x2's band.
        assertEquals(Arrays.asList("MT10x2"), sizes(db.fetchClosestORingsByCs(Unit.MM, 9.81, 2.08)));
        assertEquals(Arrays.asList("AS214"), sizes(db.fetchClosestORingsByCs(Unit.INCH, 0.99, 0.139)));
        // A 600 mm ID lies outside every band, so the closest lookup is empty and the
        // nearest-by-distance lookup below is what still returns rings.
        assertTrue(db.fetchClosestORingsByCs(Unit.MM, 600, 2).isEmpty());
        // the nearest six by summed distance, nearest first
        List<ORing> nearest = db.fetchNearestORingsByIdAndCs(Unit.MM, 600, 2);
        // The result is capped at six rings, and AS393 is nearest.
        assertEquals(6, nearest.size());
        assertEquals("AS393", nearest.get(0).getSize());

        List<ORing> as568Cs178 = db.fetchORingsByCS(CS.TYPE_178);
        // All 47 rings returned carry a 1.78 mm section exactly.
        assertEquals(47, as568Cs178.size());
        for (ORing oRing : as568Cs178) {
            assertEquals(1.78, oRing.getCs_mm(), 0);
        }
        // Standard code 8 has no O-rings.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 9), db.fetchAllORingStandards());
        // The map's key set comes back in ascending section order for standard 4.
        assertEquals(Arrays.asList(1.9, 2.4, 3.5, 5.7, 8.4), new ArrayList<>(db.fetchORingCsAndCsTolerancesByStandard(Unit.MM, 4).keySet()));
        assertEquals(Arrays.asList("P22A", "P25", "P30", "P40", "P50"), sizes(db.fetchORingsByCsAndStandard(Unit.INCH, 0.138, 4)));
    }

    @Test
    public void xRingAndBackUpRingLookups() {
        DbHelper db = DbHelper.getInstance(context);
        // Every material gives the same XR-214. The list lookup takes ID before width, while the
        // single lookup takes width before ID.
        for (Material material : Material.values()) {
            assertEquals(Arrays.asList("XR-214"), sizes(db.fetchXRingsByIdAndW(material, Unit.MM, 24.99, 3.53)));
            assertEquals("XR-214", db.fetchXRingByWAndId(material, Unit.INCH, 0.139, 0.984).getSize());
        }
        // The single lookup returns null on no match, where the list lookups return an empty list.
        assertNull(db.fetchXRingByWAndId(Material.NBR, Unit.MM, 3.53, 25));
        XRing xr214 = db.fetchXRingsByIdAndW(Material.NBR, Unit.MM, 24.99, 3.53).get(0);
        assertEquals(Arrays.asList("XR-214"), sizes(db.fetchSubstitutedXRingsByXRing(xr214)));
        assertEquals("XR-214", db.fetchClosestXRingsByW(Material.FKM, Unit.MM, 25.1, 3.53).get(0).getSize());
        assertEquals(Arrays.asList(1.78, 2.62, 3.53, 5.33, 6.99), new ArrayList<>(db.fetchAllXRingWAndWTolerances(Material.FKM, Unit.MM).keySet()));

        // The FKM ID tolerance minimum differs in sign by unit: 0.25 in mm but -0.010 in inches.
        BackupRing br214 = db.fetchBackupRingsByIdAndW(Unit.MM, 24.99, 2.82).get(0);
        assertEquals("BR-214", br214.getSize());
        assertEquals(0.25, br214.getId_tolerance_min_fkm_mm(), 0);
        assertEquals(-0.010, br214.getId_tolerance_min_fkm_inch(), 0);
        assertEquals(Arrays.asList("BR-214"), sizes(db.fetchSubstitutedBackupRingsByBackupRing(br214)));
        assertEquals("BR-214", db.fetchClosestBackupRingsByWAndId(Unit.MM, 2.8, 25).get(0).getSize());
        assertEquals("BR-214", db.fetchBackupRingByWAndId(Unit.INCH, 0.111, 0.984).getSize());
        assertEquals(Arrays.asList(0.056, 0.082, 0.111, 0.168, 0.22), new ArrayList<>(db.fetchAllBackupRingWAndWTolerances(Unit.INCH).keySet()));
        // 84 back-up rings share the 2.82 mm width.
        assertEquals(84, db.fetchBackupRingsByW(Unit.MM, 2.82).size());
    }

    /**
     * Simulates typing at the end of the existing text by passing an empty destination range at
     * its end. A null result means the input is accepted as typed; any other result, including an
     * empty refusal, is appended in its place.
     */
    static String edit(DecimalDigitsInputFilter filter, String before, String typed) {
        SpannableStringBuilder dest = new SpannableStringBuilder(before);
        CharSequence out = filter.filter(typed, 0, typed.length(), dest, dest.length(), dest.length());
        return out == null ? before + typed : before + out;
    }

    @Test
    public void decimalFilterRefusesDigitsPastItsScale() {
        DecimalDigitsInputFilter two = new DecimalDigitsInputFilter(2);
        // A third decimal is refused, leaving 12.34, while text without a dot takes any number of
        // digits.
        assertEquals("12.34", edit(two, "12.3", "4"));
        assertEquals("12.34", edit(two, "12.34", "5"));
        assertEquals("1234", edit(two, "123", "4"));
        // A pasted value is accepted whole within the scale; past the scale, it is refused
        // entirely rather than truncated.
        assertEquals("0.394", edit(new DecimalDigitsInputFilter(3), "", "0.394"));
        assertEquals("", edit(two, "", "0.394"));
        // Inserting at position 0 puts the digit before the dot, so it is accepted even though the
        // text already holds two decimals.
        SpannableStringBuilder dest = new SpannableStringBuilder("1.23");
        assertNull(two.filter("9", 0, 1, dest, 0, 0));
    }
}
