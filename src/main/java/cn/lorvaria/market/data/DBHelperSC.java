/*
 * Sets up a SQLite database file by copying a prebuilt one from the app's assets. createDataBase
 * tries to open the file at a fixed path. If that fails, it creates the directory, removes any old
 * file and copies the asset of the same name over it. onCreate and onUpgrade do nothing, so the
 * tables come only from the copy. If the helper opens the path first, the empty file it creates
 * makes the check succeed and the copy is skipped.
 */
package cn.lorvaria.market.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelperSC extends SQLiteOpenHelper {
	
	private static final int DB_VERSION = 1;
	private static String DB_PATH = "/data/data/cn.lorvaria.market/databases/";
	
	private static String DB_NAME = "shoucang.db";
	private static String ASSETS_NAME = DB_NAME;
	private SQLiteDatabase myDataBase = null;
	private final Context myContext;
	
	public DBHelperSC(Context context) {
		this(context, DB_PATH + DB_NAME);
	}
	
	public DBHelperSC(Context context, String name) {
		this(context, name, DB_VERSION);
	}
	
	public DBHelperSC(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	/**
	 * The factory argument is not forwarded; null is passed to the superclass instead.
	 */
	public DBHelperSC(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
		myContext = context;
	}
	
	private boolean checkDataBase() {
		SQLiteDatabase database;
		boolean exists;
		// Any exception while opening read-write, such as a missing file, is taken to mean the
		// database must be copied.
		try {
			String myPath = DB_PATH + DB_NAME;
			database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			if (database != null)
				database.close();
			exists = true;
			return exists;
		} catch (Exception e) {
			exists = false;
		}
		return exists;
	}
	
	private void copyDataBase() throws IOException {
		InputStream myInput = this.myContext.getAssets().open(ASSETS_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Copies in four-byte chunks. read returns -1 at the end of the stream, which ends the
		// loop.
		byte[] buffer = new byte[4];
		while (true) {
			int length = myInput.read(buffer);
			if (length <= 0) {
				myOutput.flush();
				myOutput.close();
				myInput.close();
				return;
			}
			myOutput.write(buffer, 0, length);
		}
	}
	
	@Override
	public synchronized void close() {
		if (this.myDataBase != null)
			this.myDataBase.close();
		super.close();
	}
	
	public void createDataBase() {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			try {
				File myPath = new File(DB_PATH);
				if (!myPath.exists())
					myPath.mkdirs();
				File file = new File(DB_PATH + DB_NAME);
				if (file.exists()) {
					file.delete();
				}
				SQLiteDatabase.openOrCreateDatabase(file, null);
				copyDataBase();
			} catch (IOException e) {
				// An IOException from the copy becomes an Error, so a catch of Exception will not
				// catch it.
				throw new Error("");
			}
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
}
