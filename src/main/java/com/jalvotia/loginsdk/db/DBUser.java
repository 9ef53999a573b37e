/*
 * Column names that DBHelper uses for its reads and writes; they must match the names in its
 * create statement.
 */
package com.jalvotia.loginsdk.db;

import android.provider.BaseColumns;

/**
 * 数据库表字段类
 */

class DBUser {
    static final class User implements BaseColumns {

        static final String ACCOUNTTYPE = "accountType";
        static final String USERID = "userId";
        static final String USERTOKEN = "userToken";
        static final String USER_LAST_LOGINTIME = "userLastLoginTime";

    }
}
