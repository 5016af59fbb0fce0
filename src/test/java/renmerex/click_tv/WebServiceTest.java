/*
 * Checks the WebService client against a local HttpServer on a free loopback port. The server
 * records each request's path and form body and answers with the status and body the test sets.
 * Login.URLClick points the client at this server for each test and is reset afterwards, so every
 * call here builds its URL from that static value.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the WebService client, against a server on this machine that records the request
 * and gives back a set answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * Written and read by the server's handler thread; each test sets status and answer before the
     * call they shape.
     */
    private HttpServer server;
    private String path;
    private String body;
    private int status = 200;
    private String answer = "[]";

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress() reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            in.transferTo(read);
            body = read.toString(StandardCharsets.UTF_8);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        Login.URLClick = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/";
    }

    @After
    public void stop() {
        server.stop(0);
        Login.URLClick = "";
    }

    @Test
    public void postsTheEncodedFormToTheBaseUrlAndNullArgumentsGoOutEmpty() {
        answer = "[{\"ID\":\"7\"}]";
        JSONArray result = new WebService().ListChaines("Bouquet TNT", "1", null, "été & co", null, "0");

        assertEquals("/ws/WS_ListChaines.php", path);
        // Null cat and lang go out as empty fields. The search value is UTF-8 form-encoded: é
        // becomes %C3%A9, a space becomes + and & becomes %26.
        assertEquals("pays=Bouquet+TNT&typefilm=1&cat=&search=%C3%A9t%C3%A9+%26+co&lang=&REPLAY=0", body);
        assertEquals("7", result.optJSONObject(0).optString("ID"));
    }

    @Test
    public void givesNullForTheOtherKindOfAnswerAnErrorStatusOrNoServer() throws Exception {
        answer = "{\"RESET\":1}";
        WebService ws = new WebService();
        // An object answer gives null from the array call but is read by the object call; an array
        // answer gives null from the object call.
        assertNull(ws.callArrayWS("WS_GetInfoBox.php", ""));
        assertEquals(1, ws.callJSONWS("WS_GetInfoBox.php", "").getInt("RESET"));

        answer = "[{\"ID\":\"1\"}]";
        assertNull(ws.callJSONWS("WS_GetDetailSeries.php", "ID=1"));

        answer = "null";
        assertNull(ws.GetMessages("demo"));

        // A 500 status gives null even with a valid body, and once the server is stopped ListPays
        // gives null instead of throwing.
        status = 500;
        answer = "[]";
        assertNull(ws.callArrayWS("WS_ListPays.php", ""));

        server.stop(0);
        assertNull(ws.ListPays("demo"));
    }
}
