/*
 * Persists quiniela data in a local SQLite database. It stores each round (keyed by its date
 * formatted as ddMMyyyy), the round's matches, league standings, a user's bet slips (kept both as
 * one raw string and as one row per column), jackpot text, and visit counts for favourite teams. A
 * caller builds a DBAdapter, calls open() to get the writable database held in db, then uses the
 * insert, get and remove methods, and finally close(). Most writes try an insert with
 * CONFLICT_REPLACE and fall back to an update on the primary key when that returns -1. Matches
 * that belong to no round are stored under the key "noquini" with orden taken from the hash of
 * "home - away". The matches also interact with shared state in Data, namely qdPrev, qdLive,
 * qdNext and qdNoQuini.
 */
package com.fendanex.quiniela.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.ClasifLine;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.MyDialogs;
import com.fendanex.utils.MyPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Building an instance only creates the helper. Any method that touches db needs open() to have
 * run first, except removeQuiniela, getAllQuinielas and the no-argument resetUpdateFlag, which
 * open the database themselves when db is null.
 */
public class DBAdapter {

    private static final String TAG = "DBAdapter";
    private static final int DATABASE_VERSION = 10;
    private static final String DATABASE_NAME = "QuinielaDB";
    private static final String QUINIELAS_TABLE = "quinielas";
    private static final String PARTIDOS_TABLE = "partidos";
    private static final String CLASIF_TABLE = "clasificaciones";

    private static final String COLUMNAS_TABLE = "columnas";
    private static final String BOLETOS_TABLE = "boletos";
    private static final String BOTES_TABLE = "botes";
    private static final String EQUIPOS_FAV_TABLE = "equiposfav";

    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. It fits in an int, so the
     * multiplication cannot overflow.
     */
    private static final long DIA = 1000 * 60 * 60 * 24;

    public static final String KEY_DATE = "date";
    public static final String KEY_ID = "id";


    /**
     * These are values of the tipo column in the standings table. Only TOTAL (1) is used when
     * checking freshness in hasToUpdate and when resetting it in resetUpdateFlag.
     */
    public static final int TOTAL = 1;
    public static final int HOME = 2;
    public static final int AWAY = 3;

    /**
     * Return codes of insertColumna and insertBoleto. SUCCESS is returned whenever the input
     * passes the length check, whatever the database did.
     */
    private static final int INVALID_DATA = 1;
    private static final int SUCCESS = 0;


    /**
     * The date column holds the round key as produced by SimpleDateFormat("ddMMyyyy").
     * getAllQuinielas treats any key that is not 8 characters long as bad and deletes it.
     */
    private static final String DATABASE_CREATE_1 = "CREATE TABLE " + QUINIELAS_TABLE + " (" +
            "[date] VARCHAR(10) UNIQUE NOT NULL PRIMARY KEY," +
            "[fechastr] TEXT," +
            "[id] TEXT," +
            "[categoria] TEXT," +
            "[acertantes] TEXT," +
            "[premio] TEXT," +
            "[last_updated] TIMESTAMP);";

    /**
     * One row per match, with the key (quiniela, orden). The quiniela column is either a round's
     * ddMMyyyy key or the "noquini" sentinel. For sentinel rows, orden is a string hash and can be
     * negative.
     */
    private static final String DATABASE_CREATE_2 = "CREATE TABLE " + PARTIDOS_TABLE + " (" +
            "[quiniela] VARCHAR(10) NOT NULL," +
            "[orden] INTEGER  NOT NULL," +
            "[home] VARCHAR(100)  NOT NULL," +
            "[away] VARCHAR(100)  NOT NULL," +
            "[result] VARCHAR(10)," +
            "[sign] VARCHAR(1)," +
            "[cuando] TIMESTAMP," +
            "[whenstr] VARCHAR(10)," +
            "[status] VARCHAR(10)," +
            "[detail_comp] VARCHAR(10)," +
            "[detail_id] VARCHAR(10)," +
            "[p1] NUMERIC,[pX] NUMERIC,[p2] NUMERIC," +
            "[tv] TEXT," +
            "FOREIGN KEY(quiniela) REFERENCES quinielas(date)," +
            "PRIMARY KEY ([quiniela],[orden])); ";

    /**
     * Code reads this table by column position as well as by name. getClasificacion reads indices
     * 1 and 3 to 11, and hasToUpdate reads index 18 (last_updated). Reordering or inserting
     * columns here would shift those reads.
     */
    private static final String DATABASE_CREATE_3 = "CREATE TABLE CLASIFICACIONES (" +
            "[tabla] TEXT NOT NULL," +
            "[orden] INTEGER NOT NULL," +
            "[tipo] INTEGER NOT NULL," +
            "[team] TEXT NOT NULL," +
            "[j] INTEGER," +
            "[g] INTEGER," +
            "[e] INTEGER," +
            "[p] INTEGER," +
            "[gf] INTEGER," +
            "[gc] INTEGER," +
            "[pts] INTEGER," +
            "[highlight] TEXT," +
            "[form] TEXT," +
            "[partido1] TEXT,[partido2] TEXT,[partido3] TEXT,[partido4] TEXT,[partido5] TEXT," +
            "[last_updated] TIMESTAMP," +
            "PRIMARY KEY ([tabla],[orden],[tipo]));";

    /**
     * Each bet slip (nombre) of a round is split into numbered columns (orden starting at 1). Each
     * pick is one of the columns p01 to p15 and holds a subset of "1", "X", "2" and "R".
     */
    private static final String DATABASE_CREATE_4 = "CREATE TABLE COLUMNAS (" +
            "[quiniela] VARCHAR(10) NOT NULL," +
            "[nombre] TEXT NOT NULL," +
            "[orden] INTEGER NOT NULL," +
            "[p01] TEXT,[p02] TEXT,[p03] TEXT,[p04] TEXT,[p05] TEXT," +
            "[p06] TEXT,[p07] TEXT,[p08] TEXT,[p09] TEXT,[p10] TEXT," +
            "[p11] TEXT,[p12] TEXT,[p13] TEXT,[p14] TEXT,[p15] TEXT," +
            "[aciertos] INTEGER," +
            "[last_updated] TIMESTAMP," +
            "PRIMARY KEY ([quiniela],[nombre],[orden]));";

    /**
     * Holds the whole slip as one string: columns separated by "~" and picks by "-". getBoletos
     * rebuilds this row from COLUMNAS when it is missing.
     */
    private static final String DATABASE_CREATE_5 = "CREATE TABLE BOLETOS (" +
            "[quiniela] VARCHAR(10) NOT NULL," +
            "[nombre] TEXT NOT NULL," +
            "[rawdata] TEXT NOT NULL," +
            "[last_updated] TIMESTAMP," +
            "PRIMARY KEY ([quiniela],[nombre]));";

    private static final String DATABASE_CREATE_6 = "CREATE TABLE BOTES (" +
            "[quiniela] VARCHAR(10) NOT NULL," +
            "[bote] TEXT NOT NULL," +
            "[last_updated] TIMESTAMP," +
            "PRIMARY KEY ([quiniela]));";
    private static final String DATABASE_CREATE_7 = "CREATE TABLE EQUIPOSFAV (" +
            "[equipo] TEXT NOT NULL," +
            "[visitas] INTEGER," +
            "[last_updated] TIMESTAMP," +
            "PRIMARY KEY ([equipo]));";

    /**
     * Both statements use IF NOT EXISTS, so they can run again against an existing schema without
     * failing.
     */
    private static final String INDEX_CREATE_1 = "CREATE INDEX IF NOT EXISTS columna_nombre_idx ON " + COLUMNAS_TABLE + "(nombre);";
    private static final String INDEX_CREATE_2 = "CREATE INDEX IF NOT EXISTS columna_orden_idx ON " + COLUMNAS_TABLE + "(orden);";

    private final Context context;
    private DatabaseHelper DBHelper;
    /**
     * Stays null until open() assigns the writable database.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Creates the schema on the first open and applies migrations when DATABASE_VERSION is higher
     * than the stored version. The extra methods drop or recreate groups of tables: COLUMNAS,
     * which holds the user's bets, is handled apart from the tables that can be downloaded again.
     */
    private static class DatabaseHelper
            extends SQLiteOpenHelper {

        Context m_context = null;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            m_context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // None of the CREATE TABLE statements uses IF NOT EXISTS. If one throws, the exception
            // is only printed, and the remaining statements in this block, including the index
            // creation, are skipped.
            try {
                Log.i(TAG, "Database Created");
                db.execSQL(DATABASE_CREATE_1);
                db.execSQL(DATABASE_CREATE_2);
                db.execSQL(DATABASE_CREATE_3);
                db.execSQL(DATABASE_CREATE_4);
                db.execSQL(DATABASE_CREATE_5);
                db.execSQL(DATABASE_CREATE_6);
                db.execSQL(DATABASE_CREATE_7);

                db.execSQL(INDEX_CREATE_1);
                db.execSQL(INDEX_CREATE_2);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Creates every table except COLUMNAS. If one of these tables already exists, its CREATE
         * throws, and the later tables and both indexes are not created.
         */
        public void createNotImportant(SQLiteDatabase db) {
            try {
                db.execSQL(DATABASE_CREATE_1);
                db.execSQL(DATABASE_CREATE_2);
                db.execSQL(DATABASE_CREATE_3);
                db.execSQL(DATABASE_CREATE_5);
                db.execSQL(DATABASE_CREATE_6);
                db.execSQL(DATABASE_CREATE_7);

                db.execSQL(INDEX_CREATE_1);
                db.execSQL(INDEX_CREATE_2);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Drops every table except COLUMNAS. The partidos table is dropped before quinielas, which
         * it references.
         */
        public void dropNotImportant(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + PARTIDOS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + QUINIELAS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + CLASIF_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + BOLETOS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + BOTES_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + EQUIPOS_FAV_TABLE);

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        public void dropImportant(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + COLUMNAS_TABLE);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        public void createImportant(SQLiteDatabase db) {
            try {
                db.execSQL(DATABASE_CREATE_4);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Rebuilds the standings table empty. All stored standings are lost, and hasToUpdate will
         * then report true for every table.
         */
        public void recrearClasificaciones(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS CLASIFICACIONES");
                db.execSQL(DATABASE_CREATE_3);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpgrade
                (SQLiteDatabase db, int oldVersion, int
                        newVersion) {


            Log.w(TAG, "[DB] Upgrading from version "
                    + oldVersion + " to "
                    + newVersion);


            // Only exact version pairs are handled: 9→10, 8→10, 7→10, 8→9 and 7→8. For any other
            // pair only the log line runs, and the schema is left unchanged.
            if (oldVersion == 9 && newVersion == 10) {
                db.execSQL(DATABASE_CREATE_7);
            }

            if (oldVersion == 8 && newVersion == 10) {
                db.execSQL(DATABASE_CREATE_6);
                db.execSQL(DATABASE_CREATE_7);
            }

            // Coming from version 7 adds BOTES and EQUIPOSFAV and also rebuilds CLASIFICACIONES,
            // matching what 7→8 and 8→10 together would do.
            if (oldVersion == 7 && newVersion == 10) {
                db.execSQL(DATABASE_CREATE_6);
                db.execSQL(DATABASE_CREATE_7);
                recrearClasificaciones(db);

            }
            if (oldVersion == 8 && newVersion == 9) {
                db.execSQL(DATABASE_CREATE_6);
            }

            if (oldVersion == 7 && newVersion == 8) {
                recrearClasificaciones(db);
                Log.w(TAG, "[DB] Upgrading from version "
                        + oldVersion + " to "
                        + newVersion);
            }
        }
    }

    /**
     * Returns this so calls can be chained, as in new DBAdapter(ctx).open(). getWritableDatabase
     * may trigger onCreate or onUpgrade the first time it is called.
     */
    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    /**
     * Empties all rounds and their matches by dropping and recreating both tables, including
     * "noquini" matches. Bets, jackpots and standings are kept.
     */
    public void dropQuinielas() {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + PARTIDOS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + QUINIELAS_TABLE);
            db.execSQL(DATABASE_CREATE_1);
            db.execSQL(DATABASE_CREATE_2);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves a round's header under the ddMMyyyy form of date. For example, 5 March 2016 gives the
     * key "05032016". The update on the date key runs only when the replacing insert returned -1
     * or threw.
     */
    public void insertQuiniela(Date date, String fechastr, String id, String categoria, String acertantes, String premio) {
        ContentValues cv = new ContentValues();
        long result = -1;
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        cv.put(KEY_DATE, sdf.format(date));
        cv.put(KEY_ID, id);
        cv.put("fechastr", fechastr);
        cv.put("last_updated", sdfdb.format(new Date()));
        cv.put("categoria", categoria);
        cv.put("acertantes", acertantes);
        cv.put("premio", premio);
        try {
            // With CONFLICT_REPLACE, an existing row with the same date is deleted and reinserted,
            // so columns missing from cv would become null. Here every column is supplied.
            result = db.insertWithOnConflict(QUINIELAS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            result = -1;
        }
        if (result == -1) {
            db.update(QUINIELAS_TABLE, cv, "date=?", new String[]{sdf.format(date)});
        }
    }

    /**
     * Returns the row id from the insert, or the number of updated rows from the fallback, or -1
     * when db is missing or closed. The doubles d, e and g are stored as p1, pX and p2 only when
     * positive. Null strings and an empty tv leave those columns out.
     */
    public long insertPartido(Date quiniela, int orden, String home, String away, String result, String equis, Date cuando, String whenstr, String status, String detail_comp, String detail_id, double d, double e, double g, String tv) {
        long success = -1;
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        String strQuiniela = "noquini";
        if (db == null) return -1;
        if (!db.isOpen()) return -1;
        ContentValues cv = new ContentValues();
        // A match with no round is keyed under "noquini". Its orden is replaced by the hash of
        // "home - away", so the same pairing always maps to the same row. removeFromNoQuiniela
        // recomputes this hash to find the row.
        if (quiniela != null) {
            strQuiniela = sdf.format(quiniela);
        } else {
            orden = (home + " - " + away).hashCode();
        }
        cv.put("quiniela", strQuiniela);
        cv.put("orden", orden);
        cv.put("home", home);
        cv.put("away", away);
        if (result != null) cv.put("result", result);
        if (equis != null) cv.put("sign", equis);
        if (cuando != null) cv.put("cuando", sdfdb.format(cuando));
        if (whenstr != null) cv.put("whenstr", whenstr);
        if (status != null) cv.put("status", status);
        if (detail_comp != null) cv.put("detail_comp", detail_comp);
        if (detail_id != null) cv.put("detail_id", detail_id);
        // Because of CONFLICT_REPLACE, a column left out of cv ends up null after replacing an
        // existing row. A re-save without prices therefore clears the stored ones.
        if (d > 0) cv.put("p1", d);
        if (e > 0) cv.put("pX", e);
        if (g > 0) cv.put("p2", g);
        if (tv != null && !"".equals(tv)) cv.put("tv", tv);

        try {
            success = db.insertWithOnConflict(PARTIDOS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            success = -1;
        }
        if (success == -1) {
            try {
                success = db.update(PARTIDOS_TABLE, cv, "quiniela=? AND orden=?", new String[]{strQuiniela, String.valueOf(orden)});
            } catch (Exception ex) {
                Log.e(TAG, "[NOQUINI] Error updating:" + ex.getMessage());
                ex.printStackTrace();
            }
        }
        // daysBetween(cuando, today) is below 2 for a match today (0), yesterday (1) or in the
        // future (negative). A match 3 days old gives 3 and is skipped. When the value is below 2,
        // the same pairing is dropped from the "noquini" rows and from Data.qdNoQuini, so it is
        // not shown twice.
        if (!"noquini".equals(strQuiniela)) {
            LocalDate ld1 = new LocalDate(cuando);
            LocalDate ld2 = new LocalDate();
            int days = Days.daysBetween(ld1, ld2).getDays();
            if (days < 2)
                removeFromNoQuiniela(home, away);
        }
        return success;
    }

    /**
     * Upserts one standings row keyed by (tabla, orden, tipo) and stamps it with the current time.
     * The stored team is the value that Repository.diccBetExplorer maps the given name to, not the
     * name itself. partidos must have at least five entries. Returns the row id, the number of
     * updated rows, or -1.
     */
    public long insertClasificacion(String tabla, int orden, int tipo, String team, int j, int g, int e, int p, int gf, int gc, int pts, String highlight, String form, String[] partidos) {
        long success = -1;
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        ContentValues cv = new ContentValues();
        cv.put("tabla", tabla);
        cv.put("orden", orden);
        cv.put("tipo", tipo);
        cv.put("team", Repository.diccBetExplorer.get(team));
        cv.put("j", j);
        cv.put("g", g);
        cv.put("e", e);
        cv.put("p", p);
        cv.put("gf", gf);
        cv.put("gc", gc);
        cv.put("pts", pts);
        cv.put("highlight", highlight);
        cv.put("form", form);
        cv.put("partido1", partidos[0]);
        cv.put("partido2", partidos[1]);
        cv.put("partido3", partidos[2]);
        cv.put("partido4", partidos[3]);
        cv.put("partido5", partidos[4]);

        cv.put("last_updated", sdfdb.format(new Date()));
        try {
            success = db.insertWithOnConflict(CLASIF_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            success = -1;
        }
        if (success == -1) {
            try {
                success = db.update(CLASIF_TABLE, cv, "tabla=? AND orden=? AND tipo=?", new String[]{tabla, String.valueOf(orden), String.valueOf(tipo)});
            } catch (Exception ex) {
            }
        }
        return success;
    }

    /**
     * tabla is matched as a prefix through LIKE 'tabla%', so one call can clear several tables
     * that share a name prefix. Returns the number of deleted rows, or -1 if the delete threw.
     */
    public long removeClasificacion(String tabla, int tipo) {
        long res = -1;
        try {
            res = db.delete(CLASIF_TABLE, "tabla LIKE ? AND tipo = " + tipo, new String[]{tabla + "%"});
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Returns false whenever the replacing insert did not succeed, even if the fallback update
     * then changed the row.
     */
    public boolean insertBote(Date quiniela, String bote_txt) {
        boolean result = true;
        ContentValues cv = new ContentValues();
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        cv.put("quiniela", sdf.format(quiniela));
        cv.put("bote", bote_txt);
        cv.put("last_updated", sdfdb.format(new Date()));
        long res = -1;
        try {
            res = db.insertWithOnConflict(BOTES_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
        }
        if (res == -1) {
            result = false;
            db.update(BOTES_TABLE, cv, "quiniela=?", new String[]{sdf.format(quiniela)});
        }
        return result;
    }

    /**
     * Returns false only when the delete threw. Deleting zero rows still returns true.
     */
    public boolean removeBote(Date quiniela) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        boolean res = true;
        long rows = -1;
        try {
            rows = db.delete(BOTES_TABLE, "quiniela = ?", new String[]{sdf.format(quiniela)});

        } catch (Exception ex) {
        }
        if (rows == -1) res = false;
        return res;
    }

    public void removeWrongQuinielas() throws SQLException {
        removeQuiniela("21032016");
    }

    /**
     * Deletes one round and everything stored under its key: header, matches, slips, columns and
     * jackpot. The key is the ddMMyyyy string. A SQLiteException part way through is logged, and
     * the deletes already done stay done.
     */
    public void removeQuiniela(String strQuiniela) throws SQLException {
        if (db == null) open();

        try {
            db.delete(QUINIELAS_TABLE, "date=?", new String[]{strQuiniela});
            int rows = db.delete(PARTIDOS_TABLE, "quiniela=?", new String[]{strQuiniela});
            Log.i(TAG, "[RWQ] Borrados " + rows + " partidos de la quiniela: " + strQuiniela);
            db.delete(BOLETOS_TABLE, "quiniela=?", new String[]{strQuiniela});
            db.delete(COLUMNAS_TABLE, "quiniela=?", new String[]{strQuiniela});
            db.delete(BOTES_TABLE, "quiniela=?", new String[]{strQuiniela});
            // Also removes the round's preferences, matched by the prefix "Q-" + key + "-". For
            // example, key "05032016" gives "Q-05032016-".
            MyPreferences.removePreferencesLike(context, "Q-".concat(strQuiniela).concat("-"));
        } catch (SQLiteException ex) {
            Log.e(TAG, "[RWQ] Error borrando Quiniela" + ex.getMessage());
        }
    }

    /**
     * condition is a SQL LIKE pattern applied to the round key in all five per-round tables. Any
     * exception propagates to the caller, because nothing here catches it.
     */
    public void removeOldQuinielas(String condition) throws SQLException {

        int rows = 0;
        rows = db.delete(QUINIELAS_TABLE, "date like ?", new String[]{condition});
        if (rows > 0) Log.i(TAG, "[RWQ] Borradas " + rows + " quinielas LIKE " + condition);
        rows = db.delete(PARTIDOS_TABLE, "quiniela like ?", new String[]{condition});
        if (rows > 0)
            Log.i(TAG, "[RWQ] Borrados " + rows + " partidos de las quinielas LIKE " + condition);
        rows = db.delete(BOLETOS_TABLE, "quiniela like ?", new String[]{condition});
        if (rows > 0)
            Log.i(TAG, "[RWQ] Borrados " + rows + " boletos de las quinielas LIKE " + condition);
        rows = db.delete(COLUMNAS_TABLE, "quiniela like ?", new String[]{condition});
        if (rows > 0)
            Log.i(TAG, "[RWQ] Borradas " + rows + " columnas de los boletos de las quinielas LIKE " + condition);
        rows = db.delete(BOTES_TABLE, "quiniela like ?", new String[]{condition});
        if (rows > 0)
            Log.i(TAG, "[RWQ] Borrados " + rows + " botes de las quinielas LIKE " + condition);

        // The preference prefix is the pattern with every '%' removed and "-" appended. For
        // example, "%032016" gives "032016-".
        MyPreferences.removePreferencesLike(context, condition.replace("%", "").concat("-"));
    }

    public void removeDataFromStandings() throws SQLException {
        db.delete(CLASIF_TABLE, null, null);
    }

    /**
     * Lists every stored round dated after one month before today. Keys of the wrong length are
     * deleted at the end, while keys that fail to parse are skipped but kept. One hardcoded key is
     * purged first through removeWrongQuinielas.
     */
    public ArrayList<QuinielaData> getAllQuinielas() throws SQLException {
        if (db == null) open();
        removeWrongQuinielas();
        Cursor cursor = null;
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        Date limit;
        ArrayList<String> todas_keys = new ArrayList<String>();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> remove_keys = new ArrayList<String>();
        ArrayList<QuinielaData> result = new ArrayList<QuinielaData>();
        boolean is_valid = false;

        cursor = db.rawQuery("SELECT * FROM " + QUINIELAS_TABLE, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
                    // A ddMMyyyy key is always 8 characters, so any other length cannot come from
                    // insertQuiniela's format.
                    if (date.length() == 8) {
                        todas_keys.add(date);
                    } else {
                        remove_keys.add(date);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        for (String date : todas_keys) {
            is_valid = false;
            Date today = new Date();
            try {
                today = sdf.parse(date);
                // The cutoff that takes effect is one month before today. A round is kept when its
                // date, at midnight, falls strictly after that moment.
                limit = new LocalDate().minusMonths(3).toDate();
                limit = new LocalDate().minusMonths(1).toDate();
                is_valid = today.after(limit);
            } catch (ParseException pex) {
            }
            if (is_valid) keys.add(date);
        }
        for (String date : keys) {
            QuinielaData element = getQuiniela(date);
            if (element != null) {
                // getQuiniela can hand back a shared QuinielaData instance, so the contains check
                // keeps one entry per equal object.
                if (!result.contains(element)) {
                    result.add(element);
                }
            }
        }
        for (String date : remove_keys) {
            removeQuiniela(date);
        }
        return result;
    }

    /**
     * Loads a round's header, then its matches in orden order, then its jackpot text. It returns
     * null when no header row exists, and in that case neither matches nor jackpot are read.
     */
    public QuinielaData getQuiniela(String strQuiniela) throws
            SQLException {

        QuinielaData result = null;
        Cursor cursor = db.query(true, QUINIELAS_TABLE, new String[]{
                        KEY_DATE,
                        "fechastr",
                        KEY_ID,
                        "last_updated",
                        "categoria",
                        "acertantes",
                        "premio"},
                KEY_DATE + "=?", new String[]{String.valueOf(strQuiniela)},
                null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String tab = "DBAdapter";
                Log.i(tab, "[READ] Checking Quiniela_Data " + strQuiniela);
                // Reuses the instance that QuinielaData.get holds for this key, so setData and
                // addMatch update that shared object rather than a new copy.
                result = QuinielaData.get(strQuiniela);
                if (result == null) result = new QuinielaData();
                Log.i(tab, "[READ] setData for " + strQuiniela);

                result.setData(cursor);

                Cursor c = db.rawQuery(" SELECT * FROM " + PARTIDOS_TABLE + " WHERE quiniela=? ORDER BY orden", new String[]{strQuiniela});
                int i = 0;
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            i++;
                            result.addMatch(c);

                        }
                        while (c.moveToNext());
                    }
                }
                Log.i(tab, "[READ] Matches set for " + strQuiniela + " " + i);
                c.close();
            } else {
                Log.i("DBAdapter", "[READ] Not Found! " + strQuiniela);
            }
        } else {
            Log.i("DBAdapter", "[READ] Not Found B! " + strQuiniela);

        }
        cursor.close();
        // The jackpot is applied only when a row exists and its bote is not null. Otherwise any
        // bote already on a reused instance is left unchanged.
        if (result != null) {
            cursor = db.query(true, BOTES_TABLE, new String[]{"quiniela", "bote", "last_updated"},
                    "quiniela=?", new String[]{String.valueOf(strQuiniela)},
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String bote_txt = cursor.getString(cursor.getColumnIndex("bote"));
                    if (bote_txt != null) {
                        result.bote = bote_txt;
                    }
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The first element is always the header line, so a table with no rows yields a list of size
     * 1. Each further line holds "orden.", then team, j, g, e, p, gf, gc, pts and highlight, taken
     * from column positions 1 and 3 to 11.
     */
    public ArrayList<ClasifLine> getClasificacion(String tabla, int tipo) {
        ArrayList<ClasifLine> lineas = new ArrayList<ClasifLine>();
        ClasifLine linea;
        String sql = "SELECT * FROM " + CLASIF_TABLE + " WHERE tabla = ? AND tipo = " + tipo;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tabla)});
        linea = ClasifLine.getHeader();
        lineas.add(linea);
        if (cursor.moveToFirst()) {
            do {
                ArrayList<String> campos = new ArrayList<String>();
                campos.add(cursor.getString(1) + ".");
                for (int i = 3; i < 12; i++) campos.add(cursor.getString(i));
                linea = new ClasifLine(campos, tabla, cursor.getInt(1));
                lineas.add(linea);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return lineas;
    }

    /**
     * Returns true when no TOTAL row matches the prefix, when the oldest last_updated cannot be
     * parsed, or when that oldest stamp is more than one day old. ORDER BY last_updated ASC puts
     * the oldest row first, and these timestamp strings sort in time order.
     */
    public boolean hasToUpdate(String tabla) {
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        String orden;
        Date uDate = null;
        String sql = "SELECT * FROM " + CLASIF_TABLE + " WHERE tabla LIKE ? AND tipo = 1 ORDER BY last_updated ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{tabla + "%"});
        if (cursor.moveToFirst()) {
            orden = cursor.getString(0);
            String fecha = cursor.getString(18);
            try {
                uDate = sdfdb.parse(fecha);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        cursor.close();
        if (uDate == null) return true;
        long actualTime = System.currentTimeMillis();
        long uTime = uDate.getTime();
        long diff = actualTime - uTime;
        // For example, a stamp 25 hours old gives a diff of 90,000,000, which is more than
        // 86,400,000, so this returns true. A stamp 23 hours old returns false.
        if (diff > DIA) return true;
        return false;
    }

    /**
     * Backdates every TOTAL row by exactly one day. Any later hasToUpdate call sees a diff just
     * above DIA and returns true, which forces a refresh of all standings.
     */
    public void resetUpdateFlag() {
        if (db == null) open();
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        long DIA = 1000 * 60 * 60 * 24;
        long nuDate = (new Date()).getTime() - DIA;
        Date uDate = new Date(nuDate);
        ContentValues cv = new ContentValues();
        cv.put("last_updated", sdfdb.format(uDate));
        long rows = db.update(CLASIF_TABLE, cv, "tipo=?", new String[]{"1"});
        Log.i("DBAdapter", "[CLAS] Reset Flag = " + rows + " lines updated");
    }

    /**
     * Backdates only the TOTAL rows of the two teams in the table named exactly comp.longName.
     * Unlike the prefix LIKE in hasToUpdate, this needs the full table name.
     */
    public void resetUpdateFlag(Competition comp, String home, String
            away) {

        long DIA = 1000 * 60 * 60 * 24;
        long nuDate = (new Date()).getTime() - DIA;
        Date uDate = new Date(nuDate);
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        ContentValues cv = new ContentValues();
        cv.put("last_updated", sdfdb.format(uDate));

        long rows = db.update(CLASIF_TABLE, cv, "tabla = ? AND team = ? AND tipo=?", new String[]{comp.longName, home, "1"});
        Log.i("DBAdapter", "[CLAS] Reset Flag [" + comp.longName + "," + home + "]= " + rows);
        rows = db.update(CLASIF_TABLE, cv, "tabla = ? AND team = ? AND tipo=?", new String[]{comp.longName, away, "1"});
        Log.i("DBAdapter", "[CLAS] Reset Flag [" + comp.longName + "," + away + "]= " + rows);

    }

    /**
     * Returns the names of tables with rows touched in the last day, ordered by the position of
     * the first matching competition in Competition.COMPETITIONS. A table whose name contains no
     * competition's longName is left out. On a SQLiteException it shows an error dialog and
     * returns what was gathered so far.
     */
    public ArrayList<String> getTables() {
        ArrayList<String> result_noord = new ArrayList<String>();
        ArrayList<String> result = new ArrayList<String>();
        try {

            // last_updated is text, so this is a string comparison against SQLite's 'YYYY-MM-DD'
            // date for yesterday. Because of the shared prefix format, any stamp from yesterday
            // onward compares greater.
            Cursor cursor = db.rawQuery("SELECT distinct tabla FROM " + CLASIF_TABLE + " WHERE last_updated > date('now','-1 day')", null);
            if (cursor.moveToFirst()) {
                do {
                    result_noord.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            } else {
                Log.i("DBAdapter", "[CLAS] getTables - No tables");
            }
            cursor.close();

            // The outer loop runs over competitions, so the result follows their declared order
            // rather than the order the query returned.
            for (int j = 0; j < Competition.COMPETITIONS.length; j++) {
                Competition comp = Competition.COMPETITIONS[j];
                for (int i = 0; i < result_noord.size(); i++)
                    if (result_noord.get(i).contains(comp.longName)) {
                        result.add(result_noord.get(i));
                    }
            }
        } catch (SQLiteException ex) {
            MyDialogs.showMessageDialogNoButtons(context, R.drawable.i_alert,
                    "Error accediendo a base de datos. Si el error persiste, podría deberse a una base de datos corrupta. Prueba a desinstalar y volver a instalar la Aplicación y si continúa sin funcionar, por favor contáctanos en info@app.example", null);
        }
        return result;
    }

    /**
     * Stores a bet slip atomically: the raw string, one COLUMNAS row per column, and the deletion
     * of leftover columns. If anything throws, setTransactionSuccessful is skipped and
     * endTransaction rolls the whole save back. A non-null handler gets progress messages during
     * the save.
     */
    public void saveQuinielaDB(String jornada, String nombre, String boleto, Handler handler) {
        long ini, end;
        String[] bet_col;
        String[] column_lines;

        ini = System.currentTimeMillis();
        db.beginTransaction();
        try {
            insertBoleto(jornada, nombre, boleto);
            // Columns are separated by "~". For example, "1-X-2~1X-2-1" gives two columns. A
            // trailing "~" adds no extra column, because split drops trailing empty strings.
            column_lines = boleto.split("~");

            if (handler != null) {
                setTotal(handler, column_lines.length);
            }
            for (int j = 0; j < column_lines.length; j++) {
                bet_col = new String[15];
                String[] results = column_lines[j].split("-");
                // Each pick is reduced to its symbols in the fixed order 1, X, 2, R, whatever
                // order they were written in. For example, "2X" becomes "X2". Picks beyond the
                // fifteenth are ignored. A column with fewer picks leaves nulls in the remaining
                // slots.
                for (int i = 0; i < results.length; i++) {
                    String result = "";
                    if (results[i].contains("1")) {
                        result = "" + "1";
                    }
                    if (results[i].contains("X")) {
                        result += "X";
                    }
                    if (results[i].contains("2")) {
                        result += "2";
                    }
                    if (results[i].contains("R")) {
                        result += "R";
                    }
                    if (i < 15) bet_col[i] = result;
                }
                if (handler != null) setProgress(handler, j);
                insertColumna(jornada, nombre, j + 1, bet_col);
            }
            // Deletes columns numbered above the new count. Without this, shrinking a slip from 5
            // columns to 3 would leave columns 4 and 5 behind.
            removeRemainingColumns(jornada, nombre, column_lines.length);
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            Log.e("DBAdapter", "Error guardando Quiniela en DB");
        } finally {
            // The elapsed time is logged even when the save failed and was rolled back.
            db.endTransaction();
            end = System.currentTimeMillis() - ini;
            Log.e("DBAdapter", "Quiniela guardada: " + end + " ms.");

        }
    }

    /**
     * Sends message what=3 with the number of columns under "total". Nothing is sent for a total
     * of 0.
     */
    private void setTotal(Handler data, int total) {
        Message msg;
        Bundle bundle;
        if (data != null) {
            if (total > 0) {
                msg = new Message();
                msg.what = 3;
                bundle = new Bundle();
                bundle.putInt("total", total);
                msg.setData(bundle);
                data.sendMessage(msg);
            }
        }
    }

    /**
     * Sends message what=4 with the 0-based index of the column about to be saved, under "data".
     */
    private void setProgress(Handler data, int progress) {
        Message msg;
        Bundle bundle;
        if (data != null) {
            if (progress > -1) {
                msg = new Message();
                msg.what = 4;
                bundle = new Bundle();
                bundle.putInt("data", progress);
                msg.setData(bundle);
                data.sendMessage(msg);
            }
        }
    }

    /**
     * Upserts one column keyed by (jornada, nombre, orden). It rejects arrays with fewer than 15
     * picks by returning INVALID_DATA. Otherwise it returns SUCCESS even if both the insert and
     * the update failed.
     */
    public int insertColumna(String jornada, String nombre, int orden, String[] bet_col) {
        ContentValues cv = new ContentValues();
        long success = -1;
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        if (bet_col.length < 15) {
            Log.i("DBAdapter", "DB Error insertando columna. Campos=" + bet_col.length);
            return INVALID_DATA;
        }
        cv.put("quiniela", jornada);
        cv.put("nombre", nombre);
        cv.put("orden", orden);
        cv.put("p01", bet_col[0]);
        cv.put("p02", bet_col[1]);
        cv.put("p03", bet_col[2]);
        cv.put("p04", bet_col[3]);
        cv.put("p05", bet_col[4]);
        cv.put("p06", bet_col[5]);
        cv.put("p07", bet_col[6]);
        cv.put("p08", bet_col[7]);
        cv.put("p09", bet_col[8]);
        cv.put("p10", bet_col[9]);
        cv.put("p11", bet_col[10]);
        cv.put("p12", bet_col[11]);
        cv.put("p13", bet_col[12]);
        cv.put("p14", bet_col[13]);
        cv.put("p15", bet_col[14]);
        cv.put("last_updated", sdfdb.format(new Date()));
        try {
            success = db.insertWithOnConflict(COLUMNAS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            success = -1;
        }

        if (success == -1) {
            db.update(COLUMNAS_TABLE, cv, "quiniela=? and nombre=? and orden=?", new String[]{jornada, nombre, String.valueOf(orden)});
        }

        return SUCCESS;
    }


    /**
     * Deletes columns with orden greater than the given count. Columns are numbered from 1, so
     * passing the column count keeps exactly that many.
     */
    public void removeRemainingColumns(String jornada, String nombre, int orden) {
        long rows = db.delete(COLUMNAS_TABLE, "quiniela=? and nombre=? and orden > ?", new String[]{jornada, nombre, String.valueOf(orden)});
        Log.i("DBAdapter", "DB Borradas " + rows + " columnas del boleto " + nombre);
    }

    /**
     * Pick column names in bet order, used by getBoletos to read the picks of a column by index.
     */
    private static final String[] results_cols = {
            "p01",
            "p02",
            "p03",
            "p04",
            "p05",
            "p06",
            "p07",
            "p08",
            "p09",
            "p10",
            "p11",
            "p12",
            "p13",
            "p14",
            "p15"};

    /**
     * Returns the slips of a round by name. The passed map is modified in place: entries for other
     * rounds are removed, and existing Boleto objects are reused. Slips with a raw BOLETOS row are
     * built from that string. Otherwise the raw string is rebuilt from COLUMNAS and saved, so the
     * next load takes the faster path.
     */
    public HashMap<String, Boleto> getBoletos(String jornada, HashMap<String, Boleto> boletos) {

        HashMap<String, Boleto> result = null;
        ArrayList<String> boletos_nombres = new ArrayList<String>();
        result = boletos;
        if (boletos == null) result = new HashMap<String, Boleto>();
        ArrayList<String> remove_keys = new ArrayList<String>();
        // Keys to drop are collected first and removed afterwards, because removing from the map
        // while looping over its keySet would throw.
        for (String k : result.keySet()) {
            Boleto b = result.get(k);
            if (!Objects.equals(b.jornada, jornada)) {
                remove_keys.add(k);
            }
        }
        for (String k : remove_keys) {
            result.remove(k);
        }

        // The list of slip names comes from COLUMNAS, so a BOLETOS row without any columns is
        // never loaded. On a SQLiteException the list stays empty and, for an Activity context, a
        // dialog is shown on the UI thread.
        String sql = "SELECT distinct nombre FROM " + COLUMNAS_TABLE + " WHERE quiniela = ?";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(jornada)});
            if (cursor.moveToFirst()) {
                do {
                    boletos_nombres.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ex) {
            Log.e("DBAdapter", "Error accediendo a base de datos. Si el error persiste, podría deberse a una base de datos corrupta. Prueba a desinstalar y volver a instalar la Aplicación y si continúa sin funcionar, por favor contáctanos en info@app.example");
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                final Context context1 = context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(context1)
                                .content("Error accediendo a base de datos. Si el error persiste, podría deberse a una base de datos corrupta. Prueba a desinstalar y volver a instalar la Aplicación y si continúa sin funcionar, por favor contáctanos en info@app.example")
                                .typeface(QuinielaActivity.boldTextTypefaceStr, QuinielaActivity.textTypefaceStr)
                                .positiveText("Cerrar")
                                .show();
                    }
                });
            }

        }
        // Each iteration reassigns cursor when it falls back to COLUMNAS. The first cursor is
        // closed before that, and the cursor in use is closed at the end of the loop.
        for (String name : boletos_nombres) {
            Cursor cursor;
            sql = "SELECT * FROM " + BOLETOS_TABLE + " WHERE quiniela = ? and nombre = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(jornada), name});
            if (cursor.moveToFirst()) {
                String datoscolumnas = "";
                datoscolumnas = cursor.getString(cursor.getColumnIndex("rawdata"));
                Boleto directo_boleto = result.get(name);
                if (directo_boleto == null)
                    directo_boleto = new Boleto(context, jornada, name, datoscolumnas);
                // Elige-8 boletos are marked ELIGE8 each time they are loaded, including cached
                // ones.
                if (directo_boleto.isElige8()) directo_boleto.tipo = Boleto.ELIGE8;
                result.put(name, directo_boleto);
            } else {
                String simbolo = "";
                Boleto boleto = null;
                cursor.close();
                sql = "SELECT * FROM " + COLUMNAS_TABLE + " WHERE quiniela = ? and nombre = ? order by orden";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(jornada), name});

                if (cursor.moveToFirst()) {
                    StringBuilder sb = new StringBuilder();
                    do {
                        cursor.getString(cursor.getColumnIndex("quiniela"));

                        // Rebuilds the format that saveQuinielaDB splits: picks joined by "-",
                        // columns ended by "~". A null pick adds nothing and an empty pick adds a
                        // space. For example, picks "1", "" and "X" give "1- -X".
                        for (int i = 0; i < 15; i++) {
                            if (i > 0) sb.append("-");
                            simbolo = cursor.getString(cursor.getColumnIndex(results_cols[i]));
                            if (simbolo != null)
                                sb.append(simbolo);
                            if ("".equals(simbolo)) sb.append(" ");
                        }
                        sb.append("~");
                    }
                    while (cursor.moveToNext());
                    // The rebuilt string is written back to BOLETOS right away, so the next call
                    // finds the raw row directly.
                    boleto = result.get(name);
                    if (boleto == null) boleto = new Boleto(context, jornada, name, sb.toString());
                    result.put(name, boleto);
                    //el boleto ya ha salido de los datos de las columnas
                    insertBoleto(jornada, name, sb.toString());
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Checks COLUMNAS rather than BOLETOS, so a slip counts as existing only if at least one of
     * its columns is stored.
     */
    public boolean existeBoleto(String jornada, String nombre) {
        boolean result = false;
        String sql = "SELECT nombre FROM " + COLUMNAS_TABLE + " WHERE quiniela = ? and nombre = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(jornada), String.valueOf(nombre)});
        if (cursor.moveToFirst()) {
            result = true;
            cursor.close();
            return true;
        }
        cursor.close();
        return result;
    }

    /**
     * Only COLUMNAS rows are renamed, and the return value is how many were. The BOLETOS row under
     * the old name stays, so getBoletos rebuilds the raw string for the new name from the columns.
     */
    public int renameBoleto(String jornada, String old_name, String new_name) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", new_name);
        int rows = db.update(COLUMNAS_TABLE, cv, "quiniela=? and nombre=?", new String[]{jornada, old_name});

        Log.i("DBAdapter", "[REN] Renombradas " + rows + " columnas");

        return rows;
    }

    /**
     * Removes the raw row and all columns of one slip. The log reports only the number of deleted
     * columns.
     */
    public void removeBoleto(String jornada, String nombre) {
        db.delete(BOLETOS_TABLE, "quiniela=? and nombre=?", new String[]{jornada, nombre});
        long rows = db.delete(COLUMNAS_TABLE, "quiniela=? and nombre=?", new String[]{jornada, nombre});
        Log.i("DBAdapter", "DB Borradas " + rows + " columnas del boleto " + nombre);
    }

    public ClasificacionData getClasifLine(String comp, String
            team) {
        // This defaults to TOTAL, the only tipo that hasToUpdate and resetUpdateFlag touch.
        return getClasifLine(comp, team, TOTAL);
    }

    /**
     * Returns the first row whose table name starts with comp and whose team matches exactly, or
     * null when none exists. Because comp is a prefix, several tables can match, and the row taken
     * is whichever SQLite returns first.
     */
    public ClasificacionData getClasifLine(String comp, String team, int tipo)

    {
        ClasificacionData result = null;
        int orden, g, e, p, gf, gc, j;
        String form, partido1, partido2, partido3, partido4, partido5;

        String sql = "SELECT * FROM " + CLASIF_TABLE + " WHERE tabla LIKE ? AND team = ? AND tipo = " + tipo;

        Cursor cursor = db.rawQuery(sql, new String[]{comp + "%", team.toString()});
        if (cursor.moveToFirst()) {

            orden = cursor.getInt(cursor.getColumnIndex("orden"));
            j = cursor.getInt(cursor.getColumnIndex("j"));
            g = cursor.getInt(cursor.getColumnIndex("g"));
            e = cursor.getInt(cursor.getColumnIndex("e"));
            p = cursor.getInt(cursor.getColumnIndex("p"));
            gf = cursor.getInt(cursor.getColumnIndex("gf"));
            gc = cursor.getInt(cursor.getColumnIndex("gc"));
            int pts = cursor.getInt(cursor.getColumnIndex("pts"));
            form = cursor.getString(cursor.getColumnIndex("form"));
            partido1 = cursor.getString(cursor.getColumnIndex("partido1"));
            partido2 = cursor.getString(cursor.getColumnIndex("partido2"));
            partido3 = cursor.getString(cursor.getColumnIndex("partido3"));
            partido4 = cursor.getString(cursor.getColumnIndex("partido4"));
            partido5 = cursor.getString(cursor.getColumnIndex("partido5"));
            String[] partidos = new String[5];
            partidos[0] = partido1;
            partidos[1] = partido2;
            partidos[2] = partido3;
            partidos[3] = partido4;
            partidos[4] = partido5;

            result = new ClasificacionData(orden, team, j, g, e, p, gf, gc, pts, form, partidos);


        }
        cursor.close();
        return result;
    }

    /**
     * Upserts the raw slip string keyed by (quiniela, nombre) and always returns SUCCESS.
     * saveQuinielaDB calls this inside its transaction, and getBoletos calls it outside any
     * transaction.
     */
    public int insertBoleto(String quiniela, String nombre, String raw) {
        ContentValues cv = new ContentValues();
        long success = -1;
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        cv.put("quiniela", quiniela);
        cv.put("nombre", nombre);
        cv.put("rawdata", raw);
        cv.put("last_updated", sdfdb.format(new Date()));
        try {
            success = db.insertWithOnConflict(BOLETOS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            success = -1;
        }

        if (success == -1) {
            long rows = db.update(BOLETOS_TABLE, cv, "quiniela=? and nombre=?", new String[]{quiniela, nombre});
            Log.i("DBAdapter", "DB Boleto update. Rows:" + rows);
        } else {
            Log.i("DBAdapter", "DB Boleto insert [" + quiniela + "," + nombre + "]");
        }
        return SUCCESS;
    }

    /**
     * Builds a list of matches from outside any round. First it deletes "noquini" rows more than
     * three days old, and rows with no kick-off time. It keeps rows of selected types, skips
     * pairings already in the list or in Data.qdPrev, qdLive or qdNext, and finally sorts the
     * result by kick-off.
     */
    public QuinielaData getNoQuiniela(Context context) {
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        long TRESDIAS = 3 * 1000 * 60 * 60 * 24;
        long nuDate = (new Date()).getTime();
        nuDate = nuDate - TRESDIAS;
        Date uDate = new Date(nuDate);
        Cursor c = null;
        QuinielaData noquiniela = new QuinielaData();
        noquiniela.dataLength = 0;
        // cuando is stored as "yyyy-MM-dd ..." text, so comparing strings here orders times
        // correctly. The three-day span is 259,200,000 ms, which fits in an int.
        db.delete(PARTIDOS_TABLE, "quiniela = ? AND cuando < ?", new String[]{"noquini", sdfdb.format(uDate)});
        int rows = 0;
        rows = db.delete(PARTIDOS_TABLE, "quiniela = ? AND cuando ISNULL", new String[]{"noquini"});
        if (rows > 0) {
            Log.i("DBAdapter", "[NOQUINI] Deleted " + rows + " partidos nulos");
        }
        int orden = 0;
        c = db.rawQuery(" SELECT * FROM " + PARTIDOS_TABLE + " WHERE quiniela=? ORDER BY orden", new String[]{"noquini"});
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    orden = c.getInt(c.getColumnIndex("orden"));
                    String home = c.getString(c.getColumnIndex("home"));
                    String away = c.getString(c.getColumnIndex("away"));
                    String comp = c.getString(c.getColumnIndex("detail_comp"));
                    // Rows whose competition and teams are not selected for this context are
                    // skipped before any duplicate check.
                    boolean selected = Data.selectedType(context, Competition.getCompetition(comp), home, away);
                    if (!selected) continue;
                    boolean exists = false;
                    // A pairing counts as a duplicate only on an exact home and away match, so the
                    // same teams with home and away swapped are kept as a separate match.
                    for (int i = 0; i < noquiniela.dataLength; i++) {
                        if (noquiniela.homeTeam[i] != null && noquiniela.awayTeam[i] != null && noquiniela.homeTeam[i].equals(home) && noquiniela.awayTeam[i].equals(away)) {
                            exists = true;
                        }
                    }
                    if (Data.qdPrev != null)
                        if (Data.qdPrev.containsMatch(home, away, comp)) exists = true;

                    if (Data.qdLive != null)
                        if (Data.qdLive.containsMatch(home, away, comp)) exists = true;

                    if (Data.qdNext != null)
                        if (Data.qdNext.containsMatch(home, away, comp)) exists = true;

                    if (!exists) {
                        // dataLength grows only when addMatch reports success, so a rejected row
                        // does not leave a gap in the arrays.
                        if (noquiniela.addMatch(c, noquiniela.dataLength + 1))
                            noquiniela.dataLength++;
                    }
                } while (c.moveToNext());
            }
        }
        c.close();

        // Compares each slot with every later slot and swaps whenever the earlier one starts
        // later. This ends with kick-off times in ascending order. Slots with a null start take no
        // part in any comparison.
        for (int i = 0; i < noquiniela.dataLength; i++) {
            for (int j = i + 1; j < noquiniela.dataLength; j++) {
                if (noquiniela.inicio[i] != null && noquiniela.inicio[j] != null) {
                    if (noquiniela.inicio[i].after(noquiniela.inicio[j])) noquiniela.swap(i, j);
                }
            }
        }


        return noquiniela;

    }

    /**
     * Clears the "noquini" matches but keeps any row whose orden is 0.
     */
    public void removeNoQuiniela() {
        int rows = db.delete(PARTIDOS_TABLE, "quiniela = ? AND orden <> ?", new String[]{"noquini", String.valueOf(0)});
        Log.i("DBAdapter", "[NOQUINI] Deleted " + rows + " partidos");
    }

    /**
     * Recomputes the same "home - away" hash that insertPartido used as orden, so only an exact
     * pairing is deleted, and also removes it from the in-memory Data.qdNoQuini.
     */
    public void removeFromNoQuiniela(String home, String away) {
        int orden = (home + " - " + away).hashCode();
        int rows = db.delete(PARTIDOS_TABLE, "quiniela = ? AND orden = ?", new String[]{"noquini", String.valueOf(orden)});
        if (rows > 0)
            Log.i("DBAdapter", "[NOQUINI] Deleted " + rows + " partido: " + home + " - " + away);
        if (Data.qdNoQuini != null) {
            Data.qdNoQuini.remove(home, away);
        }
    }

    /**
     * Increments a team's visit count: it reads the current count (0 when the team is absent) and
     * writes count + 1 with a fresh timestamp. A null team is ignored.
     */
    public void favTeam(String team) {
        if (team == null) return;
        SimpleDateFormat sdfdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        String sql = "SELECT * FROM " + EQUIPOS_FAV_TABLE + " WHERE equipo = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{team});
        int visitas = 0;
        if (cursor.moveToFirst()) {
            visitas = cursor.getInt(cursor.getColumnIndex("visitas"));
        }
        cursor.close();

        ContentValues cv = new ContentValues();
        long success = -1;
        cv.put("equipo", team);
        cv.put("visitas", visitas + 1);
        cv.put("last_updated", sdfdb.format(new Date()));
        try {
            success = db.insertWithOnConflict(EQUIPOS_FAV_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            success = -1;
        }
        if (success == -1) {
            db.update(EQUIPOS_FAV_TABLE, cv, "equipo=?", new String[]{team});
        }
    }

    /**
     * Returns exactly max slots, with "-" by default, filled with the most visited teams in
     * descending order. A team with visits not above min_visitas keeps "-" in its slot, but the
     * position still advances. For example, with max 3, min 1 and rows (A,5), (B,1), (C,0), the
     * result is A, "-", "-".
     */
    public String[] favTeams(int min_visitas, int max) {
        int pos = 0;
        String equipo = null;
        int visitas = 0;
        String[] result = new String[max];
        for (int i = 0; i < max; i++) result[i] = "-";
        String sql = "SELECT * FROM " + EQUIPOS_FAV_TABLE + " ORDER BY visitas DESC LIMIT " + max;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            equipo = cursor.getString(cursor.getColumnIndex("equipo"));
            visitas = cursor.getInt(cursor.getColumnIndex("visitas"));
            if (visitas > min_visitas) result[pos] = equipo;
            pos++;
        }
        cursor.close();
        return result;
    }


}
