package com.ixvotro.pda;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final Context mContext;

	public DatabaseHelper(Context context) {
		// The schema version stays 1, and onUpgrade does nothing, so no migration ever runs.
		super(context, "menu.db3", null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDataBase();
	}

	/**
	 * The bundled database is copied only when no file exists under DATA_PATH, so an existing file
	 * is never overwritten.
	 */
	public void createDataBase() {
		try {
			File dir = new File(WelcomeActivity.DATA_PATH);
			if (!dir.exists())
				dir.mkdirs();
			File dbf = new File(WelcomeActivity.DATA_PATH + "menu.db3");
			if (!dbf.exists())
				copyDataBase();
		} catch (IOException e) {
			// A copy failure is raised as an Error and stops the app instead of being returned.
			throw new Error("Creat database fail");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open("menu.db3");

		// Path to the just created empty db
		String outFileName = WelcomeActivity.DATA_PATH + "menu.db3";

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
}
