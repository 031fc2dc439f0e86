/*
 * Builds databases shaped like installed versions 1, 2 and 3 directly in the file named bhuser.db,
 * then opens them through ShopDbHelper via Ui.db() so the app's upgrade runs. Each test checks the
 * upgraded schema and data against version 4, then uses the stock-count screen Pdlr and the report
 * screen Pdbiao on the upgraded data. Every version is seeded with the same two customers, and the
 * test versions differ in the customer table's name and in which columns bhuser and bhspin carry.
 */
package com.ralrivia.administrator.kgbaohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installed version 1, 2 and 3 databases, as onUpgrade shows them, opened through ShopDbHelper. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
    /**
     * Deliberately left unclosed: callers append ")" or ",xtb CHAR(1))" to get the ledger table of
     * their version.
     */
    private static final String LEDGER = "CREATE TABLE bhlshui (" + ID
            + "spname CHAR(30),lsjyfang CHAR(20),shuliang INTEGER,lslxing CHAR(10),lsbeizhu CHAR(10),lsdate CHAR(10)";

    private static void install(int version, String customers, String... sql) {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("bhuser.db");
        // The databases directory may not exist yet in a fresh Robolectric app, and opening the
        // file would fail without it.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE " + customers + " (" + ID + "jyfname CHAR(30),jyftel CHAR(12)"
                + (version == 3 ? ",xtb CHAR(1))" : ")"));
        db.execSQL("INSERT INTO " + customers + " (jyfname,jyftel) VALUES ('老王','138'),('老李','139')");
        for (String statement : sql) {
            db.execSQL(statement);
        }
        // Setting user_version is what makes the helper see an older version and run onUpgrade.
        db.setVersion(version);
        // Closing the file here lets the helper reopen it on the first Ui.db() call.
        db.close();
    }

    private static void installVersion1or2(int version, String customers) {
        // Versions 1 and 2 share this schema: bhuser has regdate but no nowdate, and bhspin has no
        // counting columns; only the customer table's name differs.
        install(version, customers,
                "CREATE TABLE bhuser (" + ID + "username CHAR(10),password CHAR(16),shouji CHAR(12),ableday CHAR(6),regdate CHAR(10))",
                "INSERT INTO bhuser (username,password,shouji,ableday,regdate) VALUES ('张三','abc','138','2','2018-05-06')",
                "CREATE TABLE bhspin (" + ID + "spname CHAR(30),sphuohao CHAR(30),sphuowei CHAR(30),spkucun INTEGER)",
                "INSERT INTO bhspin (spname,sphuohao,sphuowei,spkucun) VALUES ('螺丝','001','A1',10)",
                LEDGER + ")");
    }

    private static String one(String sql) {
        Cursor c = Ui.db().rawQuery(sql, null);
        // Reads the first column of the first row only, so callers pass queries that return one
        // value.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** What version 4 promises: customers in bhkehu, endtime and pdshu there, 8 navigation rows. */
    private static void isVersion4() {
        assertEquals(4, Ui.db().getVersion());
        // The customers must end up in bhkehu in insert order, whichever table they started in,
        // and no bhjyfang table may remain.
        assertEquals("老王,老李", one("SELECT group_concat(jyfname) FROM bhkehu"));
        assertEquals("0", one("SELECT count(*) FROM sqlite_master WHERE name = 'bhjyfang'"));
        assertEquals(null, one("SELECT endtime FROM bhuser"));
        // Version 3 had 3 navigation rows, so the upgrade must bring bhdhang to 8 rows whatever it
        // started with.
        assertEquals("8", one("SELECT count(*) FROM bhdhang"));
        assertEquals("数据备份至电脑", one("SELECT towhat FROM bhdhang WHERE _id = 8"));
    }

    private static void countStockOnPdlr(String amount) {
        Pdlr pdlr = Ui.open(Pdlr.class);
        // Queries the goods, opens the first row's edit dialog, enters the counted amount and
        // confirms; the toast shows the entry was saved.
        Ui.press(Ui.control(pdlr, "查询"));
        Ui.click((ListView) pdlr.findViewById(R.id.list_pdhp), 0);
        Ui.fill(R.id.pdxg_lingshu, amount);
        Ui.ok();
        assertEquals("录入成功", Ui.toast());
    }

    private static String report() throws InterruptedException {
        WebView web = Ui.open(Pdbiao.class).findViewById(R.id.pdbview);
        // The report arrives through loadDataWithBaseURL, possibly from another thread, so the
        // test waits until the shadow WebView has recorded a call.
        Ui.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void fromVersion1() throws Exception {
        // Version 1 keeps its customers in bhjyfang, which the upgrade must move to bhkehu.
        installVersion1or2(1, "bhjyfang");
        isVersion4();
        // nowdate must be filled from the old regdate value.
        assertEquals("2018-05-06", one("SELECT nowdate FROM bhuser"));
        countStockOnPdlr("9");
        String html = report();
        // With stock 10 and 9 counted, the report row shows code 001, name, stock 10, counted 9
        // and difference 9 − 10 = −1.
        assertTrue(html, html.contains("<td>001</td><td>螺丝</td><td>10</td><td>9</td><td>-1</td>"));
    }

    @Test
    public void fromVersion2() throws Exception {
        installVersion1or2(2, "bhkehu");
        isVersion4();
        assertEquals("2018-05-06", one("SELECT nowdate FROM bhuser"));
        countStockOnPdlr("12");
    }

    @Test
    public void fromVersion3() throws Exception {
        install(3, "bhkehu",
                "CREATE TABLE bhuser (" + ID + "username CHAR(10),password CHAR(16),shouji CHAR(12),nowdate CHAR(12),"
                        + "ableday CHAR(6),bdwhere CHAR(15),bdqx CHAR(1))",
                "INSERT INTO bhuser (username,password,shouji,nowdate,ableday) VALUES ('张三','abc','138','2019-01-02','2')",
                "CREATE TABLE bhspin (" + ID + "spname CHAR(30),sphuohao CHAR(30),sphuowei CHAR(30),spkucun INTEGER,"
                        + "pdjianshu INTEGER,spjianhan INTEGER,pdlingshu INTEGER,xtb CHAR(1))",
                "INSERT INTO bhspin (spname,sphuohao,sphuowei,spkucun,pdjianshu,spjianhan,pdlingshu,xtb)"
                        + " VALUES ('螺丝','001','A1',40,3,12,5,'1')",
                LEDGER + ",xtb CHAR(1))",
                "CREATE TABLE bhdhang (" + ID + "towhat CHAR(20))",
                "INSERT INTO bhdhang (towhat) VALUES ('出入库'),('日核'),('库存')");
        isVersion4();
        assertEquals("2019-01-02", one("SELECT nowdate FROM bhuser"));
        // 41 matches pdjianshu × spjianhan + pdlingshu from the inserted row: 3 × 12 + 5.
        assertEquals("41", one("SELECT pdshu FROM bhspin"));
        String html = report();
        // Stock 40 against the counted 41 gives the difference 41 − 40 = 1 in the report row.
        assertTrue(html, html.contains("<td>001</td><td>螺丝</td><td>40</td><td>41</td><td>1</td>"));
    }
}
