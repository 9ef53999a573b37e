/*
 * Keeps user login records (account type, user id, token, last login time) in a local SQLite table
 * through a lazily created singleton that opens a writable database once, in its constructor.
 * insertOrUpdate first reads every stored user id through queryAllUserId, then either rewrites the
 * matching rows or inserts a new one, so repeated saves for one id keep a single row. The token
 * and type lookups return an empty string when no row matches. A schema version change drops and
 * recreates the table, so stored rows are lost.
 */
package com.jalvotia.loginsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库类
 */

public class DBHelper {
    /**
     * Raising this value makes onUpgrade run on existing installs, which deletes every stored row.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "jalvotia_userInfo.db";
    private static final String USER_TABLE_NAME = "user_table";
    /**
     * Created on the first getInstance call, using the Context from that call.
     */
    private static DBHelper instance;
    private static class DBOpenHelper extends SQLiteOpenHelper{
        public DBOpenHelper(Context context){
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // These column names must match the DBUser.User constants, because the read and write
            // methods look columns up by those constants.
            sqLiteDatabase.execSQL("create table " + USER_TABLE_NAME +" (_id integer primary key," +
                    "accountType text, userId text, userToken text, userLastLoginTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            // The table is dropped, not migrated, so all saved users and tokens are discarded
            // before the table is recreated.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    private  SQLiteDatabase db;
    private DBOpenHelper dbOpenHelper;

    private DBHelper(Context context)
    {
        dbOpenHelper = new DBOpenHelper(context);
        if(db == null)
        {
            // getWritableDatabase creates the file and runs onCreate or onUpgrade on first open,
            // so the table exists once the singleton is built.
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    public static DBHelper getInstance(Context context)
    {
        if(instance == null)
        {
            synchronized (DBHelper.class)
            {
                // Checked again inside the lock so that two threads calling at the same time
                // create only one instance.
                if(instance == null)
                {
                    // Contexts passed to later calls are ignored.
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     *
     * @param accountType 账户类型
     * @param userId 用户id
     * @param userToken 用户token
     * @param userLastLoginTime 用户上次登录时间
     * @return 插入的行ID或更新的行数，失败为-1
     */
    public long insertOrUpdate(String accountType,String userId,String userToken, String userLastLoginTime) {
        boolean flag = false;
        long result = -1 ;
        // userId must be non-null because equals is called on it; the match is an exact,
        // case-sensitive string comparison against every stored id.
        String [] queryResult = queryAllUserId();
        for(int i = 0; i < queryResult.length;i++)
        {
            if(userId.equals(queryResult[i]))
            {
                flag = true;
                break;
            }
        }
        if(flag)
        {
            // Here the result is the number of rows changed, for example 1 when one stored row has
            // this id, rather than a row id.
            result = update(accountType,userId,userToken,userLastLoginTime);
        }else{
            // When db is null nothing is written and the method returns -1.
            if(db != null)
            {
                ContentValues initialValues = new ContentValues();
                initialValues.put(DBUser.User.ACCOUNTTYPE, accountType);
                initialValues.put(DBUser.User.USERID, userId);
                initialValues.put(DBUser.User.USERTOKEN, userToken);
                initialValues.put(DBUser.User.USER_LAST_LOGINTIME, userLastLoginTime);
                // Returns the new row's id, or -1 if SQLite rejects the insert.
                result = db.insert(USER_TABLE_NAME, null, initialValues);
            }
        }
        return result;
    }

    private long update(String accountType,String userId,String userToken, String userLastLoginTime) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(DBUser.User.ACCOUNTTYPE, accountType);
        initialValues.put(DBUser.User.USERID, userId);
        initialValues.put(DBUser.User.USERTOKEN, userToken);
        initialValues.put(DBUser.User.USER_LAST_LOGINTIME, userLastLoginTime);
        // All four columns are rewritten on every row whose userId matches.
        return db.update(USER_TABLE_NAME, initialValues, DBUser.User.USERID + " = ?",
                new String[]{String.valueOf(userId)});
    }

    public String queryTokenByuserId(String userId)
    {
        String userToken = "";
        String sql = "select * from "+ USER_TABLE_NAME + " where " + DBUser.User.USERID
                + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        // If no row matches, the empty string set above is returned; if several match, only the
        // first row's token is read.
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            userToken = cursor.getString(cursor.getColumnIndex(DBUser.User.USERTOKEN));
        }
        cursor.close();
        return userToken;
    }

    public String queryTypeByuserId(String userId)
    {
        String accountType = "";
        String sql = "select * from "+ USER_TABLE_NAME + " where " + DBUser.User.USERID
                + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        // Same lookup as queryTokenByuserId, returning the empty string when the id is not stored.
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            accountType = cursor.getString(cursor.getColumnIndex(DBUser.User.ACCOUNTTYPE));
        }
        cursor.close();
        return accountType;
    }

    public long delete(String userId) {
        // Returns the number of rows removed, which is 0 when the id is not stored.
        return db.delete(USER_TABLE_NAME,DBUser.User.USERID +
                " = ?",new String[]{String.valueOf(userId)});
    }

    public String[] queryAllUserId()
    {
        // Stays empty when db is null, so callers receive a zero-length array instead of null.
        String[] resultArray = new String[0];
        int count = 0;
        if(db != null)
        {
            Cursor cursor = db.query(
                    USER_TABLE_NAME,	// The table to query
                    null,             	// The array of columns to return (pass null to get all)
                    null,              	// The columns for the WHERE clause
                    null,          		// The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               		// The sort order
            );
            count =cursor.getCount();
            // One entry per row, in cursor order, so an id stored in two rows appears twice.
            resultArray = new String[count];
            if(count > 0)
            {
                cursor.moveToFirst();
                for(int i = 0; i < count; i++)
                {
                    resultArray[i] = cursor.getString(cursor.getColumnIndex(DBUser.User.USERID));
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }

        return resultArray;
    }

}
