/*
 * Keeps one shared SQLite handle for the app's local store and wraps reads and writes on two
 * tables: user, which holds login rows, and userConfig, which holds one settings row keyed by juhe
 * = "ConfigOwner". Callers get the single object from getInstance, then call initializeInstance
 * with a Context before openPool, because openPool reads the helper that initializeInstance sets.
 * Every query method then uses the static db set by openPool. The u* and find* methods only touch
 * rows whose juhe is "ConfigOwner", so insertAll has to create that row first; without it, updates
 * change nothing and lookups return null.
 */
package com.galteria.DbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataPool {

	/**
	 * Static, so the helper set by initializeInstance is shared by every caller; it stays null
	 * until initializeInstance runs.
	 */
	private static MyDbHelper helper = null;
	/**
	 * Set by openPool and used by every query; it is null before openPool, and after closePool it
	 * still refers to the closed database.
	 */
	private static SQLiteDatabase db;
	/**
	 * volatile so a thread that sees a non-null instance outside the lock also sees it fully
	 * constructed.
	 */
	private static volatile DataPool instance = null;

	//双重锁的单例，只有在第一次创建的时候才加锁，这样做的好处不用每次get的时候都要加锁
    public static DataPool getInstance() {
		if (instance == null) {
			synchronized (DataPool.class) {//锁住整个DataPool类
				// Checked again inside the lock because another thread may have created the
				// instance while this one was waiting for it.
				if (instance == null) {
					Log.e("第一次", "创建数据库");
					instance = new DataPool();
				}
			}
		}
		return instance;
	}

	protected DataPool() 
	{

	}

	public void initializeInstance(Context context)
	{
		// Each call replaces the helper, and openPool opens the database through whichever helper
		// was set last.
		helper = new MyDbHelper(context);
	}

	public synchronized void openPool() 
	{
		db = helper.getWritableDatabase();
	}

	public synchronized void closePool() 
	{
		db.close();
	}

	/**
	 * True when userConfig holds at least one row with any key, false when the table is empty.
	 */
	public Boolean hasConfigRow(){
		Cursor cursor = db.rawQuery("select * from userConfig", new String[]{});
		if(cursor.moveToFirst()){
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return true;
		}else {
			return false;
		}
	}

	//初始化表格
	public void insertAll() {
		// Creates the settings row: goods_id is declared not null, so it gets the text "empty",
		// and juhe gets the ConfigOwner key that every update and find method filters on. A second
		// call adds a second row with the same key.
		ContentValues values = new ContentValues();
		values.put("goods_id", "empty");
		values.put("juhe", "ConfigOwner");
		db.insert("userConfig", null, values);
	}

	//插入用户
	public long insertUser(User user) {
		ContentValues values = new ContentValues();
		values.put("mobile", user.getMobile());
		values.put("user_id", user.getUserid());
		values.put("token", user.getToken());
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert("user", null, values);
	}

	//删除所有用户
	public int clearUser() {
		// A null where clause deletes every row; the return is the number of rows removed.
		return db.delete("user",
				null, null);
	}


	//登录验证mobile
	public boolean userMobile(String mobile) {

			String sql = "select * from user where mobile=? ";
			String[] selectionArgs = new String[] {mobile};
			boolean res = false;

			Cursor cursor = db.rawQuery(sql, selectionArgs);
			// Any row with this mobile counts as a match, so duplicate rows also give true.
			if (cursor.getCount() > 0) {
				res = true;
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return res;
		}

	public void insertOrUpdate(User user) {
		// Inserts only when no row has this mobile; an existing row is left as it is, with its
		// token and user_id unchanged.
		if (!userMobile(user.getMobile())){
			insertUser(user);
		}

	}

	public User userLogin() {
		User user = null;
		Cursor cursor = db.rawQuery("select * from user", new String[]{});

		// Reads only the first row that SQLite returns, or gives null when the table is empty; the
		// token column is not copied into the User.
		if (cursor.moveToFirst()) {
			user = new User();
			user.setUserid(cursor.getString(cursor
					.getColumnIndex("user_id")));
			user.setMobile(cursor.getString(cursor
					.getColumnIndex("mobile")));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return user;
	}



	public void userPerson(String user_id,String mobile,String account) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("mobile", mobile);
		cv.put("account", account);
		// Updates only the ConfigOwner row; if that row does not exist, no row matches and nothing
		// is written.
		String whereClause = "juhe=?";
		String[] whereArgs = {"ConfigOwner"};
		db.update("userConfig", cv, whereClause, whereArgs);
	}

	//写入goods_id
	public void uGoodsId(String goods_id) {
		ContentValues cv = new ContentValues();
		cv.put("goods_id", goods_id);
		String whereClause = "juhe=?";
		String[] whereArgs = {"ConfigOwner"};
		db.update("userConfig", cv, whereClause, whereArgs);
	}
	//查找goods_id
	public String findGoodsId () {
		// Gives goods_id from the first ConfigOwner row, which is "empty" until uGoodsId changes
		// it, or null when no such row exists.
		Cursor cursor = db.rawQuery("select * from userConfig where juhe =?", new String[]{"ConfigOwner"});
		if (cursor.moveToFirst()){
			String value = cursor.getString(cursor.getColumnIndex("goods_id"));
			cursor.close();
			return value;
		}else{
			cursor.close();
			return null;
		}
	}

	//写入account
	public void uAccounr(String account) {
		ContentValues cv = new ContentValues();
		cv.put("account", account);
		String whereClause = "juhe=?";
		String[] whereArgs = {"ConfigOwner"};
		db.update("userconfig", cv, whereClause, whereArgs);
	}

	//查找account
	public String findAccount() {
		// Gives the first ConfigOwner row's account, which stays null until a write sets it, or
		// null when no such row exists.
		Cursor cursor = db.rawQuery("select * from userConfig where juhe=?", new String[]{"ConfigOwner"});
		if (cursor.moveToFirst()){
			String value = cursor.getString(cursor.getColumnIndex("account"));
			cursor.close();
			return value;
		}else{
			cursor.close();
			return null;
		}
	}

	//更新user_id
	public void uUserId(String user_id) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		String whereClause = "juhe=?";
		String[] whereArgs = {"ConfigOwner"};
		db.update("userConfig", cv, whereClause, whereArgs);
	}

	//寻找user_id
	public String findUserId () {
		// Gives the first ConfigOwner row's user_id, which stays null until written, or null when
		// no such row exists.
		Cursor cursor = db.rawQuery("select * from userConfig where juhe =?", new String[]{"ConfigOwner"});
		if (cursor.moveToFirst()){
			String value = cursor.getString(cursor.getColumnIndex("user_id"));
			cursor.close();
			return value;
		}else{
			cursor.close();
			return null;
		}
	}
}
