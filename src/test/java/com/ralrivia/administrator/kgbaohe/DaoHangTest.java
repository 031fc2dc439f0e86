/*
 * Checks the navigation screen: the seeded bhdhang rows, which screen each row opens, the ad gate
 * driven by bhuser.endtime, show_ad recording its time, and that the up arrow finishes every
 * screen. Tests that open DaoHang store a user first, since the ad check only runs when bhuser has
 * a row.
 */
package com.ralrivia.administrator.kgbaohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DaoHangTest {
    @Test
    public void freshDatabaseHoldsTheEightRows() {
        // A fresh database already holds eight navigation rows, and the last one, _id 8, maps to
        // no screen.
        Cursor c = Ui.db().rawQuery("SELECT _id,towhat FROM bhdhang ORDER BY _id", null);
        assertEquals(8, c.getCount());
        c.moveToPosition(7);
        assertEquals(8, c.getInt(0));
        assertEquals("数据备份至电脑", c.getString(1));
        c.close();
    }

    @Test
    public void rowsOpenTheirScreens() {
        LoginTest.storeUser("张三", "123", "1");
        // Setting endtime to now keeps show_ad from starting, so the first started activity
        // checked comes from a row click.
        Ui.db().execSQL("UPDATE bhuser SET endtime = ?", new Object[]{System.currentTimeMillis()});
        DaoHang daoHang = Ui.open(DaoHang.class);
        assertNull(shadowOf(daoHang).getNextStartedActivity());
        ListView list = daoHang.findViewById(R.id.dhlist);
        assertEquals(8, list.getCount());
        Class<?>[] screens = {ChuRuKu.class, RiHe.class, Pdtj.class, KuCun.class, KeHu.class, HuoPin.class, LiuShui.class};
        // Positions 0 to 6 carry _id 1 to 7. Each click must start the matching class, and
        // building that class from the intent shows it can open.
        for (int row = 0; row < screens.length; row++) {
            Ui.click(list, row);
            Intent intent = shadowOf(daoHang).getNextStartedActivity();
            assertEquals(screens[row].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[row].asSubclass(Activity.class), intent).setup().get();
            assertNotNull(screen.getWindow().getDecorView());
        }
        // Position 7 is _id 8, which falls to the default branch and starts nothing.
        Ui.click(list, 7);
        assertNull(shadowOf(daoHang).getNextStartedActivity());
    }

    @Test
    public void biduShowsItsDialog() {
        LoginTest.storeUser("张三", "123", "1");
        DaoHang daoHang = Ui.open(DaoHang.class);
        Ui.press(Ui.control(daoHang, "使用必读"));
        assertEquals("使用必读：", shadowOf((android.app.AlertDialog) Ui.dialog()).getTitle());
    }

    /**
     * Stores endtime in every bhuser row, opens DaoHang and returns the first activity it started,
     * or null.
     */
    private static Intent adOnOpening(Object endtime) {
        Ui.db().execSQL("UPDATE bhuser SET endtime = ?", new Object[]{endtime});
        return shadowOf(Ui.open(DaoHang.class)).getNextStartedActivity();
    }

    @Test
    public void adShowsWhenEndtimeIsEmptyOrOld() {
        LoginTest.storeUser("张三", "123", "1");
        // An empty endtime and one two days old both trigger the ad, while one a minute old is
        // inside the 24 hour interval.
        assertEquals(show_ad.class.getName(), adOnOpening("").getComponent().getClassName());
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        assertEquals(show_ad.class.getName(), adOnOpening(twoDaysAgo).getComponent().getClassName());
        assertNull(adOnOpening(System.currentTimeMillis() - 60 * 1000L));
    }

    @Test
    public void adRecordsEndtimeAndCloses() {
        LoginTest.storeUser("张三", "123", "1");
        long before = System.currentTimeMillis();
        show_ad ad = Robolectric.buildActivity(show_ad.class).setup().get();
        // The main looper is idled before the checks, which expect show_ad to be finishing and to
        // have written an endtime no earlier than before.
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isFinishing());
        Cursor c = Ui.db().rawQuery("SELECT endtime FROM bhuser", null);
        c.moveToFirst();
        assertTrue(Long.parseLong(c.getString(0)) >= before);
        c.close();
    }

    @Test
    public void homeArrowLeavesEveryScreen() throws Exception {
        Class<?>[] screens = {DaoHang.class, ChuRuKu.class, RiHe.class, Pdtj.class, Pdlr.class, KuCun.class,
                KeHu.class, HuoPin.class, LiuShui.class, Kcbiao.class, Pdbiao.class};
        for (Class<?> screenClass : screens) {
            Activity screen = Ui.open(screenClass.asSubclass(Activity.class));
            // 报表在后台线程里读库，等它画完再返回
            Ui.waitFor(() -> !(screen instanceof Kcbiao || screen instanceof Pdbiao)
                    || shadowOf((android.webkit.WebView) screen.findViewById(
                            screen instanceof Kcbiao ? R.id.kcbview : R.id.pdbview)).getLastLoadDataWithBaseURL() != null);
            Ui.menu(screen, android.R.id.home);
            assertTrue(screenClass.getName(), screen.isFinishing());
        }
        // After the loop, the application's started-activity queue is expected to hold Pdlr and
        // then KuCun.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Pdlr.class.getName(), back.getComponent().getClassName());
        back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KuCun.class.getName(), back.getComponent().getClassName());
    }
}
