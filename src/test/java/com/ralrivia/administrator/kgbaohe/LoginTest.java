/*
 * Covers the Login screen: registration shown on a fresh install, a stored user filled in and
 * locked, a correct password opening DaoHang, and a refused account. READ_PHONE_STATE is granted
 * before every test. storeUser writes the bhuser row directly and is also used by DaoHangTest.
 */
package com.ralrivia.administrator.kgbaohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void phoneStateGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static void storeUser(String name, String password, String phone) {
        ContentValues cv = new ContentValues();
        cv.put("username", name);
        cv.put("password", password);
        cv.put("shouji", phone);
        // ableday is fixed at 2 for every stored user.
        cv.put("ableday", 2);
        Ui.db().insert("bhuser", null, cv);
    }

    @Test
    public void freshInstallShowsRegistration() {
        Login login = Ui.open(Login.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.zc_lay).getVisibility());
        assertEquals("", Ui.text(login.getWindow().getDecorView(), R.id.username));
        // With no stored user, pressing login asks the user to register first.
        Ui.press(login.findViewById(R.id.denglu));
        assertEquals("请先注册", Ui.toast());
    }

    @Test
    public void storedUserIsFilledInAndLocked() {
        storeUser("张三", "123", "13800000000");
        Login login = Ui.open(Login.class);
        assertEquals(View.GONE, login.findViewById(R.id.zc_lay).getVisibility());
        assertEquals("张三", Ui.text(login.getWindow().getDecorView(), R.id.username));
        assertFalse(login.findViewById(R.id.username).isEnabled());
    }

    @Test
    public void rightPasswordOpensNavigation() {
        storeUser("张三", "123", "13800000000");
        Login login = Ui.open(Login.class);
        // The trailing space is trimmed before the comparison, so this password still matches and
        // DaoHang starts.
        Ui.type(login, R.id.password, "123 ");
        Ui.press(login.findViewById(R.id.denglu));
        assertEquals(DaoHang.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockedAccountIsRefused() {
        // A user stored under this name is refused with the locked message. No activity starts and
        // the login button is disabled.
        storeUser("已锁定", "123", "13800000000");
        Login login = Ui.open(Login.class);
        Ui.type(login, R.id.password, "123");
        Ui.press(login.findViewById(R.id.denglu));
        assertEquals("本手机已锁定，请在新手机登录", Ui.toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.findViewById(R.id.denglu).isEnabled());
    }
}
