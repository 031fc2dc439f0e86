/*
 * Exercises the HuoPin product screen over the three seeded products. It covers search by part of
 * a name or number, picking a suggestion, adding through the menu dialog, renaming through a row
 * dialog and deleting by long press. Every test starts from the same three products, set up in
 * openWithThreeProducts.
 */
package com.ralrivia.administrator.kgbaohe;

import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.threeProducts;
import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.stock;
import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuoPinTest {
    private HuoPin screen;
    private ListView list;

    @Before
    public void openWithThreeProducts() {
        threeProducts();
        screen = Ui.open(HuoPin.class);
        list = screen.findViewById(R.id.listSP);
    }

    private void search(String text) {
        Ui.type(screen, R.id.huopin, text);
        Ui.press(Ui.control(screen, "查询"));
    }

    private static int count(String name) {
        return Ui.db().rawQuery("SELECT _id FROM bhspin WHERE spname = ?", new String[]{name}).getCount();
    }

    @Test
    public void searchByNameNumberOrPick() {
        // 螺 finds two products with 螺母 listed first. 10 finds only the product numbered 100, not
        // the one whose stock is 10. A search with no match shows the empty hint.
        search("螺");
        assertEquals(2, list.getCount());
        assertEquals("螺母", Ui.text(Ui.row(list, 0), R.id.tvname));
        search("10");
        assertEquals(1, list.getCount());
        assertEquals("垫片", Ui.text(Ui.row(list, 0), R.id.tvname));
        search("钉");
        assertEquals(0, list.getCount());
        assertEquals("无符合条件的货品", Ui.text(screen.findViewById(android.R.id.content), R.id.tishi));
        // Picking the first suggestion for 螺 narrows the list to the single 螺丝 row.
        Ui.pick((AutoCompleteTextView) screen.findViewById(R.id.huopin), "螺", 0);
        assertEquals(1, list.getCount());
        assertEquals("螺丝", Ui.text(Ui.row(list, 0), R.id.tvname));
    }

    private void add(String no, String name, String stock) {
        Ui.menu(screen, R.id.xinzeng);
        Ui.fill(R.id.sphuohao, no);
        Ui.fill(R.id.spname, name);
        Ui.fill(R.id.chukc, stock);
        Ui.ok();
    }

    @Test
    public void addViaMenu() {
        search("");
        // The name is stored trimmed and an empty stock field stores 0, which raises the list to
        // four rows.
        add("003", " 垫圈 ", "");
        assertEquals("货品新增成功", Ui.toast());
        assertEquals(0, stock("垫圈"));
        assertEquals(4, list.getCount());
        add("004", "螺丝", "5");
        assertEquals("货名【螺丝】已被占用，请修改", Ui.toast());
        // A blank number or a blank name adds nothing, so the table still holds four products.
        add("", "扳手", "5");
        add("005", " ", "5");
        assertEquals(0, count("扳手"));
        assertEquals(4, Ui.db().rawQuery("SELECT _id FROM bhspin", null).getCount());
    }

    @Test
    public void editRowRefusesATakenName() {
        search("螺");
        // Position 1 of the 螺 search is 螺丝. Renaming it to a taken name is refused, and then a
        // free name keeps its stock of 10 under the new name.
        Ui.click(list, 1);
        Ui.fill(R.id.spname, "螺母");
        Ui.ok();
        assertEquals("货名【螺母】已被占用，请修改", Ui.toast());
        Ui.click(list, 1);
        Ui.fill(R.id.spname, "螺钉");
        Ui.ok();
        assertEquals("货品修改成功", Ui.toast());
        assertEquals(10, stock("螺钉"));
        assertEquals(0, count("螺丝"));
    }

    @Test
    public void deleteByLongPress() {
        search("螺");
        // Position 0 is 螺母, and after the deletion the list refreshes to the one remaining match.
        Ui.longClick(list, 0);
        Ui.ok();
        assertEquals("货品删除成功", Ui.toast());
        assertEquals(0, count("螺母"));
        assertEquals(1, list.getCount());
    }
}
