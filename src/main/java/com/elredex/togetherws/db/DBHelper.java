/*
 * Gets a read-only SQLite database by copying a bundled asset file into a folder on external
 * storage, then opening the copy. The no-argument constructor passes the path DB_PATH + "main" and
 * version 4 to SQLiteOpenHelper, but createDataBase never uses that helper database: it works only
 * on the separate file DB_PATH + ASSETS_NAME. Callers call createDataBase first, then close(),
 * which shuts both the copied database and the helper's own.
 */
package com.elredex.togetherws.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.elredex.togetherws.service.BaseService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 城市数据库
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * First and last numeric suffixes of the split asset parts; the inclusive range 101..103 gives
	 * three parts.
	 */
	private static final int ASSETS_SUFFIX_BEGIN = 101;
	private static final int ASSETS_SUFFIX_END = 103;
	private static final int DB_VERSION = 4;
	/**
	 * Built once when the class loads, from the external storage root plus
	 * BaseService.package_name, so every instance shares the same folder.
	 */
	private static String DB_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/"+BaseService.package_name+"/databases/"; // 数据库路径
	private static String DB_NAME = "main"; // 数据库文件名称
	private static String ASSETS_NAME = "meituan_cities.db";

	/**
	 * Holds the database opened by createDataBase, so that close() can release it; it stays null
	 * until that call succeeds.
	 */
	private SQLiteDatabase myDataBase = null;

	private final Context myContext;

	/**
	 * The factory argument is not forwarded; null goes to the superclass constructor.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// 必须通过super调用父类当中的构造函数
		super(context, name, null, version);
		this.myContext = context;
	}

	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DBHelper(Context context, String name) {
		this(context, name, DB_VERSION);
	}

	public DBHelper(Context context) {
		this(context, DB_PATH + DB_NAME);
	}

	/**
	 * Left empty because the tables come from the copied asset file, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/** 获取数据库对象 */
	public SQLiteDatabase createDataBase() throws IOException {
		// Opens the file twice on this path: once to probe it and once to keep it, because the
		// probe is closed at once.
		if (checkDataBase()) {
			// 数据库已存在
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH+ASSETS_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} else {
			// 不存在就把assets里的数据库写入手机
			try {
				File file = new File(DB_PATH);
				// The folder is created before the copy, because FileOutputStream cannot create
				// missing parent folders.
				if(!file.exists()){
					file.mkdirs();// 创建文件夹
				}
				file = new File(DB_PATH+ASSETS_NAME);
				// Reached only when the probe could not open the file, so any file present here is
				// not a readable database and is removed before the fresh copy.
				if(file.exists()){
					//先删除
					file.delete();
				}
				
				copyDataBase();
				myDataBase = SQLiteDatabase.openDatabase(DB_PATH+ASSETS_NAME, null,
						SQLiteDatabase.OPEN_READONLY);// 只读
			} catch (Exception e) {
				// Any failure in mkdirs, the copy or the open becomes an Error, so callers see it
				// as Error and not as the declared IOException.
				throw new Error("数据库创建失败");
			}
		}
		return myDataBase;
	}

	// 检查数据库是否存在
	private boolean checkDataBase() {
		String myPath = DB_PATH + ASSETS_NAME;
		SQLiteDatabase checkDB = null;
		try {
			// openDatabase throws SQLiteException when the file is missing or cannot be opened as
			// a database, and that throw is what yields false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// 如果抛出异常则为空
		}

		// The probe is closed so that only the handle opened later in createDataBase stays open.
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	/** 将assets内数据库文件复制到数据库路径 */
	private void copyDataBase() throws IOException {
		InputStream myInput = myContext.getAssets().open(ASSETS_NAME);
		String outFileName = DB_PATH + ASSETS_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the length bytes actually read, so a last partial block of, say, 300 bytes is not
			// padded to 1024.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			myOutput.close();
			myInput.close();
		}
	}
	
	/** 
	 * 将大数据库分成3份保存进来
	 */
	private void copyBigDataBase() throws IOException {
	    String outFileName = DB_PATH + ASSETS_NAME;
	    OutputStream myOutput = new FileOutputStream(outFileName);
	    // Writes the parts in suffix order into a single output stream, so the result is
	    // ASSETS_NAME.101, then .102, then .103 joined end to end.
	    for(int i=ASSETS_SUFFIX_BEGIN;i<=ASSETS_SUFFIX_END;i++){                                
	        InputStream en = myContext.getAssets().open(ASSETS_NAME+"."+i);
	        byte[] buffer=new byte[1024];
	        int length;
	        while ( ( length=en.read(buffer))>0) {
	            myOutput.write(buffer,0,length);
	        }
	        myOutput.flush();
	        en.close();
	    }
	    myOutput.close();
	 }

	@Override
	public synchronized void close() {
		if (myDataBase != null){
			myDataBase.close();
		}
		super.close();
	}
}
