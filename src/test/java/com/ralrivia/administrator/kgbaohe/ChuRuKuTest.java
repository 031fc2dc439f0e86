/*
 * Drives the ChuRuKu screen end to end on Robolectric and checks both the stock in bhspin and the
 * ledger shown by LiuShui. The static helpers product, threeProducts and stock are also imported
 * by the other screen tests to seed and read bhspin.
 */
package com.ralrivia.administrator.kgbaohe;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChuRuKuTest {
    /** Adds a product row as HuoPin stores it. */
    static void product(String no, String name, int stock) {
        // Writes straight into bhspin, so stock set here exists without any ledger row.
        ContentValues cv = new ContentValues();
        cv.put("sphuohao", no);
        cv.put("spname", name);
        cv.put("sphuowei", "A1");
        cv.put("spkucun", stock);
        Ui.db().insert("bhspin", null, cv);
    }

    /** 螺丝 001 (10), 螺母 002 (7), 垫片 100 (3). */
    static void threeProducts() {
        product("001", "螺丝", 10);
        product("002", "螺母", 7);
        product("100", "垫片", 3);
    }

    static int stock(String name) {
        // Reads the first matching row, so the named product must exist.
        Cursor c = Ui.db().rawQuery("SELECT spkucun FROM bhspin WHERE spname = ?", new String[]{name});
        c.moveToFirst();
        int stock = c.getInt(0);
        c.close();
        return stock;
    }

    /**
     * type is the spinner position. The tests use 0 where they expect 入库 and 1 where they expect
     * 出库.
     */
    private static void submit(ChuRuKu screen, String name, int type, String amount, String customer) {
        Ui.type(screen, R.id.crk_huopin, name);
        ((Spinner) screen.findViewById(R.id.crk_leixing)).setSelection(type);
        Ui.type(screen, R.id.crk_shuliang, amount);
        Ui.type(screen, R.id.crk_kehu, customer);
        Ui.press(Ui.control(screen, "提交"));
    }

    @Test
    public void stockInThenOutIsListedInTheLedger() {
        product("001", "螺丝", 10);
        product("002", "螺母", 7);
        ChuRuKu screen = Ui.open(ChuRuKu.class);
        submit(screen, "螺丝", 0, "5", "老王");
        assertEquals("入库成功", Ui.toast());
        // The trailing space is trimmed by the screen, so this 出库 hits the same product: 10 + 5 −
        // 3 = 12, while the other product keeps 7.
        submit(screen, "螺丝 ", 1, "3", "");
        assertEquals("出库成功", Ui.toast());
        assertEquals(12, stock("螺丝"));
        assertEquals(7, stock("螺母"));

        LiuShui liuShui = Ui.open(LiuShui.class);
        Ui.press(Ui.control(liuShui, "查询"));
        ListView list = liuShui.findViewById(R.id.ls_list);
        // LiuShui lists the newest row first. The 出库 row is at position 0, and the 入库 row, with
        // its customer and the default date, is at 1.
        assertEquals(2, list.getCount());
        assertEquals("出库", Ui.text(Ui.row(list, 0), R.id.tvlxing));
        assertEquals("3", Ui.text(Ui.row(list, 0), R.id.tvshuliang));
        assertEquals("入库", Ui.text(Ui.row(list, 1), R.id.tvlxing));
        assertEquals("老王", Ui.text(Ui.row(list, 1), R.id.tvkehu));
        assertEquals(screen.dateString, Ui.text(Ui.row(list, 1), R.id.tvriqi));
    }

    @Test
    public void emptyOrUnknownIsRefused() {
        product("001", "螺丝", 10);
        ChuRuKu screen = Ui.open(ChuRuKu.class);
        // An empty amount with a product given reaches the amount check, a blank name is trimmed
        // to empty, and a partial name fails the exact lookup.
        submit(screen, "螺丝", 0, "", "");
        assertEquals("数量不可为空", Ui.toast());
        submit(screen, " ", 0, "5", "");
        assertEquals("货品不可为空", Ui.toast());
        submit(screen, "螺", 0, "5", "");
        assertEquals("没有货品【螺】，请先在【货品】中新增", Ui.toast());
        // None of the refused submits changed stock or wrote a ledger row.
        assertEquals(10, stock("螺丝"));
        assertEquals(0, Ui.db().rawQuery("SELECT _id FROM bhlshui", null).getCount());
    }
}
