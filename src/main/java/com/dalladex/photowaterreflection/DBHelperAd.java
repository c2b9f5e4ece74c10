/*
 * Stores records of a name, two text fields and two required image blobs in one SQLite table, and
 * looks them up by name. The outer class wraps a SQLiteOpenHelper that creates the table, and
 * drops and recreates it on upgrade. Callers must call open() before insertImage or Reset, since
 * those use the cached database handle. The lookup methods fetch a readable database themselves,
 * and each returns data from the first row whose name matches.
 */
package com.dalladex.photowaterreflection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperAd {

    /**
     * Drops and recreates the table, erasing every row. It calls onUpgrade directly and needs
     * open() first, so that mDb is set.
     */
    public void Reset() {

        mDbHelperAd.onUpgrade(mDb, 1, 1);
    }
    private static final int DATABASE_VERSION = 1;
    private static final String IMAGES_TABLE = "MyadTable";


    public static final String IMAGE_ID = "id";
    private static final String Appname = "aname";
    private static final String Appsub = "asub";
    private static final String Appclick = "apclick";


    public static final String MainImage = "mainicon";
    public static final String Appicon = "appicon";


    private static final String DATABASE_NAME= "myaddata.db";
    /**
     * Both blob columns are NOT NULL. An insert with a null image fails, and SQLiteDatabase.insert
     * reports that by returning -1 rather than throwing.
     */
    private static final String CREATE_IMAGES_TABLE =
            "CREATE TABLE " + IMAGES_TABLE +
                    " (" + IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +
                    Appname + " TEXT,"+Appsub + " TEXT,"+
                    Appclick + " TEXT,"+
                    MainImage + " BLOB NOT NULL, "
                    + Appicon + " BLOB NOT NULL "
                    + ")";

    private final Context mContext;
    private DatabaseHelper mDbHelperAd;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(CREATE_IMAGES_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade keeps no data: the table is dropped and rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE);
            onCreate(db);
        }
    }


    public DBHelperAd(Context context) {
        this.mContext = context;
        mDbHelperAd=new DatabaseHelper(mContext);
    }

    public DBHelperAd open() throws SQLException {
        mDb = mDbHelperAd.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelperAd.close();
    }

    /**
     * Nothing checks for an existing name, so inserting the same name twice stores two rows. The
     * lookups then see only the first one.
     */
    public void insertImage(byte[] main,byte[] app, String name,String sub,String clk) {
        ContentValues cv = new ContentValues();
        cv.put(Appname, name);
        cv.put(Appsub, sub);
        cv.put(Appclick, clk);
        cv.put(MainImage, main);
        cv.put(Appicon, app);

        mDb.insert(IMAGES_TABLE, null, cv);
    }

    public byte[] retreivemainImageFromDB(String name) {
        // Replaces the cached handle with a readable one. This usually returns the same writable
        // database that open() got.
        mDb=mDbHelperAd.getReadableDatabase();

        Cursor cur = mDb.rawQuery("select * from "+IMAGES_TABLE+" where aname=?", new String[]{String.valueOf(name)});

        // No matching row gives null, and the cursor is closed on both paths.
        if (cur.moveToFirst()) {
            byte[] blob = cur.getBlob(cur.getColumnIndex(MainImage));
            cur.close();
            return blob;

        }
        cur.close();
        return null;
    }

    public byte[] retreiveappiconFromDB1(String name) {
        mDb=mDbHelperAd.getReadableDatabase();

        Cursor cur = mDb.rawQuery("select * from "+IMAGES_TABLE+" where aname=?", new String[]{String.valueOf(name)});

        if (cur.moveToFirst()) {
            byte[] blob = cur.getBlob(cur.getColumnIndex(Appicon));
            cur.close();
            return blob;

        }
        cur.close();
        return null;
    }

    /**
     * Returns the stored name when a row matches, and the empty string when none does. The two
     * retrievals below behave the same way.
     */
    public String Exist(String name){
        String res="";
        mDb=mDbHelperAd.getReadableDatabase();
        try {
            Cursor cur = mDb.rawQuery("select * from "+IMAGES_TABLE+" where aname=?", new String[]{String.valueOf(name)});

            // rawQuery does not normally return null, so the usual no-match case reaches the
            // moveToFirst check and keeps res as "".
            if (cur == null) {
                return "";

            }
            if (cur.moveToFirst())
                res =  cur.getString(cur.getColumnIndex(Appname));
            cur.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public String retriveAppsub(String name){
        String res="";
        mDb=mDbHelperAd.getReadableDatabase();
        try {
            Cursor cur = mDb.rawQuery("select * from "+IMAGES_TABLE+" where aname=?", new String[]{String.valueOf(name)});

            if (cur == null) {
                return "";

            }
            if (cur.moveToFirst())
                res =  cur.getString(cur.getColumnIndex(Appsub));
            cur.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Returns the stored click text for the first row with this name.
     */
    public String retriveappclick(String name){
        String res="";
        mDb=mDbHelperAd.getReadableDatabase();
        try {
            Cursor cur = mDb.rawQuery("select * from "+IMAGES_TABLE+" where aname=?", new String[]{String.valueOf(name)});

            if (cur == null) {
                return "";

            }
            if (cur.moveToFirst())
                res =  cur.getString(cur.getColumnIndex(Appclick));
            cur.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

}
