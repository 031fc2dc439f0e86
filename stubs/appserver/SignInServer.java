// 登录服务器的替身（stand-in）：真实的注册/登录服务器不在此重建。它在本机的一个端口上应答
// kgbzhce.php（注册）和 kgb_yydl.php（老用户换手机登录），账号只存在内存里。
// 启动：java -cp target/classes appserver.SignInServer 8080
// 应用把请求经 JVM 的代理设置（http.proxyHost=127.0.0.1, http.proxyPort=端口）送到这里。
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SignInServer {
    // 账号 → 注册时的字段（username, password, shouji, nowdate）
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("登录服务器替身已启动：127.0.0.1:" + port);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one); its port is getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        final SignInServer signIn = new SignInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // 应用把表单按 UTF-8 写成一行：以 & 开头的字段
                String line = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
                Map<String, String> form = parse(line == null ? "" : line);
                String path = exchange.getRequestURI().getPath();
                String reply;
                synchronized (signIn) {
                    if (path.endsWith("/kgbzhce.php")) {
                        reply = signIn.register(form);
                    } else if (path.endsWith("/kgb_yydl.php")) {
                        reply = signIn.oldUserLogin(form);
                    } else {
                        reply = null;
                    }
                }
                byte[] body = reply == null ? new byte[0] : (reply + "\n").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // 注册：3 账号已被注册，2 手机已被注册，1 成功（带服务器当天的日期）
    private String register(Map<String, String> form) {
        String username = form.get("username");
        if (accounts.containsKey(username)) {
            return "{\"success\":3}";
        }
        for (Map<String, String> account : accounts.values()) {
            if (account.get("shouji").equals(form.get("shouji"))) {
                return "{\"success\":2}";
            }
        }
        Map<String, String> account = new LinkedHashMap<>();
        account.put("username", username);
        account.put("password", form.get("password"));
        account.put("shouji", form.get("shouji"));
        account.put("ableday", "2");
        account.put("nowdate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        accounts.put(username, account);
        return "{\"success\":1,\"nowdate\":" + quote(account.get("nowdate")) + "}";
    }

    // 老用户换手机登录：0 无此账号，3 密码错误，1 成功（带账号资料）；本替身没有“在原手机锁定”，不答 2
    private String oldUserLogin(Map<String, String> form) {
        Map<String, String> account = accounts.get(form.get("username"));
        if (account == null) {
            return "{\"yydl\":0}";
        }
        if (!account.get("password").equals(form.get("password"))) {
            return "{\"yydl\":3}";
        }
        StringBuilder reply = new StringBuilder("{\"yydl\":1");
        for (Map.Entry<String, String> field : account.entrySet()) {
            reply.append(',').append(quote(field.getKey())).append(':').append(quote(field.getValue()));
        }
        return reply.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
