/*
 * Runs the KeHu customer screen through one sequence: adding with trimming and duplicate checks,
 * searching and picking, editing with a duplicate-name check, and deleting by long press.
 */
package com.ralrivia.administrator.kgbaohe;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeHuTest {
    private static void add(KeHu screen, String name, String tel) {
        Ui.menu(screen, R.id.xinzeng);
        Ui.fill(R.id.jyfname, name);
        Ui.fill(R.id.jyftel, tel);
        Ui.ok();
    }

    private static int customers() {
        return Ui.db().rawQuery("SELECT _id FROM bhkehu", null).getCount();
    }

    @Test
    public void addSearchEditAndDelete() {
        KeHu screen = Ui.open(KeHu.class);
        ListView list = screen.findViewById(R.id.khlist);
        add(screen, "老王", "138");
        assertEquals("客户新增成功", Ui.toast());
        // The padded name is stored trimmed, so later searches find 王五. A blank name and a
        // repeated name are both refused, leaving two customers.
        add(screen, " 王五 ", "139");
        add(screen, " ", "140");
        assertEquals("客户名不可为空", Ui.toast());
        add(screen, "老王", "141");
        assertEquals("新增失败！已存在客户：\n老王", Ui.toast());
        assertEquals(2, customers());

        // A search by part of a name lists both customers with 王五 first, and picking the first
        // suggestion for 老 narrows the list to one row.
        Ui.type(screen, R.id.khname, "王");
        Ui.press(Ui.control(screen, "查询"));
        assertEquals(2, list.getCount());
        assertEquals("王五", Ui.text(Ui.row(list, 0), R.id.jyfname));
        Ui.pick((AutoCompleteTextView) screen.findViewById(R.id.khname), "老", 0);
        assertEquals(1, list.getCount());
        assertEquals("138", Ui.text(Ui.row(list, 0), R.id.jyftel));

        // Renaming to the other customer's name is refused, while changing only the phone succeeds
        // and the row shows the new number.
        Ui.click(list, 0);
        Ui.fill(R.id.jyfname, "王五");
        Ui.ok();
        assertEquals("客户名重复：\n王五", Ui.toast());
        Ui.click(list, 0);
        Ui.fill(R.id.jyftel, "13900000000");
        Ui.ok();
        assertEquals("客户修改成功", Ui.toast());
        assertEquals("13900000000", Ui.text(Ui.row(list, 0), R.id.jyftel));

        // After the deletion the list stays filtered on the picked name, so it empties while one
        // customer remains.
        Ui.longClick(list, 0);
        Ui.ok();
        assertEquals(1, customers());
        assertEquals(0, list.getCount());
    }
}
