/*
 * Tests the KuCun stock screen over the three seeded products. It covers filtering by a stock
 * condition and threshold, picking a product suggestion, correcting a product's stock from a row
 * dialog, and opening the Kcbiao table from the menu.
 */
package com.ralrivia.administrator.kgbaohe;

import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.threeProducts;
import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.stock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KuCunTest {
    private KuCun screen;
    private ListView list;

    @Before
    public void openWithThreeProducts() {
        threeProducts();
        screen = Ui.open(KuCun.class);
        list = screen.findViewById(R.id.kclist);
    }

    /**
     * condition is the kcnumber spinner position. The method returns how many rows the list shows
     * after 查询.
     */
    private int search(int condition, String threshold) {
        ((Spinner) screen.findViewById(R.id.kcnumber)).setSelection(condition);
        Ui.type(screen, R.id.yj_number, threshold);
        Ui.press(Ui.control(screen, "查询"));
        return list.getCount();
    }

    @Test
    public void searchUnderEachCondition() {
        // Position 0 lists all three products. With stocks 10, 7 and 3 and threshold 7, conditions
        // 1 and 2 each keep two rows, so 7 itself counts on both sides. Threshold 11 under
        // condition 1 keeps none.
        assertEquals(3, search(0, ""));
        assertEquals(2, search(1, "7"));
        assertEquals(2, search(2, "7"));
        assertEquals("垫片", Ui.text(Ui.row(list, 1), R.id.tvname));
        assertEquals(0, search(1, "11"));
        assertEquals("无符合条件的货品", Ui.text(screen.findViewById(android.R.id.content), R.id.tishi));
        // With condition 1 and threshold 11 still set, the pick shows nothing. Only after the
        // spinner is reset to 0 does the same pick list 垫片.
        Ui.pick((AutoCompleteTextView) screen.findViewById(R.id.kc_hpin), "00", 0);
        assertEquals(0, list.getCount());
        ((Spinner) screen.findViewById(R.id.kcnumber)).setSelection(0);
        Ui.pick((AutoCompleteTextView) screen.findViewById(R.id.kc_hpin), "00", 0);
        assertEquals("垫片", Ui.text(Ui.row(list, 0), R.id.tvname));
    }

    @Test
    public void correctStockFromARow() {
        search(0, "");
        // Position 2 is 垫片. An empty stock entry is refused and leaves 3, while 20 is written and
        // shown in the refreshed row.
        Ui.click(list, 2);
        assertEquals("垫片", Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.tvname));
        Ui.fill(R.id.tvkucun, "");
        Ui.ok();
        assertEquals("库存修改失败", Ui.toast());
        assertEquals(3, stock("垫片"));
        Ui.click(list, 2);
        Ui.fill(R.id.tvkucun, "20");
        Ui.ok();
        assertEquals("库存修改成功", Ui.toast());
        assertEquals(20, stock("垫片"));
        assertEquals("20", Ui.text(Ui.row(list, 2), R.id.tvkucun));
    }

    @Test
    public void stockTableListsEveryProductAndTheTotal() throws Exception {
        // The menu item finishes KuCun and starts Kcbiao. Kcbiao builds its page off the main
        // thread, so the test waits for the load.
        Ui.menu(screen, R.id.kcbiao);
        assertTrue(screen.isFinishing());
        assertEquals(Kcbiao.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        WebView web = Ui.open(Kcbiao.class).findViewById(R.id.kcbview);
        Ui.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<tr bgcolor=#ffffff><td>1</td><td>001</td><td>螺丝</td><td>10</td></tr>"));
        assertTrue(html, html.contains("<td>3</td><td>100</td><td>垫片</td><td>3</td>"));
        // The total cell is 10 + 7 + 3 = 20.
        assertTrue(html, html.contains("<td><b>20</b></td></tr></table>"));
    }
}
