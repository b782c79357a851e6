/*
 * Stand-in for the camera cloud API server (a server that can't be had here): HTTPS on 127.0.0.1
 * with the key the build made (target/android/standin.p12, which the test JVM trusts). It keeps
 * accounts, their tokens and bound devices, and answers each path from the request it gets.
 */
package standin;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class CloudServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> devices = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public CloudServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(this);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    /** "127.0.0.1:PORT", for setLibraryPath. */
    public String address() {
        return "127.0.0.1:" + server.getPort();
    }

    public void addUser(String username, String password, String... deviceIds) {
        passwords.put(username, password);
        devices.put(username, new ArrayList<>(List.of(deviceIds)));
    }

    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest();
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    private static MockResponse answer(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) p.put(name, url.queryParameter(name));
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        for (String name : form.queryParameterNames()) p.put(name, form.queryParameter(name));
        String path = url.encodedPath();

        if (path.equals("/v3/login")) {
            String username = p.get("username");
            if (username == null || !p.get("password").equals(passwords.get(username))) {
                return answer(401, "{\"error\":\"wrong username or password\"}");
            }
            String token = "tk-" + username + "-" + (tokens.size() + 1);
            tokens.put(token, username);
            return answer(200, token);
        }
        if (path.equals("/v3/server")) {
            return answer(200, "{\"api\":" + quote(address()) + "}");
        }
        String auth = request.getHeader("Authorization");
        String user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (user == null) {
            return answer(401, "{\"error\":\"not logged in\"}");
        }
        List<String> own = devices.get(user);
        String paging = "\"page\":" + p.get("page") + ",\"size\":" + p.get("size");
        switch (path) {
            case "/v3/logout":
                tokens.remove(auth.substring(7));
                return answer(200, "{\"username\":" + quote(user) + "}");
            case "/v3/user/devices": {
                int page = Integer.parseInt(p.get("page"));
                int size = Integer.parseInt(p.get("size"));
                List<String> shown = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(own.size(), page * size); i++) shown.add(quote(own.get(i)));
                return answer(200, "{" + paging + ",\"type\":" + quote(p.get("type")) + ",\"total\":" + own.size()
                        + ",\"devices\":" + shown + "}");
            }
            case "/v3/notice/move/list":
            case "/v3/notice/video/list":
                return answer(200, "{" + paging + ",\"timestamp\":" + p.get("timestamp") + ",\"did\":"
                        + quote(p.get("did")) + ",\"notices\":[]}");
            case "/v3/token/download/pic":
            case "/v3/token/download/video":
            case "/v3/token/download/replay": {
                String key = p.containsKey("key") ? p.get("key") : p.get("did") + "/" + p.get("sdomain");
                return answer(200, "{\"region\":\"oss-cn-hangzhou\",\"bucket\":" + quote(user + "-media")
                        + ",\"key\":" + quote(key) + ",\"accessKeyId\":" + quote("STS." + user)
                        + ",\"accessKeySecret\":" + quote(Integer.toHexString(auth.hashCode()))
                        + ",\"securityToken\":" + quote(auth.substring(7)) + "}");
            }
            case "/v3/app/flag":
            case "/v3/bind/unbind":
                if (!own.contains(p.get("did"))) return answer(404, "{\"error\":\"device not bound\"}");
                if (path.equals("/v3/bind/unbind")) own.remove(p.get("did"));
                return answer(200, "{\"did\":" + quote(p.get("did")) + "}");
            default:
                return answer(404, "{\"error\":\"no such path\"}");
        }
    }
}
