/*
 * Opens Login as on a fresh install and prints the visible texts of its content view, one line per
 * TextView with its class name. When http.proxyPort is set, it then registers a sample user, waits
 * for the toast and prints the screen again.
 */
package com.ralrivia.administrator.kgbaohe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): opens the launcher Login under Robolectric, as on a fresh
 * install, and prints what its screen shows. Run: mvn -q test -Dtest=StartApp
 * With the sign-in stand-in started and -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=its port,
 * it then registers a user there and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        Login login = Ui.open(Login.class);
        System.out.println("== " + login.getTitle() + " ==");
        print(login.findViewById(android.R.id.content));
        // Without the proxy port property no server is reachable, so the registration part is
        // skipped.
        if (System.getProperty("http.proxyPort") != null) {
            Ui.type(login, R.id.zc_username, "示例用户");
            Ui.type(login, R.id.zc_password, "123456");
            Ui.type(login, R.id.zc_shouji, "13800000000");
            Ui.press(Ui.control(login, "注册"));
            Ui.waitFor(() -> Ui.toast() != null);
            System.out.println("== 注册：" + Ui.toast() + " ==");
            print(login.findViewById(android.R.id.content));
        }
    }

    private static void print(View view) {
        // Returning here for INVISIBLE and GONE views also skips all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in full-width parentheses, or "null" inside them when
            // it has no hint.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "（" + text.getHint() + "）";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
