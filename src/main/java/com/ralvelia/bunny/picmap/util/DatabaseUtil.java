/*
 * Keeps two SQLite tables: COUNTRY maps a "lat,lng" text key to a country string, and FOLDER holds
 * the folder paths. Each public method gets the database from the nested helper, runs its
 * statement, closes it, and reports failure through its return value (false, null or an empty
 * list) instead of throwing. The helper creates both tables on first open and seeds FOLDER with
 * camera and screenshot folders; a version change drops and rebuilds both tables.
 */
package com.ralvelia.bunny.picmap.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {

	private final int DB_VERSION = 1;
	private final String DB_NAME = "PICMAPDB";

	private final String TABLE_COUNTRY  = "COUNTRY";
	private final String TABLE_FOLDER  = "FOLDER";

	private final String COLUMN_LATLNG  = "LATLNG";
	private final String COLUMN_COUNTRY = "COUNTRY";
	private final String COLUMN_PATH    = "PATH";

	/**
	 * Coordinates are keyed by their convertToStr text, so a lookup matches only when both floats
	 * print identically.
	 */
	private final String CREATE_TABLE_COUNTRY = "CREATE TABLE IF NOT EXISTS COUNTRY("
			+ "LATLNG TEXT NOT NULL PRIMARY KEY,"
			+ "COUNTRY TEXT NOT NULL)";

	private final String CREATE_TABLE_FOLDER = "CREATE TABLE IF NOT EXISTS FOLDER("
			+ "PATH TEXT NOT NULL PRIMARY KEY)";

	private MySQLiteOpenHelper helper;
	private SQLiteDatabase db;
	Context context;

	public DatabaseUtil(Context context){
		this.context = context;
		helper = new MySQLiteOpenHelper(context);
	}


	/**
	 * A LATLNG already present breaks the primary key, so insert returns -1 and this yields false;
	 * updateCountryDB covers existing keys.
	 */
	public boolean insertCountryDB(float[] latlng, String country){

		boolean result = false;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_LATLNG, convertToStr(latlng));
			values.put(COLUMN_COUNTRY, country);
			// insert returns -1 instead of throwing when the row can't be added.
			long row = db.insert(TABLE_COUNTRY, null, values);
			db.close();
			result = row != -1;
		}catch(Exception e){
			// 오류
		}
		return result;
	}

	/**
	 * Returns null both when no row matches and on any error; updateCountryDB treats null as
	 * absent.
	 */
	public String selectCountryDB(float[] latlng){
		String country = null;
		try{
			db = helper.getReadableDatabase();
			String sql = "SELECT " + COLUMN_COUNTRY+ " FROM "+ TABLE_COUNTRY +" where "+ COLUMN_LATLNG +" = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{convertToStr(latlng)});
			if(cursor.moveToFirst()){
				country = cursor.getString(0);
			}
			cursor.close();
			db.close();
		}catch(Exception e){
			// 오류
		}
		return country;
	}


	/**
	 * Uses Float's string form, e.g. {37.5f, 127.0f} gives "37.5,127.0".
	 */
	private String convertToStr(float[] latlng){
		return "" + latlng[0] + "," + latlng[1];
	}
	
	/**
	 * Acts as an upsert: insert when the select finds nothing, otherwise UPDATE; result starts
	 * true and becomes false only if the insert fails or the update throws.
	 */
	public boolean updateCountryDB(float[] latlng, String country){
		boolean result = true;
		if(selectCountryDB(latlng) == null){
			result = insertCountryDB(latlng, country);
		}else {
			try {
				db = helper.getWritableDatabase();
				db.execSQL("UPDATE "+TABLE_COUNTRY+" SET " + COLUMN_COUNTRY+ " = ? WHERE " + COLUMN_LATLNG + " = ?",
						new Object[]{country, convertToStr(latlng)});
				db.close();
			} catch (Exception e) {
				result = false;
				// 오류
			}
		}
		return result;
	}

	/**
	 * Returns true even when no row matched; false only if an exception is thrown.
	 */
	public boolean deleteCountryDB(float[] latlng){
		boolean result = false;
		try{
			db = helper.getWritableDatabase();
			db.execSQL("DELETE FROM "+TABLE_COUNTRY+" WHERE " + COLUMN_LATLNG + " = ?", new Object[]{convertToStr(latlng)});
			db.close();
			result = true;
		}catch(Exception e){
			// 오류
		}
		return result;
	}

	/**
	 * Returns false without writing when the path is already stored, or when isExistFolder fails,
	 * since it reports failure as existing.
	 */
	public boolean insertFolderDB(String path){
		boolean result = false;
		if(!isExistFolder(path)) {
			try {
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(COLUMN_PATH, path);
				long row = db.insert(TABLE_FOLDER, null, values);
				db.close();

				result = row != -1;
			} catch (Exception e) {
				// 오류
			}
		}
		return result;
	}

	public boolean isExistFolder(String path){
		boolean result = false;
		try{
			db = helper.getReadableDatabase();
			String sql = "SELECT " + COLUMN_PATH+ " FROM "+ TABLE_FOLDER +" where "+ COLUMN_PATH +" = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{path});
			result = (cursor.getCount() != 0);
			cursor.close();
			db.close();
		}catch(Exception e){
			// Counting an error as existing makes insertFolderDB skip the insert.
			result = true;
			// 오류
		}
		return result;
	}

	public boolean deleteFolderDB(String path){
		boolean result = false;
		try{
			db = helper.getWritableDatabase();
			db.execSQL("DELETE FROM " + TABLE_FOLDER + " WHERE " + COLUMN_PATH  + " = ?", new Object[]{path});
			db.close();
			result = true;
		}catch(Exception e){
			// 오류
		}
		return result;
	}

	/**
	 * Stored paths whose folder no longer exists are deleted from the table as they are met and
	 * left out of the result.
	 */
	public List<File> getListFolder(){
		List<File> folderList = new ArrayList<>();
		try{
			db = helper.getReadableDatabase();
			String sql = "SELECT " + COLUMN_PATH+ " FROM "+ TABLE_FOLDER;
			Cursor cursor = db.rawQuery(sql, null);
			// On an empty result the loop below runs zero times, so the unchecked moveToFirst is
			// harmless.
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				File folder = new File(cursor.getString(0));
				if(folder.exists()) {
					folderList.add(folder);
				}else {
					deleteFolderDB(folder.getAbsolutePath());
				}
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}catch(Exception e){
			// 오류
		}
		return folderList;
	}



	class MySQLiteOpenHelper extends SQLiteOpenHelper{

		Context context;

		public MySQLiteOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 실제 테이블이 생성되는 부분(최초 1회)
			db.execSQL(CREATE_TABLE_COUNTRY);
			db.execSQL(CREATE_TABLE_FOLDER);

			initDB(db);
		}

		/**
		 * Any version change discards all stored countries and folders, then recreates and reseeds
		 * the tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLDER);
			onCreate(db);
		}

		/**
		 * Registers DCIM children named camera or 100lgdsc (any case) and Pictures/Screenshots
		 * when they exist as directories. The filter's isDirectory tests DCIM itself, so each
		 * entry is checked again before insert. Each folder has its own try so one failure doesn't
		 * stop the rest, and insert results are ignored.
		 */
		private void initDB(SQLiteDatabase db) {
			// DCIM 하위에 폴더 등록
			String[] cameraFolder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return dir.isDirectory() && (filename.equalsIgnoreCase("camera") || filename.equalsIgnoreCase("100lgdsc"));
				}
			});
			if(cameraFolder != null) {
				for(int i=0;i<cameraFolder.length;i++) {
					try {
						File fileInDCIM = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + cameraFolder[i]);
						if (fileInDCIM.exists() && fileInDCIM.isDirectory()) {
							ContentValues values = new ContentValues();
							values.put(COLUMN_PATH, fileInDCIM.getAbsolutePath());
							db.insert(TABLE_FOLDER, null, values);
						}
					} catch (Exception e) {
					}
				}
			}

			// Pictures 하위에 폴더 등록
			try {
				File fileScreenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Screenshots");
				if (fileScreenshots.exists() && fileScreenshots.isDirectory()) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_PATH, fileScreenshots.getAbsolutePath());
					db.insert(TABLE_FOLDER, null, values);
				}
			} catch (Exception e) {
			}
		}
	}
}
