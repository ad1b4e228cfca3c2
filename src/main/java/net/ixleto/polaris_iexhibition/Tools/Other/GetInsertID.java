/*
 * Builds the next record ID for the card table. The ID is "C", then the current local time as
 * year, month, day, hour, minute and second, then a sequence number padded to five digits. The
 * sequence number is one more than insert_in of the last row in ascending insert_in order, or 1
 * when the table is empty. The same number is left in insertNum for the caller to read.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * 获取数据插入时的ID使用。
 */
public class GetInsertID {
    /**
     * Holds the sequence number chosen by the most recent getInsertId call, and stays 0 until the
     * first call.
     */
    public int insertNum = 0;
    /**
     * 获取当前需要插入的ID。规则为首字母C + 当前时间(年月日时分秒) + 补零至五位的序号，
     * 序号为最后一条记录的序号加1。
     *
     * @param mDb {@link SQLiteDatabase}的对象，用于执行查询操作。
     * @return 数据库下一个插入的ID字符串。
     */
    public String getInsertId(SQLiteDatabase mDb) {
        int realid;
        // Ordering by insert_in ascending makes the last row the one with the largest sequence
        // value.
        Cursor cursor = mDb.query("card", null,null,null,null,null,
                "insert_in ASC");
        try {
            if (!cursor.moveToFirst()) {
                realid = 1;
            } else {
                cursor.moveToLast();
                // 取最后一条记录insert_in列的序号并加1
                realid = cursor.getInt(cursor.getColumnIndex("insert_in")) + 1;
            }
        } finally {
            // The close sits in finally, so the cursor is released even when reading the column
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 获取日期数据并转换成字符串
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String month;
        String day;
        String hour;
        String minute;
        String second;

        // Calendar.MONTH counts from zero, so 1 is added; every time field is padded to two digits
        // so the timestamp part always has fourteen characters.
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = "" + (calendar.get(Calendar.MONTH) + 1);
        }

        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        }

        if (calendar.get(Calendar.MINUTE) < 10) {
            minute = "0" + calendar.get(Calendar.MINUTE);
        } else {
            minute = "" + calendar.get(Calendar.MINUTE);
        }

        if (calendar.get(Calendar.SECOND) < 10) {
            second = "0" + calendar.get(Calendar.SECOND);
        } else {
            second = "" + calendar.get(Calendar.SECOND);
        }

        String getID;
        // For example, realid 42 takes the "000" branch and ends the ID with 00042; from 10000 up
        // no padding is added, so 100000 yields six digits.
        if (realid < 10) {
            getID = "C" + year + month + day + hour + minute + second + "0000" + realid;
        } else if (realid < 100) {
            getID = "C" + year + month + day + hour + minute + second + "000" + realid;
        } else if (realid < 1000) {
            getID = "C" + year + month + day + hour + minute + second + "00" + realid;
        } else if (realid < 10000) {
            getID = "C" + year + month + day + hour + minute + second + "0" + realid;
        } else {
            getID = "C" + year + month + day + hour + minute + second + realid;
        }

        insertNum = realid;
        return getID;
    }
}
