/*
 * Reads ring dimension data from a SQLite database that ships as an app asset, through one shared
 * helper built by getInstance. Each public fetch method picks mm or inch column names, and for the
 * XRing table NBR or FKM ones. It then builds a WHERE clause or raw SQL by string concatenation,
 * queries one of three tables, and hands the cursor to a matching populate method, which turns
 * rows into model objects and closes the cursor. Lookups come as exact matches, tolerance-band
 * substitutes, nearest rows ranked by summed absolute difference, and distinct value-to-tolerance
 * maps. When the database is not open, list methods return an empty list, map methods an empty map
 * and single-row methods null.
 */
package tw.com.fenrelio.zheno.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tw.com.fenrelio.zheno.App;
import tw.com.fenrelio.zheno.model.BackupRing;
import tw.com.fenrelio.zheno.model.CS;
import tw.com.fenrelio.zheno.model.Material;
import tw.com.fenrelio.zheno.model.ORing;
import tw.com.fenrelio.zheno.model.Standard;
import tw.com.fenrelio.zheno.model.Unit;
import tw.com.fenrelio.zheno.model.XRing;
import tw.com.fenrelio.zheno.utils.LOG;

/**
 * SQLiteAssetHelper copies the bundled database file from the app's assets on first open, so no
 * table is created in code and every query assumes the bundled schema.
 */
public class DbHelper extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "gmoredb.sqlite";
	/**
	 * Passed both to the superclass and to setForcedUpgrade, so raising it makes an install
	 * holding an older copy replace its database with the bundled file instead of running upgrade
	 * scripts.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Table names shared by every query; populate methods read columns by name, so the COLUMNS
	 * arrays of the models must name columns that exist in these tables.
	 */
	private static final String TABLE_ORING = "ORing";
	private static final String TABLE_BACKUPRING = "BackUpRing";
	private static final String TABLE_XRING = "XRing";

	/**
	 * Single process-wide instance, created lazily under mLock and never reset, so every later
	 * getInstance call returns the same helper whatever context it passes.
	 */
	private static DbHelper mDb = null;
	private static Object mLock = new Object();

	/**
	 * Calling this constructor directly skips the forced-upgrade setup and the eager open that
	 * getInstance performs.
	 */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DbHelper getInstance(Context ctx) {
		synchronized (mLock) {
			if (mDb == null) {
				// The application context is kept instead of the caller's context, because the
				// singleton outlives any single screen.
				mDb = new DbHelper(ctx.getApplicationContext());
				// Set before the first open so that the version check during that open already
				// uses the overwrite behaviour.
				mDb.setForcedUpgrade(DATABASE_VERSION);
				// Opening once and closing at once makes the asset copy or forced upgrade happen
				// here, inside the lock, rather than during the first query.
				SQLiteDatabase db = mDb.getWritableDatabase();
				db.close();
			}
		}
		return mDb;
	}

	// ORing
	public List<ORing> fetchORingsByIdAndCs(Unit unit, double id, double cs) {

		// Any unit other than INCH falls back to the mm columns.
		String ORING_ID_UNIT = unit == Unit.INCH ? "id_inch" : "id_mm";
		String ORING_CS_UNIT = unit == Unit.INCH ? "cs_inch" : "cs_mm";

		SQLiteDatabase db = this.getReadableDatabase();
		// Exact match on both columns: each double is written in Java's string form, for example
		// 12.5 becomes '12.5', so a value that differs from the stored one by rounding finds no
		// rows.
		String where = "";
		where += ORING_ID_UNIT + " = '" + id + "'";
		where += " AND ";
		where += ORING_CS_UNIT + " = '" + cs + "'";

		LOG.i("where : " + where);

		// populateORing consumes and closes the cursor; the empty list covers a database that is
		// not open.
		return db != null && db.isOpen() ? populateORing(db.query(
				TABLE_ORING, ORing.COLUMNS, where, null, null, null, null))
				: new ArrayList<ORing>();
	}

	/**
	 * Finds rows whose mm id and mm cs both fall inside the given ring's tolerance bands; only mm
	 * values are used, and the ring itself is among the results whenever its tolerances are
	 * non-negative.
	 */
	public List<ORing> fetchSubstitutedORingsByORing(ORing oRing) {
		double id = oRing.getId_mm();
		double cs = oRing.getCs_mm();
		double id_tolerance = oRing.getId_tolerance_mm();
		double cs_tolerance = oRing.getCs_tolerance_mm();

		SQLiteDatabase db = this.getReadableDatabase();
		// Each bound is value minus or plus tolerance, both inclusive; for example id_mm 20.0 with
		// tolerance 0.5 gives 19.5 to 20.5.
		String where = "";
		where += "id_mm >= '" + (id - id_tolerance) + "'";
		where += " AND ";
		where += "id_mm <= '" + (id + id_tolerance) + "'";
		where += " AND ";
		where += "cs_mm >= '" + (cs - cs_tolerance) + "'";
		where += " AND ";
		where += "cs_mm <= '" + (cs + cs_tolerance) + "'";

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateORing(db.query(TABLE_ORING,
				ORing.COLUMNS, where, null, null, null, null))
				: new ArrayList<ORing>();
	}

	/**
	 * Finds rows whose own tolerance band contains the requested values, the reverse of the
	 * substitute search, which uses the query ring's band.
	 */
	public List<ORing> fetchClosestORingsByCs(Unit unit, double id, double cs) {

		// Inch input is converted with App.INCH_TO_MM_FACTOR because the filter below works only
		// on mm columns.
		double idValue = unit == Unit.INCH ? id * App.INCH_TO_MM_FACTOR : id;
		double csValue = unit == Unit.INCH ? cs * App.INCH_TO_MM_FACTOR : cs;

		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		sql += "SELECT ";
		// Each row gets four computed bounds; a row with id_mm 20 and id_tolerance_mm 0.5 has
		// minId 19.5 and maxId 20.5, so a query id of 20.2 passes both id tests.
		sql += "(id_mm - id_tolerance_mm) AS minId, ";
		sql += "(id_mm + id_tolerance_mm) AS maxId, ";
		sql += "(cs_mm - cs_tolerance_mm) AS minCs, ";
		sql += "(cs_mm + cs_tolerance_mm) AS maxCs, ";
		sql += "* FROM " + TABLE_ORING + " WHERE(";
		// SQLite lets the WHERE clause refer to the SELECT aliases; here the numbers are appended
		// unquoted, unlike in the other methods.
		sql += "minId" + " <= " + idValue + " ";
		sql += "AND ";
		sql += "maxId" + " >= " + idValue + " ";
		sql += "AND ";
		sql += "minCs" + " <= " + csValue + " ";
		sql += "AND ";
		sql += "maxCs" + " >= " + csValue;
		sql += ") ";
		// Results come out smallest cs_mm first and at most six rows are returned.
		sql += "ORDER BY cs_mm ASC LIMIT 6";

		LOG.i("sql : " + sql);

		// The extra minId, maxId, minCs and maxCs columns are ignored, because populateORing reads
		// only the columns it names.
		return db != null && db.isOpen() ? populateORing(db
				.rawQuery(sql, null)) : new ArrayList<ORing>();
	}

	/**
	 * Ranks every row by the sum of absolute differences on id and cs in the chosen unit and keeps
	 * the six smallest; for a query of 20 and 3, a row with 19.5 and 3.5 scores 0.5 + 0.5 = 1.0.
	 */
	public List<ORing> fetchNearestORingsByIdAndCs(Unit unit, double id, double cs) {

		String ORING_ID_UNIT = unit == Unit.INCH ? "id_inch" : "id_mm";
		String ORING_CS_UNIT = unit == Unit.INCH ? "cs_inch" : "cs_mm";

		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		sql += "SELECT ";
		sql += "(";
		// SQLite turns the quoted literal into a number for the subtraction, so ans is numeric and
		// ORDER BY sorts by distance.
		sql += "ABS('" + id + "' - " + ORING_ID_UNIT + ")";
		sql += " + ";
		sql += "ABS('" + cs + "' - " + ORING_CS_UNIT + ")";
		sql += ") AS ans, * FROM " + TABLE_ORING + " ORDER BY ans LIMIT 6;";

		LOG.i("sql : " + sql);

		return db != null && db.isOpen() ? populateORing(db
				.rawQuery(sql, null)) : new ArrayList<ORing>();
	}

	/**
	 * Returns each distinct standard value in the ORing table, in ascending order.
	 */
	public List<Integer> fetchAllORingStandards() {

		SQLiteDatabase db = this.getReadableDatabase();
		String where = null;
		String groupBy = null;
		String having = null;
		String orderBy = "standard ASC";
		String limit = null;
		boolean distinct = true;

		List<Integer> list = null;
		// A fresh list is created only after the query succeeds; an exception while reading leaves
		// the values read so far in it.
		if (db != null && db.isOpen()) {
			Cursor cursor = db.query(distinct, TABLE_ORING, 
					new String[] { "standard" }, where,
					null, groupBy, having, orderBy, limit);
			list = new ArrayList<Integer>();
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// moveToFirst followed by a count-bounded loop reads each row exactly
						// once.
						for (int i = 0; i < cursor.getCount(); i++) {
							list.add(cursor.getInt(cursor.getColumnIndexOrThrow("standard")));
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else {
			list = new ArrayList<Integer>();
		}

		return list;
	}

	/**
	 * Maps each distinct cs of one standard to its tolerance in the chosen unit, ordered by
	 * ascending cs.
	 */
	public Map<Double, Double> fetchORingCsAndCsTolerancesByStandard(Unit unit, int standard) {

		String orderBy = "cs_mm ASC";
		if (unit == Unit.INCH) {
			orderBy = "cs_inch ASC";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		// The standard is compared as a quoted literal, so SQLite's column affinity decides how it
		// is matched.
		String where = "standard = '" + standard + "'";
		String having = null;
		String groupBy = null;
		String limit = null;
		boolean distinct = true;

		LOG.i("where : " + where);

		// DISTINCT covers all four columns, so one cs can come back in more than one row if its
		// other columns differ.
		String[] COLUMNS = {
			"cs_mm",
			"cs_tolerance_mm",
			"cs_inch",
			"cs_tolerance_inch"
		};

		Map<Double, Double> map = null;
		if (db != null && db.isOpen()) {
			Cursor cursor = db.query(distinct, TABLE_ORING, COLUMNS, where,
					null, groupBy, having, orderBy, limit);
			// LinkedHashMap keeps the ORDER BY order; if the same cs arrives twice, the later
			// tolerance replaces the earlier one but the key keeps its first position.
			map = new LinkedHashMap<Double, Double>();
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							// The column is chosen per row by unit: MM reads the mm columns and
							// any other unit reads the inch columns.
							double cs = cursor.getDouble(cursor.getColumnIndexOrThrow(unit == Unit.MM ? "cs_mm" : "cs_inch"));
							double cs_tolerance = cursor.getDouble(cursor.getColumnIndexOrThrow(unit == Unit.MM ? "cs_tolerance_mm" : "cs_tolerance_inch"));
							map.put(cs, cs_tolerance);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else {
			// An empty HashMap is returned when the database is not open.
			map = new HashMap<Double, Double>();
		}

		return map;
	}

	/**
	 * Returns distinct rows with the exact cs and standard given, sorted by id ascending in the
	 * same unit.
	 */
	public List<ORing> fetchORingsByCsAndStandard(Unit unit, double cs, int standard) {

		String ORING_CS_UNIT = unit == Unit.INCH ? "cs_inch" : "cs_mm";
		String ORING_ID_UNIT = unit == Unit.INCH ? "id_inch" : "id_mm";

		String where = "";
		// Ordering uses the id column of the chosen unit, so results rise by id.
		String orderBy = ORING_ID_UNIT + " ASC";
		String having = null;
		String groupBy = null;
		String limit = null;
		boolean distinct = true;

		SQLiteDatabase db = this.getReadableDatabase();
		where += ORING_CS_UNIT + " = '" + cs + "'";
		where += " AND ";
		where += "standard = '" + standard + "'";

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateORing(db.query(distinct,
				TABLE_ORING, ORing.COLUMNS, where, null, groupBy, having,
				orderBy, limit))
				: new ArrayList<ORing>();
	}

	/**
	 * Restricted to the AS568 standard value and to rows whose cs_condition equals what
	 * CS.toCSCondition returns for the argument.
	 */
	public List<ORing> fetchORingsByCS(CS cs) {

		SQLiteDatabase db = this.getReadableDatabase();
		String where = "";
		where += "standard = '" + Standard.AS568.value() + "'";
		where += " AND ";
		where += "cs_condition = '" + CS.toCSCondition(cs) + "'";

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateORing(db.query(TABLE_ORING,
				ORing.COLUMNS, where, null, null, null, null))
				: new ArrayList<ORing>();
	}

	// XRing
	public List<XRing> fetchXRingsByIdAndW(Material material, Unit unit, double id, double w) {

		// NBR columns are the default; only FKM switches both names, so any other material reads
		// the NBR columns.
		String XRING_ID_UNIT = unit == Unit.INCH ? "id_nbr_inch" : "id_nbr_mm";
		String XRING_W_UNIT = unit == Unit.INCH ? "w_nbr_inch" : "w_nbr_mm";
		if (material == Material.FKM) {
			XRING_ID_UNIT = unit == Unit.INCH ? "id_fkm_inch" : "id_fkm_mm";
			XRING_W_UNIT = unit == Unit.INCH ? "w_fkm_inch" : "w_fkm_mm";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		// Exact string-form match on id and w in the chosen material and unit, as in the ORing
		// exact lookup.
		String where = "";
		where += XRING_ID_UNIT + " = '" + id + "'";
		where += " AND ";
		where += XRING_W_UNIT + " = '" + w + "'";

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateXRing(db.query(TABLE_XRING,
				XRing.COLUMNS, where, null, null, null, null))
				: new ArrayList<XRing>();
	}

	/**
	 * Substitute search on the mm NBR columns only, using the given ring's NBR values and
	 * tolerances, whatever material the caller works with.
	 */
	public List<XRing> fetchSubstitutedXRingsByXRing(XRing xRing) {

		String XRING_ID_UNIT = "id_nbr_mm";
		String XRING_W_UNIT = "w_nbr_mm";

		double id = xRing.getId_nbr_mm();
		double w = xRing.getW_nbr_mm();
		double id_tolerance = xRing.getId_tolerance_nbr_mm();
		double w_tolerance = xRing.getW_tolerance_nbr_mm();

		SQLiteDatabase db = this.getReadableDatabase();
		// Inclusive bands, for example id 30.0 with tolerance 0.4 gives 29.6 to 30.4.
		String where = "";
		where += XRING_ID_UNIT + " >= '" + (id - id_tolerance) + "'";
		where += " AND ";
		where += XRING_ID_UNIT + " <= '" + (id + id_tolerance) + "'";
		where += " AND ";
		where += XRING_W_UNIT + " >= '" + (w - w_tolerance) + "'";
		where += " AND ";
		where += XRING_W_UNIT + " <= '" + (w + w_tolerance) + "'";

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateXRing(db.query(TABLE_XRING,
				XRing.COLUMNS, where, null, null, null, null))
				: new ArrayList<XRing>();
	}

	/**
	 * Ranks rows by the sum of absolute differences on id and w, not on w alone, and keeps the six
	 * nearest.
	 */
	public List<XRing> fetchClosestXRingsByW(Material material, Unit unit, double id, double w) {

		String XRING_ID_UNIT = unit == Unit.INCH ? "id_nbr_inch" : "id_nbr_mm";
		String XRING_W_UNIT = unit == Unit.INCH ? "w_nbr_inch" : "w_nbr_mm";
		if (material == Material.FKM) {
			XRING_ID_UNIT = unit == Unit.INCH ? "id_fkm_inch" : "id_fkm_mm";
			XRING_W_UNIT = unit == Unit.INCH ? "w_fkm_inch" : "w_fkm_mm";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		sql += "SELECT ";
		sql += "(";
		sql += "ABS('" + id + "' - " + XRING_ID_UNIT + ")";
		sql += " + ";
		sql += "ABS('" + w + "' - " + XRING_W_UNIT + ")";
		// The ans column only drives the ordering; populateXRing ignores it.
		sql += ") AS ans, * FROM " + TABLE_XRING + " ORDER BY ans LIMIT 6;";

		LOG.i("sql : " + sql);

		return db != null && db.isOpen() ? populateXRing(db
				.rawQuery(sql, null)) : new ArrayList<XRing>();
	}

	/**
	 * Maps each distinct w to its tolerance for one material and unit, in ascending order of the
	 * chosen w column.
	 */
	public Map<Double, Double> fetchAllXRingWAndWTolerances(Material material, Unit unit) {

  	  	// The orderBy column is chosen by testing for FKM, while the per-row read tests for NBR;
  	  	// both give the same column for NBR and FKM.
  	  	String XRING_W_UNIT = unit == Unit.INCH ? "w_nbr_inch" : "w_nbr_mm";
		if (material == Material.FKM) {
			XRING_W_UNIT = unit == Unit.INCH ? "w_fkm_inch" : "w_fkm_mm";
		}
		String orderBy = XRING_W_UNIT + " ASC";
		String having = null;
		String groupBy = null;
		String where = null;
		String limit = null;
		// All eight width columns are selected so that either material and unit can be read from
		// the same cursor; DISTINCT applies across all eight.
		String[] COLUMNS = {
			"w_nbr_mm",
			"w_tolerance_nbr_mm",
			"w_fkm_mm",
			"w_tolerance_fkm_mm",
			"w_nbr_inch",
			"w_tolerance_nbr_inch",
			"w_fkm_inch",
			"w_tolerance_fkm_inch"
		};
		boolean distinct = true;

		SQLiteDatabase db = this.getReadableDatabase();
		Map<Double, Double> map = null;
		if (db != null && db.isOpen()) {
			Cursor cursor = db.query(distinct, TABLE_XRING, COLUMNS, where, null, groupBy, having, orderBy, limit);
			map = new LinkedHashMap<Double, Double>();
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							// A repeated w overwrites its tolerance in the map but keeps its first
							// position.
							double w = cursor.getDouble(cursor.getColumnIndexOrThrow(material == Material.NBR ? (unit == Unit.MM ? "w_nbr_mm" : "w_nbr_inch") : (unit == Unit.MM ? "w_fkm_mm" : "w_fkm_inch")));
							double w_tolerance = cursor.getDouble(cursor.getColumnIndexOrThrow(material == Material.NBR ? (unit == Unit.MM ? "w_tolerance_nbr_mm" : "w_tolerance_nbr_inch") : (unit == Unit.MM ? "w_tolerance_fkm_mm" : "w_tolerance_fkm_inch")));
							map.put(w, w_tolerance);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else {
			map = new HashMap<Double, Double>();
		}

		return map;

	}

	/**
	 * Returns distinct rows whose w in the chosen material and unit equals the given value
	 * exactly.
	 */
	public List<XRing> fetchXRingsByW(Material material, Unit unit, double w) {

		String XRING_W_UNIT = unit == Unit.INCH ? "w_nbr_inch" : "w_nbr_mm";
		if (material == Material.FKM) {
			XRING_W_UNIT = unit == Unit.INCH ? "w_fkm_inch" : "w_fkm_mm";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		String where = XRING_W_UNIT + " = '" + w + "'";
		// Ordering by the same column that is matched exactly leaves the order of equal rows to
		// SQLite.
		String orderBy = XRING_W_UNIT + " ASC";
		boolean distinct = true;
		String groupBy = null;
		String having = null;
		String limit = null;

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateXRing(db.query(distinct, TABLE_XRING,
				XRing.COLUMNS, where, null, groupBy, having, orderBy, limit))
				: new ArrayList<XRing>();
	}

	/**
	 * Returns the first row matching both w and id exactly, ordered by id, or null when nothing
	 * matches or the database is not open.
	 */
	public XRing fetchXRingByWAndId(Material material, Unit unit, double w, double id) {
  	  	String XRING_ID_UNIT = unit == Unit.INCH ? "id_nbr_inch" : "id_nbr_mm";
  	  	String XRING_W_UNIT = unit == Unit.INCH ? "w_nbr_inch" : "w_nbr_mm";
		if (material == Material.FKM) {
			XRING_ID_UNIT = unit == Unit.INCH ? "id_fkm_inch" : "id_fkm_mm";
			XRING_W_UNIT = unit == Unit.INCH ? "w_fkm_inch" : "w_fkm_mm";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		String where = XRING_W_UNIT + " = '" + w + "'";
		where += " AND ";
		where += XRING_ID_UNIT + " = '" + id + "'";
		String orderBy = XRING_ID_UNIT + " ASC";
		boolean distinct = true;
		String groupBy = null;
		String having = null;
		String limit = null;

		LOG.i("where : " + where);

		XRing xRing = null;
		if (db != null && db.isOpen()) {
			List<XRing> list = populateXRing(db.query(distinct, TABLE_XRING, XRing.COLUMNS, where, null, groupBy, having, orderBy, limit));
			// Any extra matches after the first are dropped.
			if (list.size() > 0) {
				xRing = list.get(0);
			} else {
				xRing = null;
			}
		}

		return xRing;
	}

	// BackupRing
	public List<BackupRing> fetchBackupRingsByIdAndW(Unit unit, double id, double w) {

		// Backup-ring tables have one id and one w column per unit, with no material choice.
		String BACKUP_RING_ID_UNIT = unit == Unit.INCH ? "id_inch" : "id_mm";
		String BACKUP_RING_W_UNIT = unit == Unit.INCH ? "w_inch" : "w_mm";

		SQLiteDatabase db = this.getReadableDatabase();
		String where = "";
		where += BACKUP_RING_ID_UNIT + " = '" + id + "'";
		where += " AND ";
		where += BACKUP_RING_W_UNIT + " = '" + w + "'";

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateBackupRing(db.query(
				TABLE_BACKUPRING, BackupRing.COLUMNS, where, null, null, null,
				null)) : new ArrayList<BackupRing>();
	}

	/**
	 * Finds backup rings whose mm id and mm w fall inside the given ring's bands.
	 */
	public List<BackupRing> fetchSubstitutedBackupRingsByBackupRing(
			BackupRing backupRing) {

		String BACKUP_RING_ID_UNIT = "id_mm";
		String BACKUP_RING_W_UNIT = "w_mm";

		double id = backupRing.getId_mm();
		double w = backupRing.getW_mm();
		double w_tolerance = backupRing.getW_tolerance_mm();
		// Both id bounds take getId_tolerance_nbr_mm, so the id band is symmetric: id 20.0 with
		// tolerance 0.5 gives 19.5 to 20.5.
		double id_tolerance_max = backupRing.getId_tolerance_nbr_mm();
		double id_tolerance_min = backupRing.getId_tolerance_nbr_mm();

		SQLiteDatabase db = this.getReadableDatabase();
		String where = "";
		where += BACKUP_RING_ID_UNIT + " >= '" + (id - id_tolerance_min) + "'";
		where += " AND ";
		where += BACKUP_RING_ID_UNIT + " <= '" + (id + id_tolerance_max) + "'";
		where += " AND ";
		where += BACKUP_RING_W_UNIT + " >= '" + (w - w_tolerance) + "'";
		where += " AND ";
		where += BACKUP_RING_W_UNIT + " <= '" + (w + w_tolerance) + "'";

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateBackupRing(db.query(
				TABLE_BACKUPRING, BackupRing.COLUMNS, where, null, null, null,
				null)) : new ArrayList<BackupRing>();
	}

	/**
	 * The parameter order is w then id, but the score adds the id and w differences the same way
	 * as the other nearest lookups and keeps six rows.
	 */
	public List<BackupRing> fetchClosestBackupRingsByWAndId(Unit unit, double w,
			double id) {

		String BACKUP_RING_W_UNIT = unit == Unit.INCH ? "w_inch" : "w_mm";
		String BACKUP_RING_ID_UNIT = unit == Unit.INCH ? "id_inch" : "id_mm";

		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "";
		sql += "SELECT ";
		sql += "(";
		sql += "ABS('" + id + "' - " + BACKUP_RING_ID_UNIT + ")";
		sql += " + ";
		sql += "ABS('" + w + "' - " + BACKUP_RING_W_UNIT + ")";
		sql += ") AS ans, * FROM " + TABLE_BACKUPRING
				+ " ORDER BY ans LIMIT 6;";

		LOG.i("sql : " + sql);

		return db != null && db.isOpen() ? populateBackupRing(db
				.rawQuery(sql, null)) : new ArrayList<BackupRing>();
	}

	/**
	 * Maps each distinct w to its tolerance in the chosen unit, ascending; duplicate w keys keep
	 * their first position and their last tolerance.
	 */
	public Map<Double, Double> fetchAllBackupRingWAndWTolerances(Unit unit) {

  	  	String BACKUP_RING_W_UNIT = unit == Unit.INCH ? "w_inch" : "w_mm";
		String orderBy = BACKUP_RING_W_UNIT + " ASC";
		String having = null;
		String groupBy = null;
		String where = null;
		String limit = null;
		String[] COLUMNS = {
			"w_mm",
			"w_tolerance_mm",
			"w_inch",
			"w_tolerance_inch"
		};
		boolean distinct = true;

		SQLiteDatabase db = this.getReadableDatabase();
		Map<Double, Double> map = null;
		if (db != null && db.isOpen()) {
			Cursor cursor = db.query(distinct, TABLE_BACKUPRING, COLUMNS, where, null, groupBy, having, orderBy, limit);
			map = new LinkedHashMap<Double, Double>();
			try {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							double w = cursor.getDouble(cursor.getColumnIndexOrThrow(unit == Unit.MM ? "w_mm" : "w_inch"));
							double w_tolerance = cursor.getDouble(cursor.getColumnIndexOrThrow(unit == Unit.MM ? "w_tolerance_mm" : "w_tolerance_inch"));
							map.put(w, w_tolerance);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else {
			map = new HashMap<Double, Double>();
		}

		return map;
	}

	/**
	 * Exact match on w in the chosen unit, distinct over all backup-ring columns.
	 */
	public List<BackupRing> fetchBackupRingsByW(Unit unit, double w) {

  	  	String BACKUP_RING_W_UNIT = unit == Unit.INCH ? "w_inch" : "w_mm";
		SQLiteDatabase db = this.getReadableDatabase();
		String where = BACKUP_RING_W_UNIT + " = '" + w + "'";
		String orderBy = BACKUP_RING_W_UNIT + " ASC";
		boolean distinct = true;
		String groupBy = null;
		String having = null;
		String limit = null;

		LOG.i("where : " + where);

		return db != null && db.isOpen() ? populateBackupRing(db.query(distinct, TABLE_BACKUPRING,
				BackupRing.COLUMNS, where, null, groupBy, having, orderBy, limit))
				: new ArrayList<BackupRing>();
	}

	/**
	 * Same contract as the XRing single lookup: first exact match on w and id, ordered by id, or
	 * null.
	 */
	public BackupRing fetchBackupRingByWAndId(Unit unit, double w, double id) {

  	  	String BACKUP_RING_W_UNIT = unit == Unit.INCH ? "w_inch" : "w_mm";
  	  	String BACKUP_RING_ID_UNIT = unit == Unit.INCH ? "id_inch" : "id_mm";

		SQLiteDatabase db = this.getReadableDatabase();
		String where = BACKUP_RING_W_UNIT + " = '" + w + "'";
		where += " AND ";
		where += BACKUP_RING_ID_UNIT + " = '" + id + "'";
		String orderBy = BACKUP_RING_ID_UNIT + " ASC";
		boolean distinct = true;
		String groupBy = null;
		String having = null;
		String limit = null;

		LOG.i("where : " + where);

		BackupRing backupRing = null;
		if (db != null && db.isOpen()) {
			List<BackupRing> list = populateBackupRing(db.query(distinct, TABLE_BACKUPRING, BackupRing.COLUMNS, where, null, groupBy, having, orderBy, limit));
			if (list.size() > 0) {
				backupRing = list.get(0);
			} else {
				backupRing = null;
			}
		}

		return backupRing;
	}

	
	/**
	 * Builds one XRing per cursor row by column name, closes the cursor in every case, and returns
	 * what it built.
	 */
	private List<XRing> populateXRing(Cursor cursor) {
		List<XRing> list = new ArrayList<XRing>();
		try {
			if (cursor != null) {
				// The cursor is positioned before the count is read; the loop then advances once
				// per row.
				cursor.moveToFirst();
				int amount = cursor.getCount();
				if (amount > 0) {
					for (int i = 0; i < amount; i++) {
						XRing xRing = new XRing();
						// getColumnIndexOrThrow throws if a column is absent from the query, which
						// ends the loop and returns only the rows built so far.
						xRing.setRing_identity(cursor.getLong(cursor.getColumnIndexOrThrow("ring_identity")));
						xRing.setStandard(cursor.getInt(cursor.getColumnIndexOrThrow("standard")));
						xRing.setSize(cursor.getString(cursor.getColumnIndexOrThrow("size")));
						xRing.setId_nbr_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_nbr_mm")));
						xRing.setId_tolerance_nbr_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_nbr_mm")));
						xRing.setW_nbr_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("w_nbr_mm")));
						xRing.setW_tolerance_nbr_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("w_tolerance_nbr_mm")));
						xRing.setId_nbr_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_nbr_inch")));
						xRing.setId_tolerance_nbr_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_nbr_inch")));
						xRing.setW_nbr_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("w_nbr_inch")));
						xRing.setW_tolerance_nbr_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("w_tolerance_nbr_inch")));
						xRing.setId_fkm_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_fkm_mm")));
						xRing.setId_tolerance_fkm_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_fkm_mm")));
						xRing.setW_fkm_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("w_fkm_mm")));
						xRing.setW_tolerance_fkm_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("w_tolerance_fkm_mm")));
						xRing.setId_fkm_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_fkm_inch")));
						xRing.setId_tolerance_fkm_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_fkm_inch")));
						xRing.setW_fkm_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("w_fkm_inch")));
						xRing.setW_tolerance_fkm_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("w_tolerance_fkm_inch")));
						list.add(xRing);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are printed, not rethrown, so callers cannot tell a partial list from a
			// complete one.
			e.printStackTrace();
		} finally {
			// Closing here means the cursor is owned by this method; callers must not touch it
			// after the call.
			cursor.close();
		}

		return list;
	}

	/**
	 * Same row-to-object pattern as populateXRing, for the ORing columns, including the integer
	 * cs_condition.
	 */
	private List<ORing> populateORing(Cursor cursor) {
		List<ORing> list = new ArrayList<ORing>();
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				int amount = cursor.getCount();
				if (amount > 0) {
					for (int i = 0; i < amount; i++) {
						ORing oRing = new ORing();
						oRing.setRing_identity(cursor.getLong(cursor.getColumnIndexOrThrow("ring_identity")));
						oRing.setStandard(cursor.getInt(cursor.getColumnIndexOrThrow("standard")));
						oRing.setSize(cursor.getString(cursor.getColumnIndexOrThrow("size")));
						oRing.setId_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_mm")));
						oRing.setId_tolerance_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_mm")));
						oRing.setId_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_inch")));
						oRing.setId_tolerance_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_inch")));
						oRing.setCs_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("cs_mm")));
						oRing.setCs_tolerance_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("cs_tolerance_mm")));
						oRing.setCs_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("cs_inch")));
						oRing.setCs_tolerance_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("cs_tolerance_inch")));
						oRing.setCs_condition(cursor.getInt(cursor.getColumnIndexOrThrow("cs_condition")));
						list.add(oRing);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return list;
	}

	/**
	 * Same pattern for backup rings, except that one column is parsed from text with its own error
	 * handling.
	 */
	private List<BackupRing> populateBackupRing(Cursor cursor) {
		List<BackupRing> list = new ArrayList<BackupRing>();
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				int amount = cursor.getCount();
				if (amount > 0) {
					for (int i = 0; i < amount; i++) {
						BackupRing backupRing = new BackupRing();
						backupRing.setRing_identity(cursor.getLong(cursor.getColumnIndexOrThrow("ring_identity")));
						backupRing.setStandard(cursor.getInt(cursor.getColumnIndexOrThrow("standard")));
						backupRing.setSize(cursor.getString(cursor.getColumnIndexOrThrow("size")));
						backupRing.setId_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_mm")));
						backupRing.setId_tolerance_nbr_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_nbr_mm")));
						backupRing.setId_tolerance_max_fkm_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_max_fkm_mm")));

						// stored as text, possibly wrapped in parentheses
						try {
							// Parentheses are stripped before parsing, so a stored "(0.3)" becomes
							// 0.3.
							backupRing.setId_tolerance_min_fkm_mm(Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("id_tolerance_min_fkm_mm")).replace("(", "").replace(")", "")));
						} catch (Exception e) {
							// A null or unparsable value skips only this setter; the rest of the
							// row is still filled and added.
							e.printStackTrace();
						}

						backupRing.setR_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("r_mm")));
						backupRing.setR_tolerance_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("r_tolerance_mm")));
						backupRing.setT_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("t_mm")));
						backupRing.setT_tolerance_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("t_tolerance_mm")));
						backupRing.setA_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("a_mm")));
						backupRing.setA_tolerance_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("a_tolerance_mm")));
						backupRing.setW_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("w_mm")));
						backupRing.setW_tolerance_mm(cursor.getDouble(cursor.getColumnIndexOrThrow("w_tolerance_mm")));
						backupRing.setId_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_inch")));
						backupRing.setId_tolerance_nbr_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_nbr_inch")));
						backupRing.setId_tolerance_max_fkm_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_max_fkm_inch")));
						backupRing.setId_tolerance_min_fkm_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("id_tolerance_min_fkm_inch")));
						backupRing.setR_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("r_inch")));
						backupRing.setR_tolerance_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("r_tolerance_inch")));
						backupRing.setT_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("t_inch")));
						backupRing.setT_tolerance_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("t_tolerance_inch")));
						backupRing.setA_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("a_inch")));
						backupRing.setA_tolerance_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("a_tolerance_inch")));
						backupRing.setW_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("w_inch")));
						backupRing.setW_tolerance_inch(cursor.getDouble(cursor.getColumnIndexOrThrow("w_tolerance_inch")));
						list.add(backupRing);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return list;
	}
}
