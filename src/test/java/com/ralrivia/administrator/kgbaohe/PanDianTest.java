/*
 * Walks the stocktake from Pdtj through Pdlr to Pdbiao on the three seeded products, and checks
 * that an empty bhspin disables the start button. Each step is opened directly and its started
 * intent is checked, so the screens share nothing but the database.
 */
package com.ralrivia.administrator.kgbaohe;

import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.threeProducts;
import static com.ralrivia.administrator.kgbaohe.ChuRuKuTest.stock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stocktake: Pdtj → Pdlr → Pdbiao. */
@RunWith(RobolectricTestRunner.class)
public class PanDianTest {
    @Test
    public void noProductsDisablesTheStocktake() {
        Pdtj pdtj = Ui.open(Pdtj.class);
        assertFalse(pdtj.findViewById(R.id.pdbtn).isEnabled());
        assertEquals("0", Ui.text(pdtj.findViewById(android.R.id.content), R.id.kczj));
    }

    @Test
    public void countThenReplaceStock() throws Exception {
        threeProducts();
        Pdtj pdtj = Ui.open(Pdtj.class);
        View page = pdtj.findViewById(android.R.id.content);
        // Pdtj shows the product count 3 and the stock total 10 + 7 + 3 = 20.
        assertEquals("3", Ui.text(page, R.id.hpzj));
        assertEquals("20", Ui.text(page, R.id.kczj));
        Ui.press(pdtj.findViewById(R.id.pdbtn));
        assertEquals(Pdlr.class.getName(), shadowOf(pdtj).getNextStartedActivity().getComponent().getClassName());

        Pdlr pdlr = Ui.open(Pdlr.class);
        ListView list = pdlr.findViewById(R.id.list_pdhp);
        Ui.type(pdlr, R.id.pd_huopin, "螺");
        Ui.press(Ui.control(pdlr, "查询"));
        assertEquals(2, list.getCount());
        // The 螺 search lists 螺母 at 0 and 螺丝 at 1, so the counts 9 and 12 go to them.
        for (int row = 0; row < 2; row++) {
            Ui.click(list, row);
            Ui.fill(R.id.pdxg_lingshu, row == 0 ? "9" : "12");
            Ui.ok();
            assertEquals("录入成功", Ui.toast());
        }
        assertEquals("12", Ui.text(Ui.row(list, 1), R.id.xt_lingshu));
        Ui.type(pdlr, R.id.pd_huopin, "垫");
        Ui.press(Ui.control(pdlr, "查询"));
        // 垫片 is counted at its stock of 3, so its difference is zero.
        Ui.click(list, 0);
        Ui.fill(R.id.pdxg_lingshu, "3");
        Ui.ok();
        Ui.menu(pdlr, R.id.pdbiao);
        assertEquals(Pdbiao.class.getName(), shadowOf(pdlr).getNextStartedActivity().getComponent().getClassName());

        Pdbiao pdbiao = Ui.open(Pdbiao.class);
        WebView web = pdbiao.findViewById(R.id.pdbview);
        Ui.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Each row shows system stock, counted value and their difference: 12 − 10 = 2 and 9 − 7 =
        // 2. The totals are 20, 24 and 4.
        assertTrue(html, html.contains("<td>1</td><td>001</td><td>螺丝</td><td>10</td><td>12</td><td>2</td>"));
        assertTrue(html, html.contains("<td>2</td><td>002</td><td>螺母</td><td>7</td><td>9</td><td>2</td>"));
        assertTrue(html, html.contains("<td><b>20</b></td><td><b>24</b></td><td><b>4</b></td></tr></table>"));
        assertEquals(View.GONE, pdbiao.findViewById(R.id.tishi).getVisibility());
        // Saving through the menu and confirming replaces each stock with its counted value.
        Ui.menu(pdbiao, R.id.sv_biao);
        Ui.ok();
        assertEquals("保存成功，库存已更新", Ui.toast());
        assertEquals(12, stock("螺丝"));
        assertEquals(9, stock("螺母"));
    }
}
