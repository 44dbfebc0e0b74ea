/*
 * Publishes one SQLite database of eight tables (sketches, folders, search suggestions, password,
 * settings, templates, tutorial flags and flash icon paths) through content URIs, each table
 * reachable as a collection URI and as a numeric item URI. A static UriMatcher turns each URI into
 * a small int code, and query, insert, update, delete, getType and the streaming methods switch on
 * that code to choose the table, projection map and id filter. The nested DatabaseHelper owns
 * schema creation, step-by-step upgrades and downgrades, and one cached InsertHelper per table
 * used by insert. Writes usually notify observers of the changed URI and then call
 * Util.backupDataBase, unless the caller opts out with a marker key or the table never notifies.
 * Item rows can also be opened as a text/plain stream, which openTypedAssetFile fills through
 * writeDataToPipe on a pipe.
 */
package com.almero.app.skypen;

import android.app.SearchManager;
import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.almero.app.skypen.common.Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Acts both as the provider and as the PipeDataWriter for its own cursors, so openTypedAssetFile
 * can pass this object to openPipeHelper and have writeDataToPipe write the row.
 */
public class SkyPenProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor> {

	/**
	 * The authority is joined into every content URI below and registered with every matcher
	 * pattern, so all URIs move together if it changes.
	 */
	public final static String AUTHORITY = "com.almero.app.skypen";
	private final static String SCHEME = "content://";
	private final static String PATH_SKETCH = "/sketch";	
	private final static String PATH_SKETCH_ID = "/sketch/";
	private final static String PATH_FOLDER = "/sketch_folder";
	private final static String PATH_FOLDER_ID = "/sketch_folder/";
	private final static String PATH_SEARCH = "/search";
	private final static String PATH_SEARCH_ID = "/search/";
	private final static String PATH_PASSWORD = "/password";
	private final static String PATH_PASSWORD_ID = "/password/";
	private final static String PATH_SETTING = "/setting";
	private final static String PATH_SETTING_ID = "/setting/";
	private final static String PATH_TEMPLATE = "/template";
	private final static String PATH_TEMPLATE_ID = "/template/";
	private final static String PATH_TUTORIAL = "/tutorial";
	private final static String PATH_TUTORIAL_ID = "/tutorial/";
	private final static String PATH_FLASHICON = "/flashicon";
	private final static String PATH_FLASHICON_ID = "/flashicon/";
	
	/**
	 * Each table name also serves as the URI path the matcher registers, so the first path segment
	 * of every URI equals the table it reaches.
	 */
	public static final String TABLE_NAME = "sketch";
	public static final String TABLE_NAME_FOLDER = "sketch_folder";
	public static final String TABLE_NAME_SEARCH = "search";
	public static final String TABLE_PASSWORD = "password";
	public static final String TABLE_SETTING = "setting";
	public static final String TABLE_TEMPLATE = "template";	
	public static final String TABLE_TUTORIAL = "tutorial";
	public static final String TABLE_FLASHICON = "flashicon";
	
	/**
	 * Primary key column shared by all eight tables and used in every item-URI WHERE clause.
	 */
	public static final String _ID = "_id";
	/**
	 * Index into Uri.getPathSegments() holding the row id: for sketch/42 the segments are
	 * ["sketch", "42"], so index 1 gives "42". Every table's item URI relies on this same index.
	 */
	public static final int SKETCH_ID_PATH_POSITION = 1;
	public static final String DATABASE_NAME = "sketch_pad.db";
	/**
	 * Current schema version; a database opened at a lower version runs the chained steps in
	 * onUpgrade until it reaches this one.
	 */
	private static final int DATABASE_VERSION = 6;
	
	//sketch table tag
	public static final String TAG_DIR_NAME = "dir";
	public static final String TAG_THUMB_PATH = "path";
	public static final String TAG_NAME = "name";
	public static final String TAG_MODI_DATE = "date";
	public static final String TAG_SAVE_LOCATION = "locate";
	public static final String TAG_FOLDER_ID = "folder_id";
	public static final String TAG_FIRSTPAGE_ID = "firstpage_id";
	public static final String TAG_PAGE_NUMBER = "page_number";
	public static final String TAG_LOCK = "lock";
	public static final String TAG_FAVORITE = "Favorite";
	public static final String TAG_FAVORITE_TAG = "Favorite_Tag";
	public static final String TAG_MEMO_TEMPLET = "templet"; 
	public static final String TAG_COVER = "cover";
	public static final String TAG_DISABLE_LIST = "disable_list";
	/**
	 * Not a table column but a marker key: insert and update remove it from the values before
	 * writing, and its presence skips the change notification and the backup for that call.
	 */
	public static final String NOT_SEND_UPDATE_NOTI = "not_send_update_noti";
	
	//sketch_folder table tag
	public static final String TAG_FOLDER_CALL = "call_folder";	

	//setting table tag
	public static final String TAG_SHAKE = "shake";
	
	//password table tag
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_PASSWORD_OFF = "password_off";

	//tutorial table tag
	public static final String TAG_TUTORIAL_EDIT = "tutorial_edit";
	public static final String TAG_TUTORIAL_MASTER = "tutorial_master";
	public static final String TAG_TUTORIAL_ONEHANDCTL = "tutorial_onehandctl";
	public static final String TAG_TUTORIAL_HANDWRITE = "tutorial_handwrite";
	public static final String TAG_TUTORIAL_OBJECT = "tutorial_object";
	public static final String TAG_TUTORIAL_MOVE = "tutorial_move";
	
	//flashicon table tag
	public static final String TAG_FLASHICON_PATH = "flash_icon_path";
	
	/**
	 * Collection URIs, one per table, matched to the odd codes below.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SKETCH);
	public static final Uri CONTENT_FOLDER_URI = Uri.parse(SCHEME + AUTHORITY + PATH_FOLDER);
	public static final Uri CONTENT_SEARCH_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SEARCH);
	public static final Uri CONTENT_PASSWORD_URI = Uri.parse(SCHEME + AUTHORITY + PATH_PASSWORD);
	public static final Uri CONTENT_SETTING_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SETTING);
	public static final Uri CONTENT_TEMPLATE_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TEMPLATE);	
	public static final Uri CONTENT_TUTORIAL_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TUTORIAL);
	public static final Uri CONTENT_FLASHICON_URI = Uri.parse(SCHEME + AUTHORITY + PATH_FLASHICON);
	
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_SKETCH_ID);
	public static final Uri CONTENT_FOLDER_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_FOLDER_ID);
	public static final Uri CONTENT_SEARCH_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_SEARCH_ID);
	public static final Uri CONTENT_PASSWORD_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_PASSWORD_ID);
	public static final Uri CONTENT_SETTING_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_SETTING_ID);
	public static final Uri CONTENT_TEMPLATE_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_TEMPLATE_ID);
	public static final Uri CONTENT_TUTORIAL_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_TUTORIAL_ID);
	public static final Uri CONTENT_FLASHICON_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_FLASHICON_ID);
	
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_SKETCH_ID + "/#");
	public static final Uri CONTENT_FOLDER_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_FOLDER_ID + "/#");
	public static final Uri CONTENT_SEARCH_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_SEARCH_ID + "/#");
	public static final Uri CONTENT_PASSWORD_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_PASSWORD_ID + "/#");
	public static final Uri CONTENT_SETTING_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_SETTING_ID + "/#");
	public static final Uri CONTENT_TEMPLATE_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_TEMPLATE_ID + "/#");
	public static final Uri CONTENT_TUTORIAL_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_TUTORIAL_ID + "/#");
	public static final Uri CONTENT_FLASHICON_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_FLASHICON_ID + "/#");
	
	/**
	 * Odd codes name a whole table and the following even code names one row of it; every switch
	 * in the class pairs them this way.
	 */
	private static final int SKETCH = 1;
	private static final int SKETCH_ID = 2;
	private static final int FOLDER = 3;
	private static final int FOLDER_ID = 4;
	private static final int SEARCH = 5;
	private static final int SEARCH_ID = 6;	
	private static final int PASSWORD = 7;
	private static final int PASSWORD_ID = 8;	
	private static final int SETTING = 9;
	private static final int SETTING_ID = 10;
	private static final int TEMPLATE = 11;
	private static final int TEMPLATE_ID = 12;	
	private static final int TUTORIAL = 13;
	private static final int TUTORIAL_ID = 14;
	private static final int FLASHICON = 15;
	private static final int FLASHICON_ID = 16;
	
	/**
	 * Column order is fixed so the sketch stream can read by position; the trailing numbers are
	 * the cursor indexes.
	 */
	private static final String[] READ_SKETCH_PROJECTION = new String[] {
		_ID, // 0
		TAG_DIR_NAME, // 1
		TAG_THUMB_PATH, // 2
		TAG_NAME, // 3
	};

	/**
	 * Position 1 in READ_SKETCH_PROJECTION, i.e. the dir column, which writeDataToPipe writes for
	 * a sketch item.
	 */
	private static final int READ_SKETCH_INDEX = 1;
	
	/**
	 * suggest_text_1 is the only data column of the search table, so this orders suggestions by
	 * their text.
	 */
	public static final String DEFAULT_SEARCH_SORT_ORDER = "suggest_text_1 ASC";
	public static final String DATE_DES_SORT_ORDER = "date DESC";
	public static final String DATE_ASC_SORT_ORDER = "date ASC";
	/**
	 * Sorts names with Android's LOCALIZED collation and breaks ties by date, newest first, in
	 * both title orders.
	 */
	public static final String TITLE_DES_SORT_ORDER = "name COLLATE LOCALIZED DESC, " + DATE_DES_SORT_ORDER;
	public static final String TITLE_ASC_SORT_ORDER = "name COLLATE LOCALIZED ASC, " + DATE_DES_SORT_ORDER;
	public static final String FAVORITE_DES_SORT_ORDER = "Favorite_Tag DESC";
	public static final String FAVORITE_ASC_SORT_ORDER = "Favorite_Tag ASC";
	
	/**
	 * Built once in the static block below; every entry point reads it and never adds to it later.
	 */
	private static final UriMatcher sUriMatcher;
	
	/**
	 * Each map lists the columns a query on that table may name; with a map set, the query builder
	 * rejects a requested column that is not a key, and a null projection selects every value in
	 * the map.
	 */
	private static HashMap<String, String> sSketchProjectionMap;
	private static HashMap<String, String> sFolderProjectionMap;
	private static HashMap<String, String> sSearchProjectionMap;
	private static HashMap<String, String> sPasswordProjectionMap;	
	private static HashMap<String, String> sSettingProjectionMap;
	private static HashMap<String, String> sTemplateProjectionMap;
	private static HashMap<String, String> sTutorialProjectionMap;
	private static HashMap<String, String> sFlashIconProjectionMap;
	
	/**
	 * Streams are offered only as text/plain; filterMimeTypes returns the subset of this one type
	 * that fits a caller's filter, or null if none does.
	 */
	static ClipDescription NOTE_STREAM_TYPES = new ClipDescription(null,
			new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });
	
	static {
		// Unregistered paths give NO_MATCH, which falls to the default branches that throw
		// IllegalArgumentException, except in insert, which throws SQLException instead.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME, SKETCH);
		// The "#" wildcard matches only a numeric segment, so sketch/abc gives NO_MATCH rather
		// than SKETCH_ID.
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", SKETCH_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_FOLDER, FOLDER);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_FOLDER + "/#", FOLDER_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_SEARCH, SEARCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_SEARCH + "/#", SEARCH_ID);		
		sUriMatcher.addURI(AUTHORITY, TABLE_PASSWORD, PASSWORD);
		sUriMatcher.addURI(AUTHORITY, TABLE_PASSWORD + "/#", PASSWORD_ID);				
		sUriMatcher.addURI(AUTHORITY, TABLE_SETTING, SETTING);
		sUriMatcher.addURI(AUTHORITY, TABLE_SETTING + "/#", SETTING_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_TEMPLATE, TEMPLATE);
		sUriMatcher.addURI(AUTHORITY, TABLE_TEMPLATE + "/#", TEMPLATE_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_TUTORIAL, TUTORIAL);
		sUriMatcher.addURI(AUTHORITY, TABLE_TUTORIAL + "/#", TUTORIAL_ID);
		sUriMatcher.addURI(AUTHORITY, TABLE_FLASHICON, FLASHICON);
		sUriMatcher.addURI(AUTHORITY, TABLE_FLASHICON + "/#", FLASHICON_ID);
		
		// Keys and values are identical here, so the map only limits which column names a query
		// may use and renames nothing.
		sSketchProjectionMap = new HashMap<String, String>();
		sSketchProjectionMap.put(_ID, _ID);
		sSketchProjectionMap.put(TAG_DIR_NAME, TAG_DIR_NAME);
		sSketchProjectionMap.put(TAG_THUMB_PATH, TAG_THUMB_PATH);
		sSketchProjectionMap.put(TAG_NAME, TAG_NAME);
		sSketchProjectionMap.put(TAG_MODI_DATE, TAG_MODI_DATE);
		sSketchProjectionMap.put(TAG_SAVE_LOCATION,TAG_SAVE_LOCATION);
		sSketchProjectionMap.put(TAG_FOLDER_ID, TAG_FOLDER_ID);
		sSketchProjectionMap.put(TAG_FIRSTPAGE_ID, TAG_FIRSTPAGE_ID);
		sSketchProjectionMap.put(TAG_PAGE_NUMBER, TAG_PAGE_NUMBER);
		sSketchProjectionMap.put(TAG_LOCK, TAG_LOCK);
		sSketchProjectionMap.put(TAG_FAVORITE, TAG_FAVORITE);
		sSketchProjectionMap.put(TAG_FAVORITE_TAG, TAG_FAVORITE_TAG);
		sSketchProjectionMap.put(TAG_MEMO_TEMPLET,TAG_MEMO_TEMPLET);
		sSketchProjectionMap.put(TAG_COVER,TAG_COVER);
		sSketchProjectionMap.put(TAG_DISABLE_LIST,TAG_DISABLE_LIST);
		
		sFolderProjectionMap = new HashMap<String, String>();
		sFolderProjectionMap.put(_ID, _ID);
		sFolderProjectionMap.put(TAG_NAME, TAG_NAME);
		sFolderProjectionMap.put(TAG_FOLDER_ID, TAG_FOLDER_ID);
		sFolderProjectionMap.put(TAG_LOCK, TAG_LOCK);
		sFolderProjectionMap.put(TAG_FOLDER_CALL, TAG_FOLDER_CALL);
		sFolderProjectionMap.put(TAG_COVER, TAG_COVER);
		sFolderProjectionMap.put(TAG_MODI_DATE, TAG_MODI_DATE);
		
		sSearchProjectionMap = new HashMap<String, String>();
		sSearchProjectionMap.put(_ID, _ID);
		// The search table stores its text under the framework's suggestion column name, so rows
		// can be handed to search UI without renaming.
		sSearchProjectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_1);

		sPasswordProjectionMap = new HashMap<String, String>();
		sPasswordProjectionMap.put(_ID, _ID);
		sPasswordProjectionMap.put(TAG_PASSWORD, TAG_PASSWORD);
		sPasswordProjectionMap.put(TAG_PASSWORD_OFF, TAG_PASSWORD_OFF);

		sSettingProjectionMap = new HashMap<String, String>();
		sSettingProjectionMap.put(_ID, _ID);
		sSettingProjectionMap.put(TAG_SHAKE, TAG_SHAKE);

		sTemplateProjectionMap = new HashMap<String, String>();
		sTemplateProjectionMap.put(_ID, _ID);
		sTemplateProjectionMap.put(TAG_DIR_NAME, TAG_DIR_NAME);
		sTemplateProjectionMap.put(TAG_THUMB_PATH, TAG_THUMB_PATH);
		sTemplateProjectionMap.put(TAG_NAME, TAG_NAME);
		sTemplateProjectionMap.put(TAG_MODI_DATE, TAG_MODI_DATE);
		sTemplateProjectionMap.put(TAG_SAVE_LOCATION,TAG_SAVE_LOCATION);
		sTemplateProjectionMap.put(TAG_FOLDER_ID, TAG_FOLDER_ID);
		sTemplateProjectionMap.put(TAG_FIRSTPAGE_ID, TAG_FIRSTPAGE_ID);
		sTemplateProjectionMap.put(TAG_PAGE_NUMBER, TAG_PAGE_NUMBER);
		sTemplateProjectionMap.put(TAG_MEMO_TEMPLET,TAG_MEMO_TEMPLET);

		sTutorialProjectionMap = new HashMap<String, String>();
		sTutorialProjectionMap.put(_ID, _ID);
		sTutorialProjectionMap.put(TAG_TUTORIAL_EDIT, TAG_TUTORIAL_EDIT);
		sTutorialProjectionMap.put(TAG_TUTORIAL_MASTER, TAG_TUTORIAL_MASTER);
		sTutorialProjectionMap.put(TAG_TUTORIAL_ONEHANDCTL, TAG_TUTORIAL_ONEHANDCTL);
		sTutorialProjectionMap.put(TAG_TUTORIAL_HANDWRITE, TAG_TUTORIAL_HANDWRITE);
		sTutorialProjectionMap.put(TAG_TUTORIAL_OBJECT, TAG_TUTORIAL_OBJECT);
		sTutorialProjectionMap.put(TAG_TUTORIAL_MOVE, TAG_TUTORIAL_MOVE);
		
		sFlashIconProjectionMap = new HashMap<String, String>();
		sFlashIconProjectionMap.put(_ID, _ID);
		sFlashIconProjectionMap.put(TAG_FLASHICON_PATH, TAG_FLASHICON_PATH);
	}
	
	/**
	 * Opens sketch_pad.db at DATABASE_VERSION and keeps one InsertHelper per table so insert can
	 * reuse a prepared statement for each table.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Each inserter is bound to the database that was open when it was made; onOpen rebuilds
		 * all eight so they always point at the current database.
		 */
		private InsertHelper mInserter;
		private InsertHelper mFolderInserter;
		private InsertHelper mSearchInserter;		
		private InsertHelper mPasswordInserter;	
		private InsertHelper mSettingInserter;
		private InsertHelper mTemplateInserter;
		private InsertHelper mTutorialInserter;
		private InsertHelper mFlashIconInserter;
		
		/**
		 * Builds the inserter on first use if onOpen has not yet run, then inserts;
		 * InsertHelper.insert returns the new row id, or -1 when the insert fails. The seven
		 * methods that follow repeat this pattern for their own tables.
		 */
		public long setInsert(ContentValues values) {
	    	if (mInserter == null) {
	            // getReadableDatabase normally returns the same writable database as
	            // getWritableDatabase, so the inserter can write through it.
	            SQLiteDatabase db = getReadableDatabase();
	            mInserter = new InsertHelper(db, TABLE_NAME);
	        }
	        return mInserter.insert(values);
	    }
		
		public long setFolderInsert(ContentValues values) {
	    	if (mFolderInserter == null) {
	            SQLiteDatabase db = getReadableDatabase();
	            mFolderInserter = new InsertHelper(db, TABLE_NAME_FOLDER);
	        }
	        return mFolderInserter.insert(values);
	    }
		
		public long setSearchInsert(ContentValues values) {
	    	if (mSearchInserter == null) {
	            SQLiteDatabase db = getReadableDatabase();
	            mSearchInserter = new InsertHelper(db, TABLE_NAME_SEARCH);
	        }
	        return mSearchInserter.insert(values);
	    }
		
		public long setPasswordInsert(ContentValues values) {
	    	if (mPasswordInserter == null) {
	            SQLiteDatabase db = getReadableDatabase();
	            mPasswordInserter = new InsertHelper(db, TABLE_PASSWORD);
	        }
	        return mPasswordInserter.insert(values);
	    }
		
		public long setSettingInsert(ContentValues values) {
	    	if (mSettingInserter == null) {
	            SQLiteDatabase db = getReadableDatabase();
	            mSettingInserter = new InsertHelper(db, TABLE_SETTING);
	        }
	        return mSettingInserter.insert(values);
	    }
		
		public long setTemplateInsert(ContentValues values) {
	    	if (mTemplateInserter == null) {
	            SQLiteDatabase db = getReadableDatabase();
	            mTemplateInserter = new InsertHelper(db, TABLE_TEMPLATE);
	        }
	        return mTemplateInserter.insert(values);
	    }
		
		public long setTutorialInsert(ContentValues values) {
	    	if (mTutorialInserter == null) {
	            SQLiteDatabase db = getReadableDatabase();
	            mTutorialInserter = new InsertHelper(db, TABLE_TUTORIAL);
	        }
	        return mTutorialInserter.insert(values);
	    }
		
		public long setFlashIconInsert(ContentValues values) {
	    	if (mFlashIconInserter == null) {
	            SQLiteDatabase db = getReadableDatabase();
	            mFlashIconInserter = new InsertHelper(db, TABLE_FLASHICON);
	        }
	        return mFlashIconInserter.insert(values);
	    }

		/**
		 * Opening is lazy: nothing touches the file until the first getReadableDatabase or
		 * getWritableDatabase call.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Runs on every open, after create or upgrade, so the cached inserters always match the
		 * live table definitions, including tables rebuilt by a migration.
		 */
		@Override
	    public void onOpen(SQLiteDatabase db) {
			mInserter = new InsertHelper(db, TABLE_NAME);
			mFolderInserter = new InsertHelper(db, TABLE_NAME_FOLDER);
			mSearchInserter = new InsertHelper(db, TABLE_NAME_SEARCH);
			mPasswordInserter = new InsertHelper(db, TABLE_PASSWORD);
			mSettingInserter = new InsertHelper(db, TABLE_SETTING);
			mTemplateInserter = new InsertHelper(db, TABLE_TEMPLATE);
			mTutorialInserter = new InsertHelper(db, TABLE_TUTORIAL);
			mFlashIconInserter = new InsertHelper(db, TABLE_FLASHICON);
		}
		
		/**
		 * Creates the full version-6 schema in one pass; a fresh install never runs onUpgrade, so
		 * any column added in a migration step must also be added here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db){
			// templet and disable_list default to 0, so rows written without them read as 0;
			// insert sets disable_list explicitly as well.
			db.execSQL("CREATE TABLE sketch (" 
					+ "_id INTEGER PRIMARY KEY,"
					+ "dir TEXT,"
					+ "path TEXT,"
					+ "name TEXT,"
					+ "date LONG,"
					+ "locate INTEGER,"
					+ "folder_id INTEGER,"
					+ "firstpage_id INTEGER,"
					+ "page_number INTEGER,"
					+ "lock BOOLEAN,"
					+ "Favorite BOOLEAN,"
					+ "Favorite_Tag BOOLEAN,"
					+ "templet INTEGER DEFAULT 0,"
					+ "cover TEXT,"
					+ "disable_list INTEGER DEFAULT 0"
					+ ");");
			
			// folder_id, lock and call_folder default to 0, so insert only has to supply
			// folder_id, lock and date.
			db.execSQL("CREATE TABLE sketch_folder ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "name TEXT,"
					+ "folder_id INTEGER DEFAULT 0,"
					+ "lock BOOLEAN DEFAULT 0,"
					+ "call_folder BOOLEAN DEFAULT 0,"
					+ "cover TEXT,"
					+ "date LONG"
					+ ");");
			
			// Built from the SearchManager constant so the column name always matches
			// DEFAULT_SEARCH_SORT_ORDER and sSearchProjectionMap.
			db.execSQL("CREATE TABLE search ("
					+ "_id INTEGER PRIMARY KEY,"
					+ SearchManager.SUGGEST_COLUMN_TEXT_1 + " TEXT"
					+ ");");
			
			db.execSQL("CREATE TABLE password ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "password TEXT,"
					+ "password_off BOOLEAN DEFAULT 0"	
					+ ");");

			// Settings hold only the shake flag, default 0.
			db.execSQL("CREATE TABLE setting ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "shake BOOLEAN DEFAULT 0"
					+ ");");

			// Template rows use the sketch row layout without the lock, favorite, cover and
			// disable_list columns.
			db.execSQL("CREATE TABLE template (" 
					+ "_id INTEGER PRIMARY KEY,"
					+ "dir TEXT,"
					+ "path TEXT,"
					+ "name TEXT,"
					+ "date LONG,"
					+ "locate INTEGER,"
					+ "folder_id INTEGER,"
					+ "firstpage_id INTEGER,"
					+ "page_number INTEGER,"
					+ "templet INTEGER DEFAULT 0"
					+ ");");

			// All six tutorial flags start at 0.
			db.execSQL("CREATE TABLE tutorial ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "tutorial_edit BOOLEAN DEFAULT 0,"
					+ "tutorial_master BOOLEAN DEFAULT 0,"
					+ "tutorial_onehandctl BOOLEAN DEFAULT 0,"
					+ "tutorial_handwrite BOOLEAN DEFAULT 0,"
					+ "tutorial_object BOOLEAN DEFAULT 0,"
					+ "tutorial_move BOOLEAN DEFAULT 0"
					+ ");");
			
			// One path column per row; the flash icon item stream writes this value.
			db.execSQL("CREATE TABLE flashicon ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "flash_icon_path TEXT"
					+ ");");
		}
		/**
		 * Steps are plain ifs, not else-ifs, and each one raises oldVersion, so a version-1
		 * database passes through every step in order up to 6. Util.backupDataBase runs after each
		 * finished step.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			try {
				// Version 1 to 2 rebuilds sketch to add templet and cover, and rebuilds
				// sketch_folder to add cover; new columns take their defaults or stay null.
				if(oldVersion == 1) {
					// The list must end with a space because "FROM" is appended directly after it:
					// "... Favorite_Tag " + "FROM" yields "Favorite_Tag FROM", while without the
					// space the SQL would read "Favorite_TagFROM".
					final String SKETCH_FIELD_LIST = "_id, "
							+ "dir, "
							+ "path, "
							+ "name, "
							+ "date, "
							+ "locate, "
							+ "folder_id, "
							+ "firstpage_id, "
							+ "page_number, "
							+ "lock, "
							+ "Favorite, "
							+ "Favorite_Tag ";
					final String FOLDER_FIELD_LIST = "_id, "
							+ "name, "
							+ "folder_id, "
							+ "lock, "
							+ "call_folder, "
							+ "date ";

					// Rename, create, copy, drop: old rows survive under sketch_Backup while the
					// new table is created with the same name, then only the listed columns are
					// copied across.
					db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_Backup;");
					db.execSQL("CREATE TABLE sketch (" 
							+ "_id INTEGER PRIMARY KEY,"
							+ "dir TEXT,"
							+ "path TEXT,"
							+ "name TEXT,"
							+ "date LONG,"
							+ "locate INTEGER,"
							+ "folder_id INTEGER,"
							+ "firstpage_id INTEGER,"
							+ "page_number INTEGER,"
							+ "lock BOOLEAN,"
							+ "Favorite BOOLEAN,"
							+ "Favorite_Tag BOOLEAN,"
							+ "templet INTEGER DEFAULT 0,"
							+ "cover TEXT"
							+ ");");
					// Produces INSERT INTO sketch (_id, dir, ..., Favorite_Tag ) SELECT _id, dir,
					// ..., Favorite_Tag FROM sketch_Backup; keeping _id preserves the ids that
					// existing item URIs point at.
					db.execSQL("INSERT INTO sketch (" + SKETCH_FIELD_LIST + ") "
							+ "SELECT " + SKETCH_FIELD_LIST
							+ "FROM " + TABLE_NAME + "_Backup;");
					db.execSQL("DROP TABLE " + TABLE_NAME + "_Backup;");
					
					db.execSQL("ALTER TABLE " + TABLE_NAME_FOLDER + " RENAME TO " + TABLE_NAME_FOLDER + "_Backup;");
					db.execSQL("CREATE TABLE sketch_folder ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "name TEXT,"
							+ "folder_id INTEGER DEFAULT 0,"
							+ "lock BOOLEAN DEFAULT 0,"
							+ "call_folder BOOLEAN DEFAULT 0,"
							+ "cover TEXT,"
							+ "date LONG"
							+ ");");
					db.execSQL("INSERT INTO sketch_folder (" + FOLDER_FIELD_LIST + ") "
							+ "SELECT " + FOLDER_FIELD_LIST
							+ "FROM " + TABLE_NAME_FOLDER + "_Backup;");
					db.execSQL("DROP TABLE " + TABLE_NAME_FOLDER + "_Backup;");
					
					// Raising the version here lets the next if block pick up the database in the
					// same call.
					oldVersion++;
					Util.backupDataBase();
				}
				
				// Version 2 to 3 only adds the setting table; existing tables are untouched.
				if(oldVersion == 2) {
					db.execSQL("CREATE TABLE setting ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "shake BOOLEAN DEFAULT 0"
							+ ");");
					
					oldVersion++;
					Util.backupDataBase();
				}
				
				// Version 3 to 4 rebuilds sketch to add disable_list (copied rows get 0 from its
				// default) and creates the template and tutorial tables.
				if(oldVersion == 3) {
					final String SKETCH_FIELD_LIST = "_id, "
							+ "dir, "
							+ "path, "
							+ "name, "
							+ "date, "
							+ "locate, "
							+ "folder_id, "
							+ "firstpage_id, "
							+ "page_number, "
							+ "lock, "
							+ "Favorite, "
							+ "Favorite_Tag, "
							+ "templet, "
							+ "cover ";

					db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_Backup;");
					db.execSQL("CREATE TABLE sketch (" 
							+ "_id INTEGER PRIMARY KEY,"
							+ "dir TEXT,"
							+ "path TEXT,"
							+ "name TEXT,"
							+ "date LONG,"
							+ "locate INTEGER,"
							+ "folder_id INTEGER,"
							+ "firstpage_id INTEGER,"
							+ "page_number INTEGER,"
							+ "lock BOOLEAN,"
							+ "Favorite BOOLEAN,"
							+ "Favorite_Tag BOOLEAN,"
							+ "templet INTEGER DEFAULT 0,"
							+ "cover TEXT,"
							+ "disable_list INTEGER DEFAULT 0"
							+ ");");
					db.execSQL("INSERT INTO sketch (" + SKETCH_FIELD_LIST + ") "
							+ "SELECT " + SKETCH_FIELD_LIST
							+ "FROM " + TABLE_NAME + "_Backup;");
					db.execSQL("DROP TABLE " + TABLE_NAME + "_Backup;");

					db.execSQL("CREATE TABLE template (" 
							+ "_id INTEGER PRIMARY KEY,"
							+ "dir TEXT,"
							+ "path TEXT,"
							+ "name TEXT,"
							+ "date LONG,"
							+ "locate INTEGER,"
							+ "folder_id INTEGER,"
							+ "firstpage_id INTEGER,"
							+ "page_number INTEGER,"
							+ "templet INTEGER DEFAULT 0"
							+ ");");

					// This tutorial table lacks tutorial_onehandctl; the version-5 step below
					// replaces it with the current layout.
					db.execSQL("CREATE TABLE tutorial ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "tutorial_edit BOOLEAN DEFAULT 0,"
							+ "tutorial_master BOOLEAN DEFAULT 0,"
							+ "tutorial_handwrite BOOLEAN DEFAULT 0,"
							+ "tutorial_object BOOLEAN DEFAULT 0,"
							+ "tutorial_move BOOLEAN DEFAULT 0"
							+ ");");

					oldVersion++;
					Util.backupDataBase();
				}
				
				// Version 4 to 5 only adds the flashicon table.
				if(oldVersion == 4) {
					db.execSQL("CREATE TABLE flashicon (" 
							+ "_id INTEGER PRIMARY KEY,"
							+ "flash_icon_path TEXT"
							+ ");");

					oldVersion++;
					Util.backupDataBase();
				}
				
				// Version 5 to 6 drops and recreates tutorial with tutorial_onehandctl; its rows
				// are not copied, so every tutorial flag starts again at 0. This is the last step,
				// so the version is not raised.
				if(oldVersion == 5) {
					db.execSQL("DROP TABLE tutorial;");
					db.execSQL("CREATE TABLE tutorial ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "tutorial_edit BOOLEAN DEFAULT 0,"
							+ "tutorial_master BOOLEAN DEFAULT 0,"
							+ "tutorial_onehandctl BOOLEAN DEFAULT 0,"
							+ "tutorial_handwrite BOOLEAN DEFAULT 0,"
							+ "tutorial_object BOOLEAN DEFAULT 0,"
							+ "tutorial_move BOOLEAN DEFAULT 0"
							+ ");");

					Util.backupDataBase();
				}
			} catch (SQLiteException e) {
				// Any SQL error in any step drops every table and recreates the current schema
				// from scratch, so all stored rows are lost, and the empty database is then backed
				// up.
				dropTables(db);
				onCreate(db);
				Util.backupDataBase();
			}
		}
		/**
		 * Steps down one version per block, from 5 toward newVersion; each block runs only while
		 * the current version is still above the target, and oldVersion-- feeds the next block.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				if(oldVersion == 5 && oldVersion > newVersion) {
					// Version 5 to 4 removes only the flashicon table.
					db.execSQL("DROP TABLE flashicon");
					oldVersion--;
					Util.backupDataBase();
				}
				
				// Version 4 to 3 rebuilds sketch without cover and disable_list through the same
				// rename, create, copy and drop pattern, and drops the template and tutorial
				// tables together with their rows.
				if(oldVersion == 4 && oldVersion > newVersion) {
					final String SKETCH_FIELD_LIST = "_id, "
							+ "dir, "
							+ "path, "
							+ "name, "
							+ "date, "
							+ "locate, "
							+ "folder_id, "
							+ "firstpage_id, "
							+ "page_number, "
							+ "lock, "
							+ "Favorite, "
							+ "Favorite_Tag, "
							+ "templet, "
							+ "cover, "
							+ "disable_list ";

					db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_Backup;");
					db.execSQL("CREATE TABLE sketch (" 
							+ "_id INTEGER PRIMARY KEY,"
							+ "dir TEXT,"
							+ "path TEXT,"
							+ "name TEXT,"
							+ "date LONG,"
							+ "locate INTEGER,"
							+ "folder_id INTEGER,"
							+ "firstpage_id INTEGER,"
							+ "page_number INTEGER,"
							+ "lock BOOLEAN,"
							+ "Favorite BOOLEAN,"
							+ "Favorite_Tag BOOLEAN,"
							+ "templet INTEGER"
							+ ");");
					db.execSQL("INSERT INTO sketch (" + SKETCH_FIELD_LIST + ") "
							+ "SELECT " + SKETCH_FIELD_LIST
							+ "FROM " + TABLE_NAME + "_Backup;");
					db.execSQL("DROP TABLE " + TABLE_NAME + "_Backup;");
					
					db.execSQL("DROP TABLE template");
					db.execSQL("DROP TABLE tutorial");
					
					oldVersion--;
					Util.backupDataBase();
				}
				
				if(oldVersion == 3 && oldVersion > newVersion) {
					// Version 3 to 2 removes the setting table and its shake flag.
					db.execSQL("DROP TABLE setting");
					oldVersion--;
					Util.backupDataBase();
				}
				
				// Version 2 to 1 rebuilds sketch and sketch_folder without their cover columns,
				// copying only the listed columns into the new tables.
				if(oldVersion == 2 && oldVersion > newVersion) {
					final String SKETCH_FIELD_LIST = "_id, "
							+ "dir, "
							+ "path, "
							+ "name, "
							+ "date, "
							+ "locate, "
							+ "folder_id, "
							+ "firstpage_id, "
							+ "page_number, "
							+ "lock, "
							+ "Favorite, "
							+ "Favorite_Tag, "
							+ "templet ";
					final String FOLDER_FIELD_LIST = "_id, "
							+ "name, "
							+ "folder_id, "
							+ "lock, "
							+ "call_folder, "
							+ "date ";

					db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_Backup;");
					db.execSQL("CREATE TABLE sketch (" 
							+ "_id INTEGER PRIMARY KEY,"
							+ "dir TEXT,"
							+ "path TEXT,"
							+ "name TEXT,"
							+ "date LONG,"
							+ "locate INTEGER,"
							+ "folder_id INTEGER,"
							+ "firstpage_id INTEGER,"
							+ "page_number INTEGER,"
							+ "lock BOOLEAN,"
							+ "Favorite BOOLEAN,"
							+ "Favorite_Tag BOOLEAN,"
							+ "templet INTEGER"
							+ ");");
					db.execSQL("INSERT INTO sketch (" + SKETCH_FIELD_LIST + ") "
							+ "SELECT " + SKETCH_FIELD_LIST
							+ "FROM " + TABLE_NAME + "_Backup;");
					db.execSQL("DROP TABLE " + TABLE_NAME + "_Backup;");
					
					db.execSQL("ALTER TABLE " + TABLE_NAME_FOLDER + " RENAME TO " + TABLE_NAME_FOLDER + "_Backup;");
					db.execSQL("CREATE TABLE sketch_folder ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "name TEXT,"
							+ "folder_id INTEGER DEFAULT 0,"
							+ "lock BOOLEAN DEFAULT 0,"
							+ "call_folder BOOLEAN DEFAULT 0,"
							+ "date LONG"
							+ ");");
					db.execSQL("INSERT INTO sketch_folder (" + FOLDER_FIELD_LIST + ") "
							+ "SELECT " + FOLDER_FIELD_LIST
							+ "FROM " + TABLE_NAME_FOLDER + "_Backup;");
					db.execSQL("DROP TABLE " + TABLE_NAME_FOLDER + "_Backup;");
					
					oldVersion--;
					Util.backupDataBase();
				}
			} catch (SQLiteException e) {
				// Same recovery as onUpgrade: on any SQL error every table is dropped and the
				// current schema is rebuilt empty.
				dropTables(db);
				onCreate(db);
				Util.backupDataBase();
			}
		}
		
		/**
		 * IF EXISTS lets this run on a database left half-migrated, where some tables may already
		 * be gone or were never made.
		 */
		private void dropTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS sketch;");
			db.execSQL("DROP TABLE IF EXISTS sketch_folder;");
			db.execSQL("DROP TABLE IF EXISTS search;");
			db.execSQL("DROP TABLE IF EXISTS password;");
			db.execSQL("DROP TABLE IF EXISTS setting;");
			db.execSQL("DROP TABLE IF EXISTS template;");
			db.execSQL("DROP TABLE IF EXISTS tutorial;");
			db.execSQL("DROP TABLE IF EXISTS flashicon;");
		}
	}
	
	/**
	 * Created in onCreate, so entry points called before the provider is created would find it
	 * null.
	 */
	private DatabaseHelper mOpenHelper;
	
	/**
	 * Only builds the helper; the database file is opened on the first query or write, not here.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	/**
	 * Resolves the URI to a table and projection map, adds an _id filter for item URIs and the
	 * disable_list filter for sketches, then runs the query through SQLiteQueryBuilder. Unknown
	 * URIs throw IllegalArgumentException from the second switch.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = null;
		
		int match = sUriMatcher.match(uri);
		
		// This switch picks only the table; unknown URIs pass through its default here and are
		// rejected by the next switch.
		switch(match){
		case SKETCH:
		case SKETCH_ID:
			qb.setTables(TABLE_NAME);
			break;
		case FOLDER:
		case FOLDER_ID:
			qb.setTables(TABLE_NAME_FOLDER);
			break;
		case SEARCH:
		case SEARCH_ID:
			qb.setTables(TABLE_NAME_SEARCH);
			break;
		case PASSWORD:
		case PASSWORD_ID:
			qb.setTables(TABLE_PASSWORD);
			break;
		case SETTING:
		case SETTING_ID:
			qb.setTables(TABLE_SETTING);
			break;
		case TEMPLATE:
		case TEMPLATE_ID:
			qb.setTables(TABLE_TEMPLATE);
			break;
		case TUTORIAL:
		case TUTORIAL_ID:
			qb.setTables(TABLE_TUTORIAL);
			break;
		case FLASHICON:
		case FLASHICON_ID:
			qb.setTables(TABLE_FLASHICON);
			break;
		default:
			break;
		}
		
		switch (sUriMatcher.match(uri)) {
		case SKETCH:
			qb.setProjectionMap(sSketchProjectionMap);
			// An empty sort string becomes null, so SQLite returns rows in its default order
			// instead of receiving a blank ORDER BY.
			orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;		
			// With no arguments, only rows with disable_list = 0 are returned, and any caller
			// selection is ANDed after that test: selection "lock = 1" becomes "disable_list = 0
			// AND lock = 1".
			if (null == selectionArgs) {
				selection = (null != selection) ? (TAG_DISABLE_LIST + " = 0 AND " + selection) : TAG_DISABLE_LIST + " = 0";
			} else {
				// a null first argument asks for all rows, disabled ones included
				if (null == selectionArgs[0])
					selectionArgs = null;
				else
					selection = (null != selection) ? (TAG_DISABLE_LIST + " = 0 AND " + selection) : TAG_DISABLE_LIST + " = 0";
			}
			break;
		case SKETCH_ID:
			qb.setProjectionMap(sSketchProjectionMap);
			// The builder combines this with the selection as (_id=42) AND (selection), so an item
			// URI never reaches a row with another id whatever the caller passes.
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;		
			if (null == selectionArgs) {
				selection = (null != selection) ? (TAG_DISABLE_LIST + " = 0 AND " + selection) : TAG_DISABLE_LIST + " = 0";
			} else {
				// Callers passing selectionArgs must pass at least one element, because element 0
				// is read to decide whether the disabled-row filter applies.
				if (null == selectionArgs[0])
					selectionArgs = null;
				else
					selection = (null != selection) ? (TAG_DISABLE_LIST + " = 0 AND " + selection) : TAG_DISABLE_LIST + " = 0";
			}
			break;
		// Folders have no disable filter; the caller's selection and arguments pass through
		// unchanged.
		case FOLDER:
			qb.setProjectionMap(sFolderProjectionMap);
			orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;
			break;
		case FOLDER_ID:
			qb.setProjectionMap(sFolderProjectionMap);
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;
			break;
		// Search, password, setting, tutorial and flash icon queries leave orderBy null, so any
		// sortOrder passed in is ignored for these tables.
		case SEARCH:
			qb.setProjectionMap(sSearchProjectionMap);				
			break;
		case SEARCH_ID:
			qb.setProjectionMap(sSearchProjectionMap);
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			break;
		case PASSWORD:
			qb.setProjectionMap(sPasswordProjectionMap);				
			break;
		case PASSWORD_ID:
			qb.setProjectionMap(sPasswordProjectionMap);
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			break;
		case SETTING:
			qb.setProjectionMap(sSettingProjectionMap);				
			break;
		case SETTING_ID:
			qb.setProjectionMap(sSettingProjectionMap);
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			break;
		case TEMPLATE:
			qb.setProjectionMap(sTemplateProjectionMap);
			orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;
			break;
		case TEMPLATE_ID:
			qb.setProjectionMap(sTemplateProjectionMap);
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;
			break;
		case TUTORIAL:
			qb.setProjectionMap(sTutorialProjectionMap);				
			break;
		case TUTORIAL_ID:
			qb.setProjectionMap(sTutorialProjectionMap);
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			break;
		case FLASHICON:
			qb.setProjectionMap(sFlashIconProjectionMap);				
			break;
		case FLASHICON_ID:
			qb.setProjectionMap(sFlashIconProjectionMap);
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// The returned cursor belongs to the caller, who must close it; openTypedAssetFile hands
		// its cursor on to writeDataToPipe, which closes it.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		return c;
	}
	
	/**
	 * Only item URIs can be streamed, and only as text/plain; a collection URI returns null, which
	 * makes openTypedAssetFile fall back to the base class.
	 */
	@Override
	public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
		switch (sUriMatcher.match(uri)) {
		case SKETCH:
		case FOLDER:
		case SEARCH:
		case PASSWORD:
		case SETTING:
		case TEMPLATE:
		case TUTORIAL:
		case FLASHICON:
			return null;
			
		case SKETCH_ID:
		case FOLDER_ID:
		case SEARCH_ID:
		case PASSWORD_ID:
		case SETTING_ID:
		case TEMPLATE_ID:
		case TUTORIAL_ID:
		case FLASHICON_ID:
			return NOTE_STREAM_TYPES.filterMimeTypes(mimeTypeFilter);

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	
	/**
	 * For an item URI whose type fits the filter, reads the row and returns the read end of a pipe
	 * that writeDataToPipe fills on another thread.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
			Bundle opts) throws FileNotFoundException {
		String[] mimeTypes = getStreamTypes(uri, mimeTypeFilter);

		if (mimeTypes != null) {
			// Sketch items use the fixed projection so writeDataToPipe can read column 1 by
			// position; other tables take every column in their projection map.
			String[] projection = (sUriMatcher.match(uri) == SKETCH_ID) ? READ_SKETCH_PROJECTION : null;
			// Selection arguments are null, so a sketch item goes through the disable_list = 0
			// filter: a disabled sketch yields no row and ends in FileNotFoundException below.
			Cursor c = query(uri, projection, null, null, null);
			if (c == null || !c.moveToFirst()) {
				if (c != null) {
					c.close();
				}
				// The cursor is closed here only on this failure path; on success it is passed to
				// the pipe writer, which closes it.
				throw new FileNotFoundException("Unable to query " + uri);
			}
			// The length is unknown because the text is produced while the reader consumes it; the
			// first matching type, always text/plain, is used.
			return new AssetFileDescriptor(
					openPipeHelper(uri, mimeTypes[0], opts, c, this), 0,
					AssetFileDescriptor.UNKNOWN_LENGTH);
		}

		// No stream type matched, so the base class decides, which for a collection URI means it
		// is handled by the framework default.
		return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
	}
	
	/**
	 * Writes one column of the row, a blank line, then the same column again, encoded as UTF-8;
	 * for folder 7 named "Trip" the stream reads "Trip\n\nTrip\n". The column chosen depends on
	 * the table.
	 */
	@Override
	public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType,
			Bundle opts, Cursor c) {
		
		FileOutputStream fout = new FileOutputStream(output.getFileDescriptor());
		PrintWriter pw = null;
		try {
			// Sketch reads by position because its projection is fixed; the other branches look
			// columns up by name since their projection is the whole map.
			if(sUriMatcher.match(uri) == SKETCH_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				pw.println(c.getString(READ_SKETCH_INDEX));
				pw.println("");
				pw.println(c.getString(READ_SKETCH_INDEX));
			} else if(sUriMatcher.match(uri) == FOLDER_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_NAME)));
				pw.println("");
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_NAME)));
			} else if(sUriMatcher.match(uri) == SEARCH_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				pw.println(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
				pw.println("");
				pw.println(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			} else if(sUriMatcher.match(uri) == PASSWORD_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				// The password item stream writes the stored password text.
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_PASSWORD)));
				pw.println("");
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_PASSWORD)));
			} else if(sUriMatcher.match(uri) == SETTING_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_SHAKE)));
				pw.println("");
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_SHAKE)));
			} else if(sUriMatcher.match(uri) == TEMPLATE_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_DIR_NAME)));
				pw.println("");
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_DIR_NAME)));
			} else if(sUriMatcher.match(uri) == TUTORIAL_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				// Only tutorial_edit is streamed for a tutorial item; the other five flags are not
				// written.
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_TUTORIAL_EDIT)));
				pw.println("");
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_TUTORIAL_EDIT)));
			} else if(sUriMatcher.match(uri) == FLASHICON_ID) {
				pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_FLASHICON_PATH)));
				pw.println("");
				pw.println(c.getString(c.getColumnIndexOrThrow(TAG_FLASHICON_PATH)));
			}
			
		} catch (UnsupportedEncodingException e) {
		} finally {
			// The cursor handed over by openTypedAssetFile is closed here in every case; the
			// writer is flushed before the stream closes so its buffered text reaches the pipe.
			c.close();
			if(pw != null)
				pw.flush();
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the values, fills table defaults, inserts through the helper's cached InsertHelper
	 * and returns the new item URI. Unmatched URIs and failed inserts both end in the SQLException
	 * at the bottom.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {	
		
		if(sUriMatcher.match(uri) == SKETCH) {
			ContentValues values;
			boolean update_noti = true;
			// Works on a copy so defaults and marker removal never change the caller's
			// ContentValues; null values become an empty set.
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			// Absent keys default to 0 or false, so a new sketch starts in the root folder,
			// unlocked, not a favorite, at page 0, visible in lists; false is bound as 0.
			if (values.containsKey(TAG_FOLDER_ID) == false) {
				values.put(TAG_FOLDER_ID, 0);
			}
			if (values.containsKey(TAG_FIRSTPAGE_ID) == false) {
				values.put(TAG_FIRSTPAGE_ID, 0);
			}
			if (values.containsKey(TAG_PAGE_NUMBER) == false) {
				values.put(TAG_PAGE_NUMBER, 0);
			}
			if (values.containsKey(TAG_LOCK) == false) {
				values.put(TAG_LOCK, false);
			}

			if (values.containsKey(TAG_FAVORITE_TAG) == false) {
				values.put(TAG_FAVORITE_TAG, false);
			}
			if (values.containsKey(TAG_FAVORITE) == false) {
				values.put(TAG_FAVORITE, false);
			}

			// Date is stored as milliseconds since the epoch, which the date sort orders compare.
			if (values.containsKey(TAG_MODI_DATE) == false) {
				Long now = Long.valueOf(System.currentTimeMillis());
				values.put(TAG_MODI_DATE, now);
			}
			if (values.containsKey(TAG_SAVE_LOCATION) == false) {
				values.put(TAG_SAVE_LOCATION, 0);
			}
			// Removed before the insert because it is not a column; keeping it would make the
			// insert fail.
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}

			if(values.containsKey(TAG_DISABLE_LIST) == false) {
				values.put(TAG_DISABLE_LIST, 0);
			}
			// Returns -1 on failure, which fails the test below and falls through to the
			// SQLException.
			long rowId = mOpenHelper.setInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
				if(update_noti == true) {
					getContext().getContentResolver().notifyChange(noteUri, null);
					Util.backupDataBase();
				}
				return noteUri;
			}
		} else if(sUriMatcher.match(uri) == FOLDER) {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			// Folders get folder_id 0, unlocked and the current time when not given; call_folder
			// and cover come from the schema defaults.
			if (values.containsKey(TAG_FOLDER_ID) == false) {
				values.put(TAG_FOLDER_ID, 0);
			}
			if (values.containsKey(TAG_LOCK) == false) {
				values.put(TAG_LOCK, false);
			}
			if (values.containsKey(TAG_MODI_DATE) == false) {
				Long now = Long.valueOf(System.currentTimeMillis());
				values.put(TAG_MODI_DATE, now);
			}
			long rowId = mOpenHelper.setFolderInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_FOLDER_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				Util.backupDataBase();
				return noteUri;
			}
		} else if(sUriMatcher.match(uri) == SEARCH) {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			long rowId = mOpenHelper.setSearchInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_SEARCH_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				Util.backupDataBase();
				return noteUri;
			}
		} else if(sUriMatcher.match(uri) == PASSWORD) {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			// Password inserts back up the database but never notify observers.
			long rowId = mOpenHelper.setPasswordInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_PASSWORD_ID_URI_BASE, rowId);
				Util.backupDataBase();
				return noteUri;
			}
		} else if(sUriMatcher.match(uri) == SETTING) {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			long rowId = mOpenHelper.setSettingInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_SETTING_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				Util.backupDataBase();
				return noteUri;
			}
		} else if(sUriMatcher.match(uri) == TEMPLATE) {
			ContentValues values;
			boolean update_noti = true;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			// Templates get the same folder, page, date and location defaults as sketches, and
			// honour the same marker key.
			if (values.containsKey(TAG_FOLDER_ID) == false) {
				values.put(TAG_FOLDER_ID, 0);
			}
			if (values.containsKey(TAG_FIRSTPAGE_ID) == false) {
				values.put(TAG_FIRSTPAGE_ID, 0);
			}
			if (values.containsKey(TAG_PAGE_NUMBER) == false) {
				values.put(TAG_PAGE_NUMBER, 0);
			}
			if (values.containsKey(TAG_MODI_DATE) == false) {
				Long now = Long.valueOf(System.currentTimeMillis());
				values.put(TAG_MODI_DATE, now);
			}
			if (values.containsKey(TAG_SAVE_LOCATION) == false) {
				values.put(TAG_SAVE_LOCATION, 0);
			}
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}

			long rowId = mOpenHelper.setTemplateInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_TEMPLATE_ID_URI_BASE, rowId);
				if(update_noti == true) {
					getContext().getContentResolver().notifyChange(noteUri, null);
					Util.backupDataBase();
				}
				return noteUri;
			}
		} else if(sUriMatcher.match(uri) == TUTORIAL) {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			
			long rowId = mOpenHelper.setTutorialInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_TUTORIAL_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				Util.backupDataBase();
				return noteUri;
			}
		} else if(sUriMatcher.match(uri) == FLASHICON) {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			
			long rowId = mOpenHelper.setFlashIconInsert(values);
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(CONTENT_FLASHICON_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				Util.backupDataBase();
				return noteUri;
			}
		}
		// Reached both for URIs insert does not handle, such as item URIs, and for inserts whose
		// row id was not positive.
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Deletes rows of the matched table, ANDed with the item id for item URIs, and returns the
	 * count. Only sketch, folder, template, tutorial and flash icon URIs are handled; search,
	 * password and setting URIs throw IllegalArgumentException.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		String finalWhere;
		boolean update_noti = true;
		
		// any whereArgs only mark a silent delete; they are not bound
		if(null != whereArgs) {
			update_noti = false;
			whereArgs = null;
		}
		switch (sUriMatcher.match(uri)) {
		case SKETCH:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case SKETCH_ID:
			// The caller's where is appended without parentheses: where "a = 1 OR b = 2" gives
			// "_id = 42 AND a = 1 OR b = 2", which SQL groups as (_id = 42 AND a = 1) OR b = 2.
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case FOLDER:
			count = db.delete(TABLE_NAME_FOLDER, where, whereArgs);
			break;
		case FOLDER_ID:
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.delete(TABLE_NAME_FOLDER, finalWhere, whereArgs);
			break;
		case TEMPLATE:
			count = db.delete(TABLE_TEMPLATE, where, whereArgs);
			break;
		case TEMPLATE_ID:
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.delete(TABLE_TEMPLATE, finalWhere, whereArgs);
			break;
		case TUTORIAL:
			count = db.delete(TABLE_TUTORIAL, where, whereArgs);
			break;
		case TUTORIAL_ID:
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.delete(TABLE_TUTORIAL, finalWhere, whereArgs);
			break;
		case FLASHICON:
			count = db.delete(TABLE_FLASHICON, where, whereArgs);
			break;
		case FLASHICON_ID:
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.delete(TABLE_FLASHICON, finalWhere, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies the URI exactly as passed in and backs up, unless whereArgs marked the delete
		// as silent.
		if(update_noti == true) {
			getContext().getContentResolver().notifyChange(uri, null);
			Util.backupDataBase();
		}
		return count;
	}
	
	/**
	 * Updates the matched table and returns the row count; sketch, folder and template honour the
	 * marker key, password, tutorial and flash icon never notify, and setting always does. Search
	 * URIs are not handled and throw IllegalArgumentException.
	 */
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		String finalWhere;
		boolean update_noti = true;

		switch (sUriMatcher.match(uri)) {
		case SKETCH:
			// values must be non-null for these cases, since containsKey is called on it, and the
			// marker is removed from the caller's own object, not from a copy.
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		case SKETCH_ID:
			// Same id-plus-where string as in delete, with the caller's clause appended without
			// parentheses.
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case FOLDER:
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}
			count = db.update(TABLE_NAME_FOLDER, values, where, whereArgs);
			break;
		case FOLDER_ID:
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}
			count = db.update(TABLE_NAME_FOLDER, values, finalWhere, whereArgs);
			break;
		case PASSWORD:
			// Password changes are backed up here but never notified.
			update_noti = false;
			count = db.update(TABLE_PASSWORD, values, where, whereArgs);
			Util.backupDataBase();
			break;
		case PASSWORD_ID:
			update_noti = false;
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.update(TABLE_PASSWORD, values, finalWhere, whereArgs);
			Util.backupDataBase();
			break;
		case SETTING:
			// Setting updates always notify, so the backup runs twice: once here and again in the
			// notify block below.
			update_noti = true;
			count = db.update(TABLE_SETTING, values, where, whereArgs);
			Util.backupDataBase();
			break;
		case SETTING_ID:
			update_noti = true;
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.update(TABLE_SETTING, values, finalWhere, whereArgs);
			Util.backupDataBase();
			break;
		case TEMPLATE:
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}
			count = db.update(TABLE_TEMPLATE, values, where, whereArgs);
			break;
		case TEMPLATE_ID:
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			if(values.containsKey(NOT_SEND_UPDATE_NOTI) == true) {
				values.remove(NOT_SEND_UPDATE_NOTI);
				update_noti = false;
			}
			count = db.update(TABLE_TEMPLATE, values, finalWhere, whereArgs);
			break;
		case TUTORIAL:
			// Tutorial and flash icon updates behave like password ones: backed up in the case,
			// never notified.
			update_noti = false;
			count = db.update(TABLE_TUTORIAL, values, where, whereArgs);
			Util.backupDataBase();
			break;
		case TUTORIAL_ID:
			update_noti = false;
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.update(TABLE_TUTORIAL, values, finalWhere, whereArgs);
			Util.backupDataBase();
			break;
		case FLASHICON:
			update_noti = false;
			count = db.update(TABLE_FLASHICON, values, where, whereArgs);
			Util.backupDataBase();
			break;
		case FLASHICON_ID:
			update_noti = false;
			finalWhere = _ID + " = " + uri.getPathSegments().get(SKETCH_ID_PATH_POSITION);
			if (where != null) {
				finalWhere += " AND " + where;
			}
			count = db.update(TABLE_FLASHICON, values, finalWhere, whereArgs);
			Util.backupDataBase();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Runs for sketch, folder and template updates without the marker, and for every setting
		// update.
		if(update_noti == true) {
			getContext().getContentResolver().notifyChange(uri, null);
			Util.backupDataBase();
		}
		return count;
	}
	
	/**
	 * Package-private access to the helper for tests in the same package; it is null until
	 * onCreate has run.
	 */
	DatabaseHelper getOpenHelperForTest() {
		return mOpenHelper;
	}
	
	/**
	 * Returns a dir type for the eight collection URIs and an item type for the eight item URIs,
	 * both with the authority as subtype; unmatched URIs throw.
	 */
	@Override
	public String getType(Uri uri) {
		int match = sUriMatcher.match(uri);
		
		switch (match) {
		case SKETCH:
		case FOLDER:
		case SEARCH:			
		case PASSWORD:		
		case SETTING:
		case TEMPLATE:
		case TUTORIAL:
		case FLASHICON:
			return "vnd.android.cursor.dir/com.almero.app.skypen";
		case SKETCH_ID:
		case FOLDER_ID:
		case SEARCH_ID:			
		case PASSWORD_ID:			
		case SETTING_ID:
		case TEMPLATE_ID:
		case TUTORIAL_ID:
		case FLASHICON_ID:
			return "vnd.android.cursor.item/com.almero.app.skypen";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}
}
