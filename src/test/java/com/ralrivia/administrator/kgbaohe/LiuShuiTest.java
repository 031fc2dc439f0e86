/*
 * Those inserts skip bhspin, so stock starts at 10 and 7 and moves only when a screen edits,
 * deletes or clears rows.
 */
package com.ralrivia.administrator.kgbaohe;

import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.product;
import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.stock;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ledger LiuShui and the daily check RiHe, on ledger rows put in directly. */
@RunWith(RobolectricTestRunner.class)
public class LiuShuiTest {
    private LiuShui screen;
    private ListView list;

    /**
     * ledger writes SQL directly and so bypasses ChuRuKu's stock update.
     */
    static void ledger(String name, String type, int amount, String customer, String note, String date) {
        Ui.db().execSQL("INSERT INTO bhlshui (spname,lslxing,shuliang,lsjyfang,lsbeizhu,lsdate) VALUES (?,?,?,?,?,?)",
                new Object[]{name, type, amount, customer, note, date});
    }

    @Before
    public void threeRows() {
        product("001", "螺丝", 10);
        product("002", "螺母", 7);
        ledger("螺丝", "入库", 5, "老王", "补货", "2026-11-03");
        ledger("螺丝", "出库", 3, "老李", "", "2026-12-01");
        ledger("螺母", "入库", 2, "老王", "", "2026-12-01");
        screen = Ui.open(LiuShui.class);
        list = screen.findViewById(R.id.ls_list);
    }

    private int search(String product) {
        Ui.type(screen, R.id.huopin, product);
        Ui.press(Ui.control(screen, "查询"));
        return list.getCount();
    }

    /**
     * Opens the extra-condition dialog, where type is the spinner position and customer, note and
     * date are filled as given. The method returns the resulting row count.
     */
    private int filter(int type, String customer, String note, String date) {
        Ui.press(Ui.control(screen, "加条件"));
        ((Spinner) Ui.dialog().findViewById(R.id.leixing)).setSelection(type);
        Ui.fill(R.id.kehu, customer);
        Ui.fill(R.id.beizhu, note);
        Ui.fill(R.id.riqi, date);
        Ui.ok();
        return list.getCount();
    }

    @Test
    public void searchAndFilteredSearch() {
        // Searching 螺丝 gives its two rows, newest first, and filter type 1 then keeps its single
        // 入库 row, so filters apply on top of the product search. With an empty search, type 0
        // means any type, a date part narrows by month, a note part matches, and a combination
        // with no match shows the empty hint.
        assertEquals(2, search("螺丝"));
        assertEquals("出库", Ui.text(Ui.row(list, 0), R.id.tvlxing));
        assertEquals(1, filter(1, "", "", ""));
        assertEquals(3, search(""));
        assertEquals(2, filter(1, "老王", "", ""));
        assertEquals(1, filter(2, "", "", "2026-12"));
        assertEquals(2, filter(0, "", "", "2026-12"));
        assertEquals(1, filter(0, "", "补", ""));
        assertEquals(0, filter(2, "老王", "", ""));
        assertEquals("无符合条件的流水", Ui.text(screen.findViewById(android.R.id.content), R.id.tishi));
    }

    private void editRow(int position, String amount) {
        Ui.click(list, position);
        Ui.fill(R.id.tvshuliang, amount);
        Ui.ok();
    }

    @Test
    public void editMovesStockByTheDifference() {
        search("螺丝");
        // Edits move stock by the difference. Changing the 出库 row from 3 to 5 takes 2 off (10 to
        // 8), and changing the 入库 row from 5 to 8 adds 3 (8 to 11). The other product stays at 7.
        editRow(0, "5");
        assertEquals(8, stock("螺丝"));
        editRow(1, "8");
        assertEquals(11, stock("螺丝"));
        assertEquals("8", Ui.text(Ui.row(list, 1), R.id.tvshuliang));
        assertEquals(7, stock("螺母"));
        // 对话框里改了类型：流水仍是出库，库存按出库修正
        Ui.click(list, 0);
        Ui.fill(R.id.tvlxing, "入库");
        Ui.fill(R.id.tvshuliang, "4");
        Ui.ok();
        // The 出库 row drops from 5 to 4, so 1 comes back and stock goes from 11 to 12.
        assertEquals(12, stock("螺丝"));
        assertEquals("出库", Ui.text(Ui.row(list, 0), R.id.tvlxing));
    }

    @Test
    public void deleteUndoesItsStock() {
        search("螺丝");
        // 数量改成空的流水，删除时按 0 处理
        editRow(0, "");
        // The edit to empty already returned 3 (10 to 13), so deleting the now-zero row changes
        // nothing. Deleting the 入库 row of 5 then takes it back off, 13 to 8.
        Ui.longClick(list, 0);
        Ui.ok();
        assertEquals("流水删除成功", Ui.toast());
        assertEquals(13, stock("螺丝"));
        Ui.longClick(list, 0);
        Ui.ok();
        assertEquals(8, stock("螺丝"));
        assertEquals(0, list.getCount());
    }

    private void clear(String year, String month) {
        Ui.menu(screen, R.id.lsqcbtn);
        Ui.fill(R.id.qc_year, year);
        Ui.fill(R.id.qc_month, month);
        Ui.ok();
    }

    @Test
    public void clearOneMonth() {
        search("");
        // A blank month is refused and a month without rows reports none. Clearing the month that
        // holds two rows leaves only the earlier row and does not move stock.
        clear("2026", " ");
        assertEquals("月份不可为空", Ui.toast());
        clear("2026", "1");
        assertEquals("没有符合条件的流水", Ui.toast());
        clear("2026", "12");
        assertEquals("清除成功", Ui.toast());
        assertEquals(1, list.getCount());
        assertEquals("2026-11-03", Ui.text(Ui.row(list, 0), R.id.tvriqi));
        assertEquals(10, stock("螺丝"));
    }

    @Test
    public void dailyCheckListsEachProductOnce() {
        // The three extra rows fall on RiHe's default date and cover two products, so each product
        // is listed once, two rows in all. An earlier date with one product lists only that
        // product, and a date with no rows shows the no-ledger hint.
        RiHe riHe = Ui.open(RiHe.class);
        ledger("螺母", "出库", 1, "", "", riHe.dateString);
        ledger("螺母", "入库", 4, "", "", riHe.dateString);
        ledger("螺丝", "入库", 4, "", "", riHe.dateString);
        ListView rows = riHe.findViewById(R.id.listRH);
        View page = riHe.findViewById(android.R.id.content);
        Ui.press(Ui.control(riHe, "查询"));
        assertEquals(2, rows.getCount());
        assertEquals(riHe.dateString + "：总计 2 条需核对的货品：", Ui.text(page, R.id.tishi));
        Ui.type(riHe, R.id.riqi, "2026-11-03");
        Ui.press(Ui.control(riHe, "查询"));
        assertEquals("螺丝", Ui.text(Ui.row(rows, 0), R.id.tvname));
        Ui.type(riHe, R.id.riqi, "2000-01-01");
        Ui.press(Ui.control(riHe, "查询"));
        assertEquals(0, rows.getCount());
        assertEquals("2000-01-01：无流水，故该日期内无需核对。", Ui.text(page, R.id.tishi));
    }
}
