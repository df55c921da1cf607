/*
 * Keeps area records in a local SQLite table named worklist_date and converts them to and from
 * Province objects. getInstance lazily builds one helper that turns on write-ahead logging and
 * holds an open database. The static query and insert methods instead take any SQLiteOpenHelper
 * and get the database from it themselves. The readers use column positions that follow the order
 * in onCreate: _id 0, ggrphyCd 1, ggrphyLvl 2, prvnc 3, prvncAbbr 4, city 5, cityAbbr 6, cnty 7,
 * abbr 8. selectList, selectData and insert only forward to the query and insert methods.
 */
package com.talrorel.teacher.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import com.talrorel.teacher.common.bean.Province;

import java.util.ArrayList;
import java.util.List;

public final class AreaDbHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "arealist.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves an existing table as it is.
     */
    public final static int DATABASE_VERSION = 1005;
	public static AreaDbHelper instance = null;
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final String TAG = "Channel Agent";
    SQLiteDatabase db = null;
    Context mContext = null;
    
	/**
	 * Synchronized so that concurrent first calls build only one helper. The context from the
	 * first call is the one kept, and contexts passed on later calls are ignored.
	 */
	public static synchronized AreaDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AreaDbHelper(context);
		}

		return instance;
	}
	
    public AreaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Write-ahead logging lets reads proceed while a write runs; the call exists only from API
        // level 11 (HONEYCOMB).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWritableDatabase().enableWriteAheadLogging();
        }
        // getReadableDatabase hands back the writable connection opened above when it can, so db
        // holds that same database.
        db = this.getReadableDatabase();
        mContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    	// Columns other than _id have no declared type, so SQLite keeps each value with the type
    	// it was bound with.
    	String sqlStr = "create table worklist_date(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "" + "ggrphyCd,"
                + "" + "ggrphyLvl,"
                + "" + "prvnc,"
                + "" + "prvncAbbr,"
                + "" + "city,"
                + "" + "cityAbbr,"
                + "" + "cnty,"
                + "" + "abbr,"
                + "" + "insrtTmstmp,"
                + "" + "updtTmstmp,"
                + "" + "insrtUsr,"
                + "" + "updtUsr);";
	Log.e(TAG, "--SQLiteDatabase->" + sqlStr);

        db.execSQL(sqlStr);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Reads every row but fills in only the level from column 2, so each returned Province has
     * just ggrphyLvl set. An empty table gives an empty list.
     */
    public static List<Province> queryAllProvinces(SQLiteOpenHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<Province> provinces = new ArrayList<Province>();
        Cursor cursor = db.rawQuery("SELECT * FROM worklist_date", null);
        if (cursor != null) {
            Province province = null;
            while (cursor.moveToNext()) {
                province = new Province();
                Long level = cursor.getLong(2);

                // Going through String and parseInt throws NumberFormatException when the stored
                // value does not fit in an int, e.g. 3000000000.
                province.setGgrphyLvl(Integer.parseInt(String.valueOf(level)));
                provinces.add(province);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.e(TAG, "--list-->" + provinces.size());
        return provinces;
    }

    /**
     * Looks up rows by ggrphyCd. If several rows match, each one overwrites the same Province, so
     * the last row wins. If none match, a new Province with no fields set is returned. The cnty
     * column (7) is not read.
     */
    public static Province queryProvince(SQLiteOpenHelper helper, String areaCode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM worklist_date where ggrphyCd=?", new String[]{
                areaCode
        });
        Province province = new Province();
        if (cursor != null) {
            while (cursor.moveToNext()) {

                Long level = cursor.getLong(2);

                String prvnc = cursor.getString(3);
                String prvncAbbr = cursor.getString(4);
                String ggrphyCd = cursor.getString(1);
                String abbr = cursor.getString(8);
                String cityAbbr = cursor.getString(6);
                String city = cursor.getString(5);

                province.setGgrphyCd(ggrphyCd);
                province.setPrvnc(prvnc);
                province.setAbbr(abbr);
                province.setCity(city);
                province.setCityAbbr(cityAbbr);
                province.setPrvncAbbr(prvncAbbr);
                province.setGgrphyLvl(Integer.parseInt(String.valueOf(level)));

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Closing here means the helper's next getWritableDatabase call has to open the database
        // again.
        if (db != null) {
            db.close();
        }
        return province;
    }

    public static List<Province> selectList(SQLiteOpenHelper helper) {
        return queryAllProvinces(helper);
    }

    public static Province selectData(SQLiteOpenHelper helper, String uuid) {
        return queryProvince(helper, uuid);
    }

    public static boolean insert(SQLiteOpenHelper helper, List<Province> worklistData) {
        return insertProvinces(helper, worklistData);
    }

    /**
     * Inserts the whole list in one transaction and returns true only if every row went in. A null
     * helper, a null list or an empty list returns false without touching the database.
     */
    public static boolean insertProvinces(SQLiteOpenHelper helper, List<Province> worklistData) {
        if (helper == null || worklistData == null || worklistData.size() <= 0) {
            return false;
        }
        SQLiteDatabase db = null;
        SQLiteStatement insertStatement = null;
        try {
            db = helper.getWritableDatabase();
            String sqlStr = "insert into worklist_date(ggrphyCd,"
                + "" + "ggrphyLvl,"
                + "" + "prvnc,"
                + "" + "prvncAbbr,"
                + "" + "city,"
                + "" + "cityAbbr,"
                + "" + "cnty,"
                + "" + "abbr,"
                + "" + "insrtTmstmp,"
                + "" + "updtTmstmp,"
                + "" + "insrtUsr,"
                + "" + "updtUsr) values(?,?,?,?,?,?,?,?,?,?,?,?)";
            // The statement is compiled once and reused for every item, with fresh values bound
            // for each row.
            insertStatement = db.compileStatement(sqlStr);
            db.beginTransaction();
            for (Province item : worklistData) {
                // Every parameter is bound on every pass, either as a string or as null. Bindings
                // stay on the statement between executions, so a skipped bind would carry over the
                // previous item's value.
                if (item.getGgrphyCd() != null) {
                    insertStatement.bindString(1, item.getGgrphyCd());
                } else {
                    insertStatement.bindNull(1);
                }
                insertStatement.bindLong(2, item.getGgrphyLvl());
                if (item.getPrvnc() != null) {
                    insertStatement.bindString(3, item.getPrvnc());
                } else {
                    insertStatement.bindNull(3);
                }
                if (item.getPrvncAbbr() != null) {
                    insertStatement.bindString(4, item.getPrvncAbbr());
                } else {
                    insertStatement.bindNull(4);
                }
                if (item.getCity() != null) {
                    insertStatement.bindString(5, item.getCity());
                } else {
                    insertStatement.bindNull(5);
                }
                if (item.getCityAbbr() != null) {
                    insertStatement.bindString(6, item.getCityAbbr());
                } else {
                    insertStatement.bindNull(6);
                }
                if (item.getCnty() != null) {
                    insertStatement.bindString(7, item.getCnty());
                } else {
                    insertStatement.bindNull(7);
                }
                if (item.getAbbr() != null) {
                    insertStatement.bindString(8, item.getAbbr());
                } else {
                    insertStatement.bindNull(8);
                }
                if (item.getInsrtTmstmp() != null) {
                    insertStatement.bindString(9, item.getInsrtTmstmp());
                } else {
                    insertStatement.bindNull(9);
                }
                if (item.getUpdtTmstmp() != null) {
                    insertStatement.bindString(10, item.getUpdtTmstmp());
                } else {
                    insertStatement.bindNull(10);
                }
                if (item.getInsrtUsr() != null) {
                    insertStatement.bindString(11, item.getInsrtUsr());
                } else {
                    insertStatement.bindNull(11);
                }
                if (item.getUpdtUsr() != null) {
                    insertStatement.bindString(12, item.getUpdtUsr());
                } else {
                    insertStatement.bindNull(12);
                }

                // executeInsert gives -1 on failure. Returning here skips
                // setTransactionSuccessful, so endTransaction in the finally block rolls back the
                // rows already inserted from this list.
                if (insertStatement.executeInsert() < 0) {
                	return false;
                }
                
            }
            // Only marks the transaction for commit; the commit itself happens in endTransaction
            // in the finally block.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (insertStatement != null) {
                insertStatement.close();
            }
            // endTransaction and close are wrapped together, so a failure there is printed and
            // does not replace the value the method returns.
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	Log.e(TAG, "------insert------");

        return true;
    }

}
