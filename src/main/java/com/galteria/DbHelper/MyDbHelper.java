/*
 * Names the SQLite file and creates its two tables, user and userConfig, the first time the
 * database is opened at schema version 1.
 */
package com.galteria.DbHelper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDbHelper extends SQLiteOpenHelper {


    private static final String DB_NAME ="mydata.db";

    private static final int version=1;

    public MyDbHelper(Context context, String DB_NAME, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, DB_NAME, factory, version, errorHandler);
    }

    public MyDbHelper(Context context, String DB_NAME, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, version);
    }


    /**
     * DataPool uses this constructor. It fixes the file name and version, while the other two
     * constructors let a caller pass their own.
     */
    public MyDbHelper(Context context){

        super(context,DB_NAME,null,version);
        //DB_Name表示数据库的名字，null表示用默认的CursorFactory，version表示数据库的版本号
    }

    /**
     * Runs only when the database file does not exist yet, so editing these statements does not
     * change databases already created on a device.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("zhixing","zhixing");
        String user_message="create table user(account varchar(11),user_id text,token text,mobile varchar(20),password varchar(20),timestamp DATETIME DEFAULT CURRENT_TIMESTAMP) ";
        // juhe and goods_id are not null, which is why insertAll sets both when it creates the
        // settings row.
        String message="create table userConfig(goods_id varchar(20) not null ,juhe varchar(20) not null,user_id text,mobile varchar(20),account varchar(11));";

        //用户表和用户配置表
        db.execSQL(user_message);
        db.execSQL(message);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
