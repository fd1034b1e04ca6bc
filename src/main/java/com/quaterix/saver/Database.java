package com.quaterix.saver;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved pages, table main: title, tags (the folder of the page's images, which gives the row
 * its icon), file_location (the saved HTML), tab (the category, "1".."10") and thumbnail (a file
 * directly inside the page's own folder, which deleting removes with that folder).
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * The file name under which SQLiteOpenHelper creates and reopens the database.
	 */
	private static final String DATABASE_NAME = "saver.db";
	/**
	 * onUpgrade is empty, so raising this number changes no existing table.
	 */
	private static final int DATABASE_VERSION = 1;

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tab is TEXT, so categories compare as strings: "10" sorts before "2", and "10" never
		// equals "1".
		db.execSQL("CREATE TABLE main (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, tags TEXT,"
				+ " file_location TEXT, tab TEXT, thumbnail TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getCount() {
		// Counts every row of main, whatever its tab.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "main");
	}

	public void removeFav(int id) {
		// Removes the row only; the files its columns name are left as they are.
		getWritableDatabase().delete("main", "_id = ?", new String[]{String.valueOf(id)});
	}
}
