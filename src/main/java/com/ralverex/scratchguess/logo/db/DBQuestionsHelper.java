package com.ralverex.scratchguess.logo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves the prebuilt scratch_logo.db copied from assets. onCreate and onUpgrade do nothing
 * because createDataBase replaces the whole file instead.
 */
public class DBQuestionsHelper extends SQLiteOpenHelper{

	private static String DB_PATH = "/data/data/com.ralverex.scratchguess.logo/databases/";
	 
    private static String DB_NAME = "scratch_logo.db";
    private SQLiteDatabase myDataBase; 
    private final Context myContext;
    
    private static String TABLE_ITEMS = "items";

	public static String KEY_ID = "_id";
	public static String KEY_PACK = "pack";
	public static String KEY_LEVEL = "level";
	public static String KEY_IMAGE = "image";
	public static String KEY_CORRECT_ANSWER1 = "answer_name";
	public static String KEY_CORRECT_ANSWER2 = "souce";
	public static String KEY_HINT1 = "hint1";
	public static String KEY_HINT2 = "hint2";
	public static String KEY_HINT3 = "hint3";
	
	private static Integer DB_VERSION = 11;
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DBQuestionsHelper(Context context) {
    	super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        // The helper's own database folder, the same one getReadableDatabase creates the file in.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
    	// The file is copied when it is missing or its stored version differs from DB_VERSION. For
    	// example, a file at version 10 is overwritten and then stamped 11.
    	boolean dbExist = checkDataBase();
    	String DB_FULL_PATH = DB_PATH + DB_NAME;
    	SQLiteDatabase db_current = null;
    	int version_current = 0;
    	
    	if(dbExist){//if db exists, read its version
 
    	db_current = SQLiteDatabase.openDatabase(DB_FULL_PATH, null,SQLiteDatabase.OPEN_READWRITE);
		
		if(db_current != null)
		{		
		version_current = db_current.getVersion();
		db_current.close();
		
		}		
    	}
    	if (!dbExist || (DB_VERSION != version_current))
    	{
            // Lets the helper create the database file and folder first, then closes it so the
            // copy can overwrite the file.
            this.getReadableDatabase().close();
            try {
    			copyDataBase();
    			} 
            catch (IOException e) 
    			{
            	// Turns the IOException into an unchecked Error, so callers are not expected to
            	// catch it.
            	throw new Error("Error copying database");
    			}
    		db_current = SQLiteDatabase.openDatabase(DB_FULL_PATH, null,SQLiteDatabase.OPEN_READWRITE);
    		// The asset file carries its own version, so the copy is stamped with DB_VERSION.
    		// Otherwise every start would copy it again.
    		db_current.setVersion(DB_VERSION);
    	}
    db_current.close();
    }
   
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(){
    	return new File(DB_PATH + DB_NAME).exists();
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop.
    	try {
    	while ((length = myInput.read(buffer))>0){
    	myOutput.write(buffer, 0, length);
    	}
    	myOutput.flush();
    	} finally {
    	//Close the streams, also when a read or write fails
    	myOutput.close();
    	myInput.close();
    	}
    }

    @Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
    
    /**
     * Opens the file read-only. The query methods use myDataBase, so this must run before them.
     */
    public void openDataBase() throws SQLException{
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }
    
    /**
     * Closes both the read-only handle and any handle the helper opened itself.
     */
    @Override
	public synchronized void close() {
    if(myDataBase != null)
    	    myDataBase.close();
    	    super.close();
	}
    
    public Cursor getAllQuestionsForPackAndLevel(int pack, int level){
    	String query = "SELECT * FROM " + TABLE_ITEMS + " WHERE " 
	    		+ KEY_PACK + " = " + pack + " AND + " + KEY_LEVEL + " = " + level;
	    Cursor cursor = myDataBase.rawQuery(query, null);	 	    
	    return cursor;
	}
    
    /**
     * Counts distinct level values in the pack. A failed query gives 0.
     */
    public int getNumLevelsForPack(int pack){
    	int result = 0;
		String query = "SELECT COUNT(DISTINCT "+KEY_LEVEL+") FROM " + TABLE_ITEMS + " WHERE "
	    		+ KEY_PACK + " = " + pack;
    	try {
    		result = (int) DatabaseUtils.longForQuery(myDataBase, query, null);    
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;    
    } 
    
    public int getNumItemsInPack(int pack){
    	int result = 0;
		String query = "SELECT COUNT(*) FROM " + TABLE_ITEMS + " WHERE "
    		+ KEY_PACK + " = " + pack;
		try {
			result = (int) DatabaseUtils.longForQuery(myDataBase, query, null);    
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * Gives 0 when the level has no items or the query fails.
     */
    public int getNumItemsInLevel(int pack, int level){
    	int result = 0;
    		String query = "SELECT COUNT(*) FROM " + TABLE_ITEMS + " WHERE "
		    		+ KEY_LEVEL + " = " + level + " AND "
		    		+ KEY_PACK + " = " + pack;
    	try {
    		result = (int) DatabaseUtils.longForQuery(myDataBase, query, null);    
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
}
