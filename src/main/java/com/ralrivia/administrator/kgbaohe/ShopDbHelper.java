/*
 * Opens bhuser.db and brings its schema to version 4. onCreate builds five tables and seeds
 * bhdhang with eight menu entries. onUpgrade migrates an installed database from version 1, 2 or
 * 3. Each starting version has its own self-contained block of ALTER, CREATE and INSERT
 * statements, rather than steps that chain through later versions.
 */
package com.ralrivia.administrator.kgbaohe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ShopDbHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "bhuser.db";
	/**
	 * When this is higher than the installed version, SQLiteOpenHelper calls onUpgrade with the
	 * old number.
	 */
	private final static int DATABASE_VERSION = 4;

	ShopDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// This is the shared key definition; tables keep the _id name that cursor adapters such as
		// RiHe's require.
		String constraint = " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
		// 用户资料
		String usertb = "CREATE TABLE IF NOT EXISTS bhuser (_id" + constraint +
				",username CHAR(10),password CHAR(16),shouji CHAR(12),endtime CHAR(13),nowdate CHAR(12),"
				+ "ableday CHAR(6),bdwhere CHAR(15),bdqx CHAR(1))";
		// 货品类
		String bhspin = "CREATE TABLE IF NOT EXISTS bhspin (_id" + constraint +
				",spname CHAR(30),sphuohao CHAR(30),sphuowei CHAR(30),spkucun INTEGER,pdshu INTEGER)";
		// 流水类
		String bhlshui = "CREATE TABLE IF NOT EXISTS bhlshui (_id" + constraint +
				",spname CHAR(30),lsjyfang CHAR(20),shuliang INTEGER,lslxing CHAR(10),lsbeizhu CHAR(10),lsdate CHAR(10))";
		// 客户类
		String bhkehu = "CREATE TABLE IF NOT EXISTS bhkehu (_id" + constraint +
				",jyfname CHAR(30),jyftel CHAR(12))";
		// 功能列表
		String dhang = "CREATE TABLE IF NOT EXISTS bhdhang (_id" + constraint + ",towhat CHAR(20))";

		// Passing NULL for _id lets AUTOINCREMENT number the eight rows 1 to 8 in the listed
		// order.
		String dhang2 = "INSERT INTO bhdhang (_id, towhat) VALUES " +
				"(NULL, '出入库'), " +
				"(NULL, '日核'), " +
				"(NULL, '盘点'), " +
				"(NULL, '库存（查询、修正、库存表）'), " +
				"(NULL, '客户（查询、修改、删除、新增）'), " +
				"(NULL, '货品（查询、修改、删除、新增）'), " +
				"(NULL, '流水（查询、修改、删除、清除）'), " +
				"(NULL, '数据备份至电脑')";

		// The tables must be created before the insert, because dhang2 writes into bhdhang, which
		// only exists after the execSQL(dhang) step.
		database.execSQL(usertb);
		database.execSQL(bhspin);
		database.execSQL(bhlshui);
		database.execSQL(bhkehu);
		database.execSQL(dhang);
		database.execSQL(dhang2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// Every case ends with break, so one upgrade runs exactly one block. For example,
			// going from 1 to 4 runs only case 1, which therefore repeats the work of case 2.
			switch (oldVersion) {
				case 1: {
					String constraint = " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
					String bhkehu = "CREATE TABLE IF NOT EXISTS bhkehu (_id" + constraint + ",jyfname CHAR(30),jyftel CHAR(12))";
					database.execSQL(bhkehu);

					// 把 bhjyfang 的所有数据转移到 bhkehu
					Cursor jyfangCursor = database.rawQuery("SELECT jyfname,jyftel FROM bhjyfang", null);
					while (jyfangCursor.moveToNext()) {
						ContentValues values = new ContentValues();
						String jyfname = jyfangCursor.getString(0);
						String jyftel = jyfangCursor.getString(1);
						values.put("jyfname", jyfname);
						values.put("jyftel", jyftel);
						database.insert("bhkehu", null, values);
					}

					database.execSQL("DROP TABLE bhjyfang");
					jyfangCursor.close();

					database.execSQL("ALTER TABLE bhuser ADD bdwhere CHAR(15)");
					database.execSQL("ALTER TABLE bhuser ADD bdqx CHAR(1)");
					database.execSQL("ALTER TABLE bhuser ADD nowdate CHAR(10)");
					database.execSQL("ALTER TABLE bhuser ADD endtime CHAR(13)");

					// This fills the new nowdate column from the existing regdate value in each
					// user row.
					database.execSQL("UPDATE bhuser SET nowdate = regdate");

					// The NOT NULL DEFAULT gives every existing row the value 1 here, 4 for
					// bhlshui and 7 for bhkehu.
					database.execSQL("ALTER TABLE bhspin ADD xtb CHAR(1) NOT NULL DEFAULT 1");
					database.execSQL("ALTER TABLE bhlshui ADD xtb CHAR(1) NOT NULL DEFAULT 4");
					database.execSQL("ALTER TABLE bhkehu ADD xtb CHAR(1) NOT NULL DEFAULT 7");
					database.execSQL("ALTER TABLE bhspin ADD pdshu INTEGER");
					database.execSQL("CREATE TABLE IF NOT EXISTS bhdhang (_id" + constraint + ",towhat CHAR(20))");

					String dhang2 = "INSERT INTO bhdhang (_id, towhat) VALUES " +
							"(NULL, '出入库'), " +
							"(NULL, '日核'), " +
							"(NULL, '盘点'), " +
							"(NULL, '库存（查询、修正、库存表）'), " +
							"(NULL, '客户（查询、修改、删除、新增）'), " +
							"(NULL, '货品（查询、修改、删除、新增）'), " +
							"(NULL, '流水（查询、修改、删除、清除）'), " +
							"(NULL, '数据备份至电脑')";
					database.execSQL(dhang2);
					break;
				}
				case 2: {
					database.execSQL("ALTER TABLE bhuser ADD bdwhere CHAR(15)");
					database.execSQL("ALTER TABLE bhuser ADD bdqx CHAR(1)");
					database.execSQL("ALTER TABLE bhuser ADD nowdate CHAR(10)");
					database.execSQL("ALTER TABLE bhuser ADD endtime CHAR(13)");

					database.execSQL("UPDATE bhuser SET nowdate = regdate");

					database.execSQL("ALTER TABLE bhspin ADD xtb CHAR(1) NOT NULL DEFAULT 1");
					database.execSQL("ALTER TABLE bhlshui ADD xtb CHAR(1) NOT NULL DEFAULT 4");
					database.execSQL("ALTER TABLE bhkehu ADD xtb CHAR(1) NOT NULL DEFAULT 7");
					database.execSQL("ALTER TABLE bhspin ADD pdshu INTEGER");
					database.execSQL("CREATE TABLE IF NOT EXISTS bhdhang (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,towhat CHAR(20))");

					String dhang2 = "INSERT INTO bhdhang (_id, towhat) VALUES " +
							"(NULL, '出入库'), " +
							"(NULL, '日核'), " +
							"(NULL, '盘点'), " +
							"(NULL, '库存（查询、修正、库存表）'), " +
							"(NULL, '客户（查询、修改、删除、新增）'), " +
							"(NULL, '货品（查询、修改、删除、新增）'), " +
							"(NULL, '流水（查询、修改、删除、清除）'), " +
							"(NULL, '数据备份至电脑')";
					database.execSQL(dhang2);
					break;
				}
				case 3: {
					database.execSQL("ALTER TABLE bhuser ADD endtime CHAR(13)");

					// 给 bhspin 添加 pdshu 列
					database.execSQL("ALTER TABLE bhspin ADD pdshu INTEGER");
					// The count is derived from the old counting fields. For example, pdjianshu 3
					// and spjianhan 12 plus pdlingshu 5 gives pdshu 41.
					database.execSQL("UPDATE bhspin SET pdshu = pdjianshu*spjianhan+pdlingshu");

					// 重建 bhdhang
					database.execSQL("DROP TABLE bhdhang");
					database.execSQL("CREATE TABLE IF NOT EXISTS bhdhang (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,towhat CHAR(20))");
					String dhang2 = "INSERT INTO bhdhang (_id, towhat) VALUES " +
							"(NULL, '出入库'), " +
							"(NULL, '日核'), " +
							"(NULL, '盘点'), " +
							"(NULL, '库存（查询、修正、库存表）'), " +
							"(NULL, '客户（查询、修改、删除、新增）'), " +
							"(NULL, '货品（查询、修改、删除、新增）'), " +
							"(NULL, '流水（查询、修改、删除、清除）'), " +
							"(NULL, '数据备份至电脑')";
					database.execSQL(dhang2);
					break;
				}
				// Any other old version, including one already at 4, leaves the schema untouched.
				default:
					break;
			}
		}
	}
}
