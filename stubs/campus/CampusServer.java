// 替身：校园 XPS 服务器（Configs.ServerUrl 所指，无法取得）。本机 127.0.0.1 上的小型服务器，
// 按所存的账号、密码、第三方绑定和登录令牌计算每个请求的应答，JSON 格式同 HttpTask 所读。
// 启动：java -cp <classes> campus.CampusServer [端口]，然后以 -Dhbzy.server=http://127.0.0.1:端口/ 运行应用。
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusServer {
    private static class Account {
        final String id;
        String password;
        int shares;

        Account(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    /** "平台:openId" -> 账号 */
    private final Map<String, String> bindings = new HashMap<>();
    /** 令牌 -> 账号 */
    private final Map<String, String> tokens = new HashMap<>();

    /** 在 127.0.0.1 的端口上启动，0 为任选空闲端口 */
    public CampusServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** 供 hbzy.server 设置的根地址 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CampusServer s = new CampusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("campus server: -Dhbzy.server=" + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/privacy.html") || path.equals("/agreement.html")) {
            String title = path.equals("/privacy.html") ? "隐私政策" : "用户协议";
            send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + title + "</h1></body></html>");
            return;
        }
        if (!path.matches("/(xps|new|mall|dorm)/[^/]+")) {
            send(ex, 404, "text/plain", "not found: " + path);
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        JSONObject out;
        synchronized (this) {
            try {
                out = answer(ex, path, p);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString());
    }

    private JSONObject answer(HttpExchange ex, String path, Map<String, String> p) throws JSONException {
        String account = p.get("account");
        Account acc = account == null ? null : accounts.get(account);
        String third = p.get("type") + ":" + p.get("openId");
        String user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("XPS-Token")));
        if (path.matches("/xps/User(Register|ResetPassword|Login)\\.do|/xps/BingThirdId\\.do")
                && (account == null || account.isEmpty() || p.get("password") == null)) {
            return fail("账号或密码不能为空");
        }
        switch (path) {
            case "/xps/UserRegister.do":
                if (acc != null) {
                    return fail("账号已存在");
                }
                accounts.put(account, new Account(String.valueOf(accounts.size() + 1), p.get("password")));
                return ok();
            case "/xps/UserResetPassword.do":
                if (acc == null) {
                    return fail("账号不存在");
                }
                acc.password = p.get("password");
                return ok();
            case "/xps/UserLogin.do":
            case "/xps/BingThirdId.do":
                if (acc == null || !acc.password.equals(p.get("password"))) {
                    return fail("账号或密码错误");
                }
                if (path.contains("Bing")) {
                    bindings.put(third, account);
                }
                return login(ex, account);
            case "/xps/CheckThirdId.do":
                if (!bindings.containsKey(third)) {
                    return fail("该第三方账号未绑定").put("result", 101);
                }
                return login(ex, bindings.get(third));
            case "/xps/SettingsGet.do":
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                return ok().put("innerNet", false).put("android_download_url", base + "download/hbzy.apk")
                        .put("privacy_url", base + "privacy.html").put("user_agreement_url", base + "agreement.html");
            case "/xps/UserShare.do":
                if (user == null) {
                    return fail("登录已失效，请重新登录").put("result", 99);
                }
                return ok().put("item", new JSONObject().put("shareCount", ++accounts.get(user).shares));
            case "/xps/UserLogout.do":
                if (user == null) {
                    return fail("登录已失效，请重新登录").put("result", 99);
                }
                tokens.values().remove(user);
                return ok();
            default:
                return fail("未知方法：" + path);
        }
    }

    private JSONObject login(HttpExchange ex, String account) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        ex.getResponseHeaders().set("XPS-UserId", accounts.get(account).id);
        ex.getResponseHeaders().set("XPS-UserToken", token);
        return ok().put("item", new JSONObject().put("userId", accounts.get(account).id).put("account", account));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", 1);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
