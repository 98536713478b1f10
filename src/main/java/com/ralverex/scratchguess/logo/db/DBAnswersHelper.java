/*
 * Stores the player's progress per question in a local SQLite table: one row per question id,
 * holding pack, level, coins, stars and a path blob. A nested open helper creates the table on
 * first use, and drops and rebuilds it when the schema version rises. open() must run before any
 * query, because every method reads the db field it sets. Progress is written through
 * insertOrUpdateAnsware. The other methods count or sum rows, mostly those with stars above zero,
 * to derive solved counts, pack totals and how many levels are open.
 */
package com.ralverex.scratchguess.logo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAnswersHelper {
    
	private static final String TAG = "DBAdapter";

    // Database fields
    public static final String KEY_ROWID = "_id";
	public static final String KEY_QUESTIONID = "question_id";
    public static final String KEY_PACK = "pack";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_COINS = "coins";
    public static final String KEY_STARS = "stars";   
    public static final String KEY_PATH = "path";
    
    private static final String DATABASE_NAME = "answers.db";
    private static final String DATABASE_TABLE = "items_answers";
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    private final Context context;

    /**
     * question_id is UNIQUE, so a second plain insert for the same question would be rejected;
     * insertOrUpdateAnsware looks for an existing row first for this reason.
     */
    private static final String DATABASE_CREATE = "create table "
            + DATABASE_TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_QUESTIONID + " integer UNIQUE, "
            + KEY_PACK + " integer, "
            + KEY_LEVEL + " integer, "
            + KEY_COINS + " integer, "
            + KEY_STARS + " integer, "
            +KEY_PATH + " BLOB" + ");";
    
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
            DatabaseHelper(Context context) 
            {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

			@Override
			public void onCreate(SQLiteDatabase _db) 
			{
                _db.execSQL(DATABASE_CREATE);
            }

            @Override
			public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) 
            {
                
                Log.i(TAG, "Upgrading database from version " + oldVersion
                        + " to " + newVersion + ", which will destroy all old data");
                // Dropping the table discards all saved progress before onCreate rebuilds it
                // empty; this only runs once DATABASE_VERSION is raised above the version stored
                // on the device.
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                onCreate(_db);
			}
    }    
    
    public DBAnswersHelper(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    //---opens the database---
    public DBAnswersHelper open() throws SQLException 
    {
    		// On the first call, getWritableDatabase creates the file and runs onCreate; until
    		// then db is null, so every query method depends on this having run.
    		db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
    		// The helper closes the database it handed out, but db keeps its reference, so open()
    		// must be called again before any further query.
    		DBHelper.close();
    }
   
    //---insert or update the database---
    public void insertOrUpdateAnsware(Integer questionId, Integer pack, Integer level, Integer coins, Integer stars, byte[] path) 
    {
    	// check to see if the item is present in the db  	
        Cursor cursor = getAnswerByQuestionId(questionId);
        // moveToFirst is true only when a row for this question already exists, which selects the
        // update branch; either way the cursor is closed after the branch.
        if (cursor.moveToFirst())
        {
        	 	ContentValues updatedValues = new ContentValues();
            updatedValues.put(KEY_COINS, coins);
            updatedValues.put(KEY_PACK, pack);
            updatedValues.put(KEY_LEVEL, level);
            updatedValues.put(KEY_STARS, stars);
            updatedValues.put(KEY_PATH, path);
            // The row is matched on question_id rather than _id, and since that column is unique,
            // at most one row changes; question_id is left out of the values, so it stays as it
            // is.
            db.update(DATABASE_TABLE, updatedValues, KEY_QUESTIONID + "=" + questionId, null);
            Log.i("UPDATE", "UPDATE");
        }
        else
        {
        	ContentValues initialValues = new ContentValues();
             initialValues.put(KEY_QUESTIONID, questionId);
             initialValues.put(KEY_COINS, coins);
             initialValues.put(KEY_PACK, pack);
             initialValues.put(KEY_LEVEL, level);
             initialValues.put(KEY_STARS, stars);
             initialValues.put(KEY_PATH, path);
            db.insert(DATABASE_TABLE, null, initialValues);
            Log.i("INSERT", "INSERT");
        }
        cursor.close();
    }
    
    //---deletes a particular answware---
    public boolean deleteAnsware(long rowId) 
    {
        // Matches the autoincrement _id, not the question id; it returns true when at least one
        // row was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
                "=" + rowId, null) > 0;
    }

    //---retrieve all the answers of a pack and level---
    public Cursor getAnswersByPackLevel(int pack, int level) 
    {
    		String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE "
		    		+ KEY_PACK + " = " + pack + " AND " + KEY_LEVEL + " = " + level;
		    // The caller receives an open cursor and must close it.
		    Cursor cursor = db.rawQuery(query, null);	 	    
        return cursor;
    }
    
    public Integer getNumAnswersByPackLevel(int pack, int level)
    {
    	int result = 0;
    		// Only rows with stars above zero count as answered, so pack 1 level 2 stored with
    		// stars 3, 0 and 1 gives 2.
    		String query = "SELECT COUNT(*) FROM " + DATABASE_TABLE + " WHERE " 
		    		+ KEY_PACK + " = " + pack + " AND "
		    		+ KEY_LEVEL + " = " + level + " AND " 
		    		+ KEY_STARS + " > 0";
    		
    	try {
    		// longForQuery reads the first column of the first row; if it throws, the error is
    		// printed and 0 is returned.
    		result = (int) DatabaseUtils.longForQuery(db, query, null);  
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    public int getTotalNumCorrectAnswers()
    {
    	int result = 0;
    		String query = "SELECT COUNT(*) FROM " + DATABASE_TABLE +
    							" WHERE " + KEY_STARS + " > 0";
    
    	try {
    		result = (int) DatabaseUtils.longForQuery(db, query, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    public byte[] getPathByQuestionId(int questionId)
    {
    	byte[] result = null;
    	// result stays null when no row matches or the query throws.
    	String query = "SELECT "+ KEY_PATH +" FROM " + DATABASE_TABLE + " WHERE " + KEY_QUESTIONID + " = " + questionId;

    	try {
    		Cursor cursor = db.rawQuery(query, null);
    		if (cursor.moveToFirst()) {
    			result = cursor.getBlob(cursor.getColumnIndex(KEY_PATH));
			} 
    		cursor.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    public Integer getStarsSumForPack(int pack)
    { 
    	int result = 0;
    		// Zero-star rows are summed too, so stars of 3, 0 and 2 in a pack give 5.
    		String query = "SELECT SUM(" + KEY_STARS + ") FROM " + DATABASE_TABLE +
		    		" WHERE " + KEY_PACK + " = " + pack;
    		
    	try {
    		result = (int) DatabaseUtils.longForQuery(db, query, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    public Integer getCoinsSumForPack(int pack)
    { 
    	int result = 0;
    		// Unlike the star sum, coins count only for rows with stars above zero.
    		String query = "SELECT SUM(" + KEY_COINS + ") FROM " + DATABASE_TABLE +
		    		" WHERE " + KEY_PACK + " = " + pack + " AND " + KEY_STARS + " > 0";

    		try {
        		result = (int) DatabaseUtils.longForQuery(db, query, null);   
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	return result;
    }
    
    public Integer getNumOpenedLevelsForPack(int pack)
    {
		// The highest level stored for the pack is taken as the number of opened levels, so rows
		// in levels 1 and 3 give 3; if the query throws, this starting value of 1 remains.
		int result = 1;

		String query = "SELECT MAX("+ KEY_LEVEL +") FROM " + DATABASE_TABLE + " WHERE "+ KEY_PACK + " = " + pack;
		
    	try {
    		result = (int) DatabaseUtils.longForQuery(db, query, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
    	// A zero result is raised to 1, so the first level always counts as opened.
    	if(result == 0)
    		result = 1;
    	
    	return result;
    }
    public Cursor getAnswerByQuestionId(int questionId) 
    {
        String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " 
		    		+ KEY_QUESTIONID + " = " + questionId;
		    Cursor cursor = db.rawQuery(query, null);	 	    
        return cursor;
    }
    
    public Boolean resetPackInfo(int pack){
    	
    	Boolean result = false;
        String deleteSQL = "DELETE FROM " + DATABASE_TABLE 
        		+ " WHERE " + KEY_PACK  + " = " + pack ;

        try{
        	// Removes every row for the pack, so its counts and sums start again from empty; false
        	// is returned only when execSQL throws.
        	db.execSQL(deleteSQL);
        	result = true;
        	} catch (Exception ex){
        		result = false;
        		ex.printStackTrace();
        	}
        return result;
    }
}
