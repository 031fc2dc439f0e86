/*
 * Drives the Login screen under Robolectric against a local SignInServer, covering registration,
 * password login, password recovery by phone and an existing account on a new phone. Each test
 * starts a fresh server on a free port, and the JVM proxy properties send the app's plain-HTTP
 * requests to it. The helpers type into the screen, press a control and wait for the toast it
 * raises, then read the local bhuser table through Ui.db() to see what was stored. Deleting the
 * bhuser rows while the server keeps its accounts imitates signing in from a second phone.
 */
package com.ralrivia.administrator.kgbaohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.SignInServer;

/** Register, log in, find password and old user on a new phone, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Grants READ_PHONE_STATE in the shadow application before any Login opens, so permission
        // checks for it pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Port 0 lets the OS pick a free port; the next lines read the real one back from
        // getAddress().
        server = SignInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // The proxy properties stay set after this; the next @Before points them at its own new
        // server.
        server.stop(0);
    }

    private static String register(Login login, String name, String password, String phone) throws Exception {
        // Clearing old toasts makes the wait below end only on the toast raised by this press,
        // whether it comes from a local check or from the server's reply.
        ShadowToast.reset();
        Ui.type(login, R.id.zc_username, name);
        Ui.type(login, R.id.zc_password, password);
        Ui.type(login, R.id.zc_shouji, phone);
        Ui.press(Ui.control(login, "注册"));
        Ui.waitFor(() -> Ui.toast() != null);
        return Ui.toast();
    }

    /**
     * Uses the same pattern and locale as the server's nowdate, so a stored row can be compared
     * with the server's date for today.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * Gives one "name,password,phone,date;" entry per bhuser row in query order, or "" when the
     * table is empty.
     */
    private static String users() {
        Cursor c = Ui.db().rawQuery("SELECT username,password,shouji,nowdate FROM bhuser", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(',').append(c.getString(1)).append(',')
                    .append(c.getString(2)).append(',').append(c.getString(3)).append(';');
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Login login = Ui.open(Login.class);
        // The blank-only values " " are refused like empty ones, for both the name and the phone.
        assertEquals("账号不可为空", register(login, " ", "1", "138"));
        assertEquals("密码不可为空", register(login, "张三", "", "138"));
        assertEquals("手机不可为空", register(login, "张三", "1", " "));
        // No refused attempt left a row behind in the local table.
        assertEquals("", users());
        // 上面都没有送到服务器，所以这个账号仍可注册
        assertEquals("注册成功！请登录", register(login, "张三", "1", "138"));
    }

    @Test
    public void formIsPostedAsPlainText() throws Exception {
        StringBuilder body = new StringBuilder();
        // Uses a separate server that records the raw body and answers 500 with no body (length
        // -1), so only the request itself is checked.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            body.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(500, -1);
        });
        plain.start();
        System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
        register(Ui.open(Login.class), "张三", "a b", "138");
        plain.stop(0);
        // The body starts with '&', the name is percent-encoded as UTF-8, the space in "a b"
        // becomes '+', and qudao=xiaomi is added after the typed fields.
        assertEquals("&username=%E5%BC%A0%E4%B8%89&password=a+b&shouji=138&qudao=xiaomi", body.toString());
    }

    @Test
    public void registerStoresTheUserAndLocksTheName() throws Exception {
        Login login = Ui.open(Login.class);
        assertEquals("注册成功！请登录", register(login, "张三", "abc", "13800000000"));
        // The stored row carries the date the server returned, which is today.
        assertEquals("张三,abc,13800000000," + today() + ";", users());
        // After a successful registration the login name field is filled in and disabled, and the
        // registration layout is hidden.
        assertEquals("张三", Ui.text(login.findViewById(android.R.id.content), R.id.username));
        assertFalse(login.findViewById(R.id.username).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.zc_lay).getVisibility());
    }

    @Test
    public void takenNameOrPhoneIsRefused() throws Exception {
        register(Ui.open(Login.class), "张三", "abc", "138");
        // 另一部手机上再注册
        Ui.db().delete("bhuser", null, null);
        Login login = Ui.open(Login.class);
        // The server answers success 3 for a name already taken and 2 for a phone already taken;
        // neither answer stores a row, and the registration form stays visible.
        assertEquals("账号已被注册！请修改", register(login, "张三", "abc", "139"));
        assertEquals("手机已被注册！请修改", register(login, "李四", "abc", "138"));
        assertEquals("", users());
        assertEquals(View.VISIBLE, login.findViewById(R.id.zc_lay).getVisibility());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Login login = Ui.open(Login.class);
        register(login, "张三", "abc", "138");
        Ui.type(login, R.id.password, "abd");
        Ui.press(login.findViewById(R.id.denglu));
        // The toast is read right after press with no waitFor, so this password check must finish
        // on the main looper without a network round trip.
        assertEquals("密码错误", Ui.toast());
    }

    private static void findPassword(Login login, String phone) {
        Ui.press(Ui.control(login, "找回密码"));
        // 对话框里唯一的输入框就是手机号
        firstEditText(Ui.dialog().getWindow().getDecorView()).setText(phone);
        Ui.ok();
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when the
     * tree has none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test in the loop condition makes a view that is not a ViewGroup end the
        // loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void findPasswordByPhone() throws Exception {
        Login login = Ui.open(Login.class);
        register(login, "张三", "abc", "138");
        findPassword(login, "139");
        // An unknown phone leaves the password field empty; the known phone "138" fills it with
        // the stored password "abc".
        assertEquals("未找到该手机号的注册信息", Ui.toast());
        assertEquals("", Ui.text(login.findViewById(android.R.id.content), R.id.password));
        findPassword(login, "138");
        assertEquals("abc", Ui.text(login.findViewById(android.R.id.content), R.id.password));
    }

    private static String oldUser(Login login, String name, String password) throws Exception {
        ShadowToast.reset();
        Ui.press(login.findViewById(R.id.yyuser));
        Dialog dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.yy_username)).setText(name);
        ((EditText) dialog.findViewById(R.id.yy_password)).setText(password);
        Ui.ok();
        // Unlike findPassword, this waits, because the old-user check goes to the server on
        // another thread.
        Ui.waitFor(() -> Ui.toast() != null);
        return Ui.toast();
    }

    @Test
    public void oldUserOnANewPhone() throws Exception {
        register(Ui.open(Login.class), "张三", "abc", "138");
        Ui.db().delete("bhuser", null, null);
        Login login = Ui.open(Login.class);
        // The server answers yydl 0 for an unknown name and 3 for a wrong password; neither stores
        // a local row.
        assertEquals("账号错误，请重试", oldUser(login, "王五", "abc"));
        assertEquals("密码错误，请重试", oldUser(login, "张三", "abd"));
        assertEquals("", users());
        assertEquals("账户核验成功！请登录", oldUser(login, "张三", "abc"));
        assertEquals("张三", Ui.text(login.findViewById(android.R.id.content), R.id.username));
        // On success the account fields returned by the server, including its nowdate, become the
        // local row, and the old-user button is made INVISIBLE.
        assertEquals("张三,abc,138," + today() + ";", users());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.yyuser).getVisibility());
    }
}
