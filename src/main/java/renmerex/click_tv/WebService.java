/*
 * Sends form-encoded POST requests to the web service and turns each JSON answer into a JSONArray
 * or JSONObject. Each public method builds its body with form(), joins base() with a script name,
 * and goes through call(), which posts, reads and parses the answer; callArrayWS and
 * callJSONWSGlobale then keep only the expected kind. Several calls read the static Login fields
 * (URLClick, login, password, device_id, typeDevice), so those must be set before the calls that
 * use them. Every request blocks its caller until it returns or times out.
 */
package renmerex.click_tv;

import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Synchronous client of the web service: a form POST to the base URL + "WS_<Name>.php", a JSON
 * answer. Each call gives null when it fails or when the answer is not of the expected kind.
 */
public class WebService {

    /**
     * StrictMode.setThreadPolicy acts on the calling thread only, so the permissive policy covers
     * the thread that builds this instance and not threads that did not.
     */
    public WebService() {
        // Screens and timers call the web service directly, the UI thread included.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * A top-level JSON object, string or number from the server gives null here, the same as a
     * network failure, so callers can't tell an error object apart from no answer.
     */
    public JSONArray callArrayWS(String name, String params) {
        Object answer = call(base() + name, params);
        return answer instanceof JSONArray ? (JSONArray) answer : null;
    }

    public JSONObject callJSONWS(String name, String params) {
        return callJSONWSGlobale(base() + name, params);
    }

    /**
     * Takes a full URL and skips base(); callJSONWS is this call with base() put in front of the
     * name.
     */
    public JSONObject callJSONWSGlobale(String url, String params) {
        Object answer = call(url, params);
        return answer instanceof JSONObject ? (JSONObject) answer : null;
    }

    /**
     * The version goes out as a decimal string, so 42 is sent as "version=42"; "device" is
     * whatever Login.typeDevice holds at call time.
     */
    public JSONArray Connect(String login, String password, String uuid, int version) {
        return callArrayWS("WS_ConnectNew.php", form("login", login, "password", password,
                "device", Login.typeDevice, "version", String.valueOf(version), "UUID", uuid));
    }

    public JSONArray ConnectPayant(String login, String password, String pays) {
        return callArrayWS("WS_ConnectPayant.php", form("login", login, "password", password, "pays", pays));
    }

    public JSONArray Disconnect(String login) {
        return callArrayWS("WS_Disconnect.php", form("login", login));
    }

    public JSONArray Reconnect(String login) {
        return callArrayWS("WS_Reconnect.php", form("login", login));
    }

    public JSONArray SendConnect(String login, String password, String uuid, int version) {
        return callArrayWS("WS_SendConnect.php", form("login", login, "password", password,
                "UUID", uuid, "version", String.valueOf(version)));
    }

    /**
     * The signed-in account: the login, password and device id that Login keeps.
     */
    public JSONArray GetCompte() {
        return callArrayWS("WS_GetInfoCompte.php", form("UUID", Login.device_id, "login", Login.login,
                "password", Login.password));
    }

    public JSONArray GetMessages(String login) {
        return callArrayWS("WS_GetMessages.php", form("login", login));
    }

    public JSONArray ReadMessage(String id) {
        return callArrayWS("WS_ReadMessage.php", form("ID", id));
    }

    public JSONArray ListPays(String login) {
        return callArrayWS("WS_ListPays.php", form("login", login));
    }

    public JSONArray ListPaysReplay(String login) {
        return callArrayWS("WS_ListPaysReplay.php", form("login", login));
    }

    public JSONArray ListChaines(String pays, String typefilm, String idcat, String search, String lang, String replay) {
        return callArrayWS("WS_ListChaines.php", form("pays", pays, "typefilm", typefilm, "cat", idcat,
                "search", search, "lang", lang, "REPLAY", replay));
    }

    public JSONArray ListSeries(String cat) {
        return callArrayWS("WS_ListSeries.php", form("cat", cat));
    }

    public JSONArray GetLienChaineUser(String login, String id) {
        return callArrayWS("WS_GetLienChaineUser.php", form("user", login, "idchaine", id));
    }

    public JSONArray GetLienChaineCanal(String login, String number) {
        return callArrayWS("WS_GetLienChaineCanal.php", form("user", login, "canal", number));
    }

    /**
     * replayDay false: the current and next programmes; true: the programmes of that date.
     */
    public JSONArray ListEPGChaine(String idepg, boolean replayDay, String date) {
        // DATEREPLAY is sent even when replayDay is false; with a null date form() sends it empty.
        return callArrayWS("WS_ListEPGChaine.php", form("IDCHAINE", idepg, "REPLAY", replayDay ? "1" : "0",
                "DATEREPLAY", date));
    }

    public JSONArray ListCategorie(String lang) {
        return callArrayWS("WS_ListCategorie.php", form("lang", lang));
    }

    public JSONArray ListCategorieWebRadio() {
        return callArrayWS("WS_ListCategorieWebRadio.php", "");
    }

    public JSONArray ListLangues(String login) {
        return callArrayWS("WS_ListLangues.php", form("login", login));
    }

    public JSONArray ListFilmsSuggestions(String id) {
        return callArrayWS("WS_ListFilmsSuggestions.php", form("ID", id));
    }

    public JSONObject GetDetailSeries(String id) {
        return callJSONWS("WS_GetDetailSeries.php", form("ID", id));
    }

    public JSONArray GetListEpisodes(String serie, String season) {
        return callArrayWS("WS_GetListEpisodes.php", form("IDSERIE", serie, "IDSAISON", season, "login", Login.login));
    }

    public JSONObject GetFilmPosition(String id, Boolean serie) {
        // Boolean.TRUE.equals makes a null serie count as false, so null sends SERIE=0 and does
        // not throw.
        return callJSONWS("WS_GetFilmPosition.php", form("ID", id, "SERIE", Boolean.TRUE.equals(serie) ? "1" : "0",
                "login", Login.login));
    }

    private static String base() {
        // Only an exactly empty Login.URLClick falls back to the Retrofit base. The script name is
        // appended with no separator, so either base must end with "/" for "WS_ListPays.php" to
        // form a valid path.
        return "".equals(Login.URLClick) ? RetrofitClientInstance.BASE_URL : Login.URLClick;
    }

    /**
     * The form body "a=1&b=2"; a null value goes out empty.
     */
    private static String form(String... pairs) {
        StringBuilder body = new StringBuilder();
        try {
            // Keys and values alternate, so an odd number of arguments makes pairs[i + 1] throw
            // ArrayIndexOutOfBoundsException. No arguments give an empty body.
            for (int i = 0; i < pairs.length; i += 2) {
                if (i > 0) {
                    body.append('&');
                }
                // Only values are URL-encoded, because the keys are fixed strings in this class.
                // Example: form("login", "a b", "pays", null) gives "login=a+b&pays=".
                body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached in
            // practice; the checked exception is turned into an unchecked one.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private static Object call(String url, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A 15-second connect and read limit: a slow server fails as a SocketTimeoutException,
            // an IOException, and so gives null rather than blocking forever.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            // Without doOutput, getOutputStream would throw and no body could be sent with the
            // POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // An empty params string, as in ListCategorieWebRadio, sends a zero-length body.
            out.write(params.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, other 2xx codes included, gives null without the body
            // being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; with an 8192-byte buffer it
            // does not return 0, so the > 0 test stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // nextValue parses only the first JSON value and ignores anything after it. An empty
            // body throws JSONException, which gives null below.
            return new JSONTokener(body.toString("UTF-8")).nextValue();
        } catch (IOException | JSONException e) {
            // Network and parse errors both end as a printed stack trace and null, so callers see
            // only success or null.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return on a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
