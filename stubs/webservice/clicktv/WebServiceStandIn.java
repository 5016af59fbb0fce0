// Stand-in for the click_tv web service (shared/webservice.md): a small working HTTP server on
// 127.0.0.1 that answers the app's form-encoded POSTs to /WS_<Name>.php with JSON computed from a
// data file (stubs/webservice/data.json) and the form fields. Only the JDK's HttpServer and Gson.
// Use: WebServiceStandIn.start(0, "stubs/webservice/data.json") in a test (Login.URLClick =
// baseUrl()), or run main(port, file). Links in the data that start with "/" are answered with
// this server's host in front; the programme guide is relative to today (JOUR 0 = today); the data
// lives in memory (data()) and requests are handled one at a time (synchronized on the stand-in).
package clicktv;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class WebServiceStandIn {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Film fields of every ListChaines row: "" (HD "0") where they don't apply. */
    private static final String[] DETAIL = {"DESCRIPTION", "DATE_SORTIE", "CLASSIFICATION", "BA", "VOST", "HD",
            "AUDIOLANG", "GENRE"};

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Function<Map<String, String>, JsonElement>> calls = new HashMap<>();

    private WebServiceStandIn(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        register();
    }

    /** Reads dataFile and serves it on 127.0.0.1:port (0 = any free port). */
    public static WebServiceStandIn start(int port, String dataFile) {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            JsonObject data = new Gson().fromJson(in, JsonObject.class);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            WebServiceStandIn standIn = new WebServiceStandIn(server, data);
            server.createContext("/", standIn::handle);
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/": the value for Login.URLClick. */
    public String baseUrl() {
        return host() + "/";
    }

    /** The live data: a change made here is seen by the next request. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/webservice/data.json";
        System.out.println(start(port, file).baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Function<Map<String, String>, JsonElement> call = calls.get(path.substring(path.lastIndexOf('/') + 1));
            if (call == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Unknown call " + path);
                return;
            }
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            JsonElement answer;
            synchronized (this) {
                answer = call.apply(form);
            }
            send(ex, 200, "application/json; charset=utf-8", answer == null ? "null" : answer.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "a=1&b=2", URL-encoded or raw: split on & and the first =, then URL-decode when possible. */
    private static void parseForm(String body, Map<String, String> form) {
        if (body == null) return;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // a raw value with a stray '%'
        }
    }

    // ---------------------------------------------------------------- calls

    private void register() {
        calls.put("WS_GetUrlWebService.php", f -> obj("URLWEBSERVICE", baseUrl()));
        calls.put("WS_ConnectNew.php", this::connect);
        calls.put("WS_SendConnect.php", f -> connectionState(f, "1"));
        calls.put("WS_Reconnect.php", f -> connectionState(f, "1"));
        calls.put("WS_Disconnect.php", f -> connectionState(f, "0"));
        calls.put("WS_GetInfoCompte.php", this::infoCompte);
        calls.put("WS_GetInfoBox.php", this::infoBox);
        calls.put("WS_GetMessages.php", this::messages);
        calls.put("WS_ReadMessage.php", this::readMessage);
        calls.put("WS_ListPays.php", f -> rows("bouquets", b -> true, this::bouquetRow));
        calls.put("WS_ListPaysReplay.php",
                f -> rows("bouquets", b -> channelsOf(s(b, "NOM"), true).size() > 0, this::bouquetRow));
        calls.put("WS_ConnectPayant.php", this::connectPayant);
        calls.put("WS_ListChaines.php", this::listChaines);
        calls.put("WS_GetLienChaineUser.php", this::lienChaineUser);
        calls.put("WS_GetLienChaineCanal.php", this::lienChaineCanal);
        calls.put("WS_ListChainesByUser.php", f -> channelsOf(p(f, "pays"), false));
        calls.put("WS_ListEPGChaine.php", this::listEpg);
        calls.put("WS_GetDateReplay.php", this::dateReplay);
        calls.put("WS_GetLienChaineUserReplay.php", this::lienReplay);
        calls.put("WS_GetLienChaineUserLiveDiff.php", this::lienLiveDiff);
        calls.put("WS_IsFavoriteChaineUser.php", f -> favourite(f, false));
        calls.put("WS_SetChaineFavorisUser.php", f -> favourite(f, true));
        calls.put("WS_ListFavoris.php", this::listFavoris);
        calls.put("WS_GetFilmsNouveautes.php", f -> rows("films", film -> "1".equals(s(film, "NOUVEAUTE"))
                && (p(f, "LANG").isEmpty() || p(f, "LANG").equals(s(film, "LANG"))), this::filmRow));
        calls.put("WS_GetSeriesNouveautes.php", f -> newSeries());
        calls.put("WS_ListSeries.php", this::listSeries);
        calls.put("WS_ListLangues.php", f -> rows("langues", x -> true, x -> copy(x, "ID", "NOM", "LOGO")));
        calls.put("WS_ListCatSerie.php", f -> rows("catseries", x -> true, x -> copy(x, "ID", "NOM", "LOGO")));
        calls.put("WS_ListCategorieWebRadio.php", f -> rows("catradios", x -> true, x -> copy(x, "ID", "NOM", "LOGO")));
        calls.put("WS_ListCategorie.php", this::listCategorie);
        calls.put("WS_ListFilmsSuggestions.php", this::filmsSuggestions);
        calls.put("WS_GetDetailSeries.php", this::detailSeries);
        calls.put("WS_GetListEpisodes.php", this::listEpisodes);
        calls.put("WS_GetFilmPosition.php", f -> obj("POSITION",
                position(p(f, "login"), "1".equals(p(f, "SERIE")) ? "episodes" : "films", p(f, "ID"))));
    }

    // Accounts, devices, messages

    private JsonElement connect(Map<String, String> f) {
        JsonObject account = account(p(f, "login"));
        if (account == null || !s(account, "PASSWORD").equals(p(f, "password"))) {
            return list(obj("statut", 0, "message", "Login ou mot de passe incorrect.", "login", p(f, "login")));
        }
        account.addProperty("CONNECTE", "1");
        account.addProperty("DATE_CONNECT", LocalDateTime.now().format(STAMP));
        return list(obj("statut", 1, "message", "", "login", s(account, "LOGIN")));
    }

    /** SendConnect, Reconnect ("1") and Disconnect ("0"): the login's connection state. */
    private JsonElement connectionState(Map<String, String> f, String connected) {
        JsonObject account = account(p(f, "login"));
        if (account == null) return list(obj("statut", 0));
        account.addProperty("CONNECTE", connected);
        account.addProperty("DATE_CONNECT", LocalDateTime.now().format(STAMP));
        return list(obj("statut", 1));
    }

    private JsonElement infoCompte(Map<String, String> f) {
        JsonObject account = account(p(f, "login"));
        if (account == null || !s(account, "PASSWORD").equals(p(f, "password"))) return null;
        JsonObject copy = account.deepCopy();
        copy.remove("PASSWORD");
        copy.remove("BOUQUETS");
        return list(copy);
    }

    private JsonElement infoBox(Map<String, String> f) {
        JsonObject device = find("devices", "UUID", p(f, "UUID"));
        boolean reset = device != null && "1".equals(s(device, "RESET"));
        if (reset) device.addProperty("RESET", "0"); // reported once, then cleared
        return obj("RESET", reset ? 1 : 0);
    }

    /** The oldest (first in the data) unread message of the login, or null. */
    private JsonElement messages(Map<String, String> f) {
        for (JsonObject m : objects(arr("messages"))) {
            if (s(m, "LOGIN").equals(p(f, "login")) && !"1".equals(s(m, "LU"))) {
                return list(obj("ID", s(m, "ID"), "COMMENTAIRE", s(m, "COMMENTAIRE")));
            }
        }
        return null;
    }

    private JsonElement readMessage(Map<String, String> f) {
        JsonObject m = find("messages", "ID", p(f, "ID"));
        if (m == null) return list(obj("statut", 0));
        m.addProperty("LU", "1");
        return list(obj("statut", 1));
    }

    // Bouquets and channels

    /** The paid-bouquet (purchase) check: never grants. 2 = not in the account's offer, 0 = refused. */
    private JsonElement connectPayant(Map<String, String> f) {
        JsonObject account = account(p(f, "login"));
        if (account == null) return list(obj("statut", 0, "message", "Login ou mot de passe incorrect."));
        for (JsonElement b : account.has("BOUQUETS") ? account.getAsJsonArray("BOUQUETS") : new JsonArray()) {
            if (b.getAsString().equals(p(f, "pays"))) {
                return list(obj("statut", 0, "message", "Mot de passe incorrect."));
            }
        }
        return list(obj("statut", 2, "message", "Ce bouquet n'est pas compris dans votre offre."));
    }

    /** typefilm 1: films (cat, search, lang); else pays: its channels (REPLAY 1: with replay only); else
     *  typefilm 2: the radios of cat; else []. */
    private JsonElement listChaines(Map<String, String> f) {
        String cat = p(f, "cat");
        if ("1".equals(p(f, "typefilm"))) {
            String search = p(f, "search").toLowerCase();
            String lang = p(f, "lang");
            return rows("films", film -> (cat.isEmpty() || cat.equals(s(film, "CAT")))
                    && (search.isEmpty() || s(film, "NOM").toLowerCase().contains(search))
                    && (lang.isEmpty() || lang.equals(s(film, "LANG"))), this::filmRow);
        }
        if (!p(f, "pays").isEmpty()) return channelsOf(p(f, "pays"), "1".equals(p(f, "REPLAY")));
        if (!"2".equals(p(f, "typefilm"))) return new JsonArray();
        return rows("radios", radio -> cat.isEmpty() || cat.equals(s(radio, "CAT")), this::radioRow);
    }

    private JsonArray channelsOf(String pays, boolean replayOnly) {
        return rows("chaines", c -> s(c, "PAYS").equals(pays) && (!replayOnly || replayDays(c) > 0), this::channelRow);
    }

    /** A channel or a radio (NUMCANAL "0") by ID; [] when unknown. */
    private JsonElement lienChaineUser(Map<String, String> f) {
        JsonObject c = find("chaines", "ID", p(f, "idchaine"));
        if (c != null) return list(channelRow(c));
        JsonObject radio = find("radios", "ID", p(f, "idchaine"));
        return radio != null ? list(radioRow(radio)) : new JsonArray();
    }

    private JsonElement lienChaineCanal(Map<String, String> f) {
        JsonObject c = p(f, "canal").isEmpty() ? null : find("chaines", "NUMCANAL", p(f, "canal"));
        if (c == null) return null;
        JsonObject row = channelRow(c);
        row.addProperty("nom", s(c, "PAYS"));
        return list(row);
    }

    // Programme guide and replay

    private JsonElement listEpg(Map<String, String> f) {
        List<Prog> guide = guide(p(f, "IDCHAINE"));
        JsonArray out = new JsonArray();
        if ("1".equals(p(f, "REPLAY"))) { // the programmes of one day, or null
            LocalDate day = parseDay(p(f, "DATEREPLAY"));
            for (Prog prog : guide) {
                if (!prog.start.toLocalDate().equals(day)) continue;
                out.add(obj("TITRE", s(prog.e, "TITRE"), "DESCRIPTION", s(prog.e, "DESCRIPTION"),
                        "CATEGORIE", s(prog.e, "CATEGORIE"), "DATEDEBUT", prog.start.format(DAY),
                        "HEUREDEBUT", prog.start.format(HMS),
                        "TPSREPLAY", String.valueOf(Duration.between(prog.start, prog.end).toMinutes()),
                        "ICON", link(s(prog.e, "ICON"))));
            }
            return out.size() == 0 ? null : out;
        }
        LocalDateTime now = LocalDateTime.now().minusHours(intOf(p(f, "DECALAGE"))); // [now, next]
        for (Prog current : guide) {
            if (current.start.isAfter(now) || !now.isBefore(current.end)) continue;
            out.add(epgRow(current, now));
            for (Prog next : guide) {
                if (!next.start.isBefore(current.end)) {
                    out.add(epgRow(next, now));
                    break;
                }
            }
            break;
        }
        return out.size() == 0 ? null : out; // no guide: nothing (the callers test != null, then read [0])
    }

    private JsonObject epgRow(Prog prog, LocalDateTime now) {
        LocalDateTime from = now.isAfter(prog.start) ? now : prog.start;
        return obj("TITRE", s(prog.e, "TITRE"), "DESCRIPTION", s(prog.e, "DESCRIPTION"),
                "CATEGORIE", s(prog.e, "CATEGORIE"),
                "HEUREDEBUT", prog.start.format(HM), "HEUREFIN", prog.end.format(HM),
                "TOTALTEMPS", (int) Duration.between(prog.start, prog.end).toMinutes(),
                "RESTE", (int) Duration.between(from, prog.end).toMinutes(), "ICON", link(s(prog.e, "ICON")));
    }

    private static final class Prog {
        final JsonObject e;
        final LocalDateTime start, end;

        Prog(JsonObject e, LocalDateTime start, LocalDateTime end) {
            this.e = e;
            this.start = start;
            this.end = end;
        }
    }

    /** The guide of one idepg, dated, by start: JOUR days from today; an end at or before the start: next day. */
    private List<Prog> guide(String idepg) {
        List<Prog> out = new ArrayList<>();
        for (JsonObject e : objects(arr("epg"))) {
            if (idepg.isEmpty() || !s(e, "IDEPG").equals(idepg)) continue;
            LocalDate day = LocalDate.now().plusDays(intOf(s(e, "JOUR")));
            LocalDateTime start = day.atTime(LocalTime.parse(s(e, "HEUREDEBUT"), HM));
            LocalDateTime end = day.atTime(LocalTime.parse(s(e, "HEUREFIN"), HM));
            out.add(new Prog(e, start, end.isAfter(start) ? end : end.plusDays(1)));
        }
        out.sort((a, b) -> a.start.compareTo(b.start));
        return out;
    }

    /** The channel's (by ID) replay days, today first, REPLAY of them; null without replay. */
    private JsonElement dateReplay(Map<String, String> f) {
        JsonObject c = find("chaines", "ID", p(f, "IDCHAINE"));
        if (c == null || replayDays(c) <= 0) return null;
        JsonArray out = new JsonArray();
        for (int i = 0; i < replayDays(c); i++) {
            out.add(obj("date", LocalDate.now().minusDays(i).format(YMD)));
        }
        return out;
    }

    /** CHAINE = idepg: {url of that day's replay, seek seconds of HEUREDEBUT (0 for JOURNEE=OUI)}; {} outside. */
    private JsonElement lienReplay(Map<String, String> f) {
        JsonObject c = find("chaines", "IDEPG", p(f, "CHAINE"));
        LocalDate day = parseDay(p(f, "DATEREPLAY"));
        LocalDate today = LocalDate.now();
        if (c == null || replayDays(c) <= 0 || s(c, "REPLAYLIEN").isEmpty() || day == null
                || day.isAfter(today) || !day.isAfter(today.minusDays(replayDays(c)))) {
            return new JsonObject();
        }
        int seek = "OUI".equalsIgnoreCase(p(f, "JOURNEE")) ? 0 : secondsOfDay(p(f, "HEUREDEBUT"));
        return obj("url", link(s(c, "REPLAYLIEN") + "/" + day.format(YMD) + ".m3u8"), "seek", String.valueOf(seek));
    }

    /** CHAINE = idepg, DECALAGE hours: the delayed live when within the channel's replay window. */
    private JsonElement lienLiveDiff(Map<String, String> f) {
        JsonObject c = find("chaines", "IDEPG", p(f, "CHAINE"));
        int decalage = intOf(p(f, "DECALAGE"));
        if (c == null || replayDays(c) <= 0 || s(c, "REPLAYLIEN").isEmpty() || decalage < 0
                || decalage > 24 * replayDays(c)) {
            return obj("statut", "0");
        }
        return obj("statut", "1", "url", link(s(c, "REPLAYLIEN") + "/timeshift.m3u8"),
                "seek", String.valueOf(decalage * 3600), "DECALAGE", String.valueOf(decalage));
    }

    // Favourites and positions

    private JsonElement favourite(Map<String, String> f, boolean toggle) {
        String id = p(f, "IDCHAINE");
        if (account(p(f, "LOGIN")) == null) return obj("Status", false, "Erreur", "Utilisateur inconnu.");
        if (find("chaines", "ID", id) == null) return obj("Status", false, "Erreur", "Chaîne inconnue.");
        JsonArray favs = favourites(p(f, "LOGIN"));
        JsonElement found = null;
        for (JsonElement fav : favs) {
            if (fav.getAsString().equals(id)) found = fav;
        }
        if (toggle && found != null) favs.remove(found);
        if (toggle && found == null) favs.add(id);
        return obj("Status", toggle ? found == null : found != null, "Erreur", "");
    }

    /** favoris.login: the IDs of the login's favourite channels (created empty when absent). */
    private JsonArray favourites(String login) {
        if (!data.has("favoris")) data.add("favoris", new JsonObject());
        JsonObject all = data.getAsJsonObject("favoris");
        if (!all.has(login)) all.add(login, new JsonArray());
        return all.getAsJsonArray(login);
    }

    private JsonElement listFavoris(Map<String, String> f) {
        JsonArray out = new JsonArray();
        String login = p(f, "id_user");
        if (account(login) == null) return out;
        for (JsonElement id : favourites(login)) {
            JsonObject c = find("chaines", "ID", id.getAsString());
            if (c != null) {
                out.add(obj("ID", s(c, "ID"), "NOM", s(c, "CHAINE"), "LOGO", s(c, "LOGO"), "IDEPG", s(c, "IDEPG"),
                        "REPLAY", replayDays(c) > 0 ? 1 : 0, "PAYS", s(c, "PAYS")));
            }
        }
        return out;
    }

    /** Seconds where playback stopped, from positions.login.kind.id (kind films or episodes); 0 when none. */
    private int position(String login, String kind, String id) {
        JsonObject all = data.has("positions") ? data.getAsJsonObject("positions") : new JsonObject();
        JsonObject mine = all.has(login) ? all.getAsJsonObject(login) : new JsonObject();
        JsonObject ofKind = mine.has(kind) ? mine.getAsJsonObject(kind) : new JsonObject();
        return ofKind.has(id) ? intOf(ofKind.get(id).getAsString()) : 0;
    }

    // Films, series, categories

    /** The other films, those of the same category first. */
    private JsonElement filmsSuggestions(Map<String, String> f) {
        String id = p(f, "ID");
        JsonObject film = find("films", "ID", id);
        String cat = film == null ? null : s(film, "CAT");
        JsonArray out = rows("films", x -> !s(x, "ID").equals(id) && s(x, "CAT").equals(cat), this::filmRow);
        out.addAll(rows("films", x -> !s(x, "ID").equals(id) && !s(x, "CAT").equals(cat), this::filmRow));
        return out;
    }

    /** Film categories having films in that language (all when lang is empty). */
    private JsonElement listCategorie(Map<String, String> f) {
        String lang = p(f, "lang");
        return rows("categories", cat -> lang.isEmpty() || rows("films", film -> s(film, "CAT").equals(s(cat, "ID"))
                && s(film, "LANG").equals(lang), x -> x).size() > 0, cat -> copy(cat, "ID", "NOM", "LOGO"));
    }

    /** With a cat field: the series of that category (all when empty); without (ListSerieNew): the new series. */
    private JsonElement listSeries(Map<String, String> f) {
        if (!f.containsKey("cat")) return newSeries();
        String cat = p(f, "cat");
        return rows("series", serie -> cat.isEmpty() || cat.equals(s(serie, "CAT")), serie -> {
            JsonObject row = copy(serie, "ID", "NOM", "DESCRIPTION", "LOGO", "DATE_SORTIE", "CLASSIFICATION", "VOST",
                    "HD", "AUDIOLANG", "GENRE");
            row.addProperty("CHAINE", s(serie, "NOM"));
            row.addProperty("LIEN", link(s(serie, "LIEN")));
            row.addProperty("BA", link(s(serie, "BA")));
            return row;
        });
    }

    private JsonArray newSeries() {
        return rows("series", serie -> "1".equals(s(serie, "NOUVEAUTE")), serie -> copy(serie, "ID", "NOM", "LOGO"));
    }

    private JsonElement detailSeries(Map<String, String> f) {
        JsonObject serie = find("series", "ID", p(f, "ID"));
        if (serie == null) return null;
        JsonObject out = copy(serie, "ID", "NOM", "DESCRIPTION", "LOGO", "GENRE", "VOST", "AUDIOLANG", "DATE_SORTIE",
                "CLASSIFICATION");
        JsonArray seasons = new JsonArray();
        for (JsonObject season : objects(serie.getAsJsonArray("SAISONS"))) {
            seasons.add(copy(season, "IDSAISON", "SAISON", "LOGO"));
        }
        out.add("LISTESAISON", seasons);
        return out;
    }

    /** The episodes of one season, POSITION from the login's positions ("0" when none). */
    private JsonElement listEpisodes(Map<String, String> f) {
        JsonArray out = new JsonArray();
        JsonObject serie = find("series", "ID", p(f, "IDSERIE"));
        for (JsonObject season : objects(serie == null ? null : serie.getAsJsonArray("SAISONS"))) {
            if (!s(season, "IDSAISON").equals(p(f, "IDSAISON"))) continue;
            for (JsonObject episode : objects(season.getAsJsonArray("EPISODES"))) {
                JsonObject row = copy(episode, "ID", "EPISODE", "NUMEPISODE", "DURATION", "LOGO");
                row.addProperty("LIEN", link(s(episode, "LIEN")));
                row.addProperty("POSITION", String.valueOf(position(p(f, "login"), "episodes", s(episode, "ID"))));
                out.add(row);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- rows

    private JsonObject bouquetRow(JsonObject b) {
        return copy(b, "NOM", "type_film", "PARENTAL", "PAYANT", "LOGO");
    }

    /** A ListChaines row: CHAINE the name, NOM the bouquet (channels) or the title, film fields. */
    private JsonObject row(JsonObject src, String chaine, String nom, String numcanal, String idepg, int replay) {
        JsonObject row = obj("ID", s(src, "ID"), "CHAINE", chaine, "NOM", nom, "NUMCANAL", numcanal,
                "LIEN", link(s(src, "LIEN")), "LOGO", s(src, "LOGO"), "IDEPG", idepg, "REPLAY", replay);
        for (String key : DETAIL) {
            String value = s(src, key);
            row.addProperty(key, key.equals("HD") && value.isEmpty() ? "0" : key.equals("BA") ? link(value) : value);
        }
        return row;
    }

    private JsonObject channelRow(JsonObject c) {
        return row(c, s(c, "CHAINE"), s(c, "PAYS"), s(c, "NUMCANAL"), s(c, "IDEPG"), replayDays(c) > 0 ? 1 : 0);
    }

    /** A film: CHAINE, NOM and FILMS all its title. */
    private JsonObject filmRow(JsonObject film) {
        JsonObject row = row(film, s(film, "NOM"), s(film, "NOM"), "0", "", 0);
        row.addProperty("FILMS", s(film, "NOM"));
        return row;
    }

    private JsonObject radioRow(JsonObject radio) {
        return row(radio, s(radio, "NOM"), s(radio, "NOM"), "0", "", 0);
    }

    /** LIEN, BA, url (and guide ICON) values starting with "/" point at this server. */
    private String link(String value) {
        return value.startsWith("/") ? host() + value : value;
    }

    private String host() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray arr(String name) {
        return data.has(name) && data.get(name).isJsonArray() ? data.getAsJsonArray(name) : new JsonArray();
    }

    /** The rows made from the items of data[array] that keep accepts, in data order. */
    private JsonArray rows(String array, Predicate<JsonObject> keep, Function<JsonObject, JsonObject> row) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(arr(array))) {
            if (keep.test(o)) out.add(row.apply(o));
        }
        return out;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array == null ? new JsonArray() : array) {
            if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonObject o : objects(arr(array))) {
            if (s(o, key).equals(value)) return o;
        }
        return null;
    }

    private JsonObject account(String login) {
        return login.isEmpty() ? null : find("accounts", "LOGIN", login);
    }

    /** The data keeps the channel's replay days in REPLAY; the answers give REPLAY 1 (has replay) or 0. */
    private static int replayDays(JsonObject channel) {
        return intOf(s(channel, "REPLAY"));
    }

    /** A value as text, "" when absent or null. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A form field, "" when absent. */
    private static String p(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** yyyyMMdd or yyyy-MM-dd, else null. */
    private static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s, s.contains("-") ? DAY : YMD);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "HH:mm[:ss]" as seconds since midnight, 0 when unreadable. */
    private static int secondsOfDay(String s) {
        String[] parts = s.split(":");
        int seconds = 0;
        for (int i = 0; i < 3; i++) {
            seconds = seconds * 60 + (i < parts.length ? intOf(parts[i]) : 0);
        }
        return parts.length >= 2 ? seconds : 0;
    }

    private static JsonObject copy(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.addProperty(key, s(src, key));
        }
        return out;
    }

    /** An object from name/value pairs: String, Number, Boolean or JsonElement values. */
    private static JsonObject obj(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            out.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return out;
    }

    private static JsonArray list(JsonElement... items) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            out.add(item);
        }
        return out;
    }
}
