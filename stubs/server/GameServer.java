/*
 * Stand-in for the game's server, which is not here and is not rebuilt: a plain in-memory version
 * of the services/*.php calls the app makes, JDK only (com.sun.net.httpserver). Every call is a
 * form POST (upload_file.php a multipart one); every answer is JSON computed from the state below
 * and the request: {"result":"success", ...} or {"result":"error","messages":[...]}.
 * Numbers the app parses (capital, banc, total_players, prix_vente, ...) are strings of whole
 * numbers, as the Entity classes expect.
 *
 * Run alone:   java stubs/server/GameServer.java [port]     (port 18080 by default)
 * The tests start it in-process with GameServer.start(port).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    static final String[] POSITIONS = {"att", "mil", "def", "gar"};
    static final Map<String, Integer> SLOTS = new LinkedHashMap<>();
    static {
        SLOTS.put("gar", 1);
        SLOTS.put("def", 5);
        SLOTS.put("mil", 5);
        SLOTS.put("att", 4);
    }
    static final int STARTING_CAPITAL = 100;
    static final int SQUAD_LIMIT = 4;

    static class Account {
        String id, gender, first_name, last_name, nickname, email, password, date_created;
        int capital = STARTING_CAPITAL;
        int banc = SQUAD_LIMIT;
        final List<String> squad = new ArrayList<>();
        final Map<String, String> compo = new LinkedHashMap<>();
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Map<String, Object>> clubs = new ArrayList<>();
    final Map<String, Map<String, Object>> players = new LinkedHashMap<>();
    int nextMatchDay = 1;

    GameServer() {
        String[][] catalogue = {
                {"Paris", "France"}, {"Marseille", "France"}, {"Lyon", "France"}};
        for (int c = 0; c < catalogue.length; c++) {
            Map<String, Object> club = new LinkedHashMap<>();
            club.put("id", String.valueOf(c + 1));
            club.put("label", catalogue[c][0]);
            club.put("statut", "1");
            club.put("priorite_affichage", String.valueOf(c + 1));
            clubs.add(club);
            // Each club has a cheap and a dear player of every position.
            for (String poste : POSITIONS) {
                for (int price : new int[]{10, 45}) {
                    Map<String, Object> player = new LinkedHashMap<>();
                    player.put("id", String.valueOf(players.size() + 1));
                    player.put("id_club", club.get("id"));
                    player.put("club", catalogue[c][0]);
                    player.put("nom", poste.toUpperCase() + " " + catalogue[c][0] + " " + price);
                    player.put("poste", poste);
                    player.put("pays", catalogue[c][1]);
                    player.put("coef1", String.valueOf(price / 5));
                    player.put("coef2", String.valueOf(price / 10));
                    player.put("prix_vente", String.valueOf(price));
                    player.put("salaire", String.valueOf(price / 5 + 1));
                    players.put((String) player.get("id"), player);
                }
            }
        }
    }

    // ------------------------------------------------------------------ the calls

    synchronized Map<String, Object> answer(String call, Map<String, String> p, Map<String, byte[]> files) {
        switch (call) {
            case "register.php":
                return register(p);
            case "login.php": {
                Account account = authenticate(p);
                return account == null ? error("Wrong email or password") : success("data_user", userInfos(account));
            }
            case "get_terms_and_conditions.php":
                return success("data", Arrays.asList(terms()));
        }
        Account account = authenticate(p);
        if (account == null) {
            return error("Wrong email or password");
        }
        switch (call) {
            case "get_user_infos.php":
                return success("data_user", userInfos(account));
            case "get_clubs.php":
                return success("data", clubs);
            case "get_players.php": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> player : players.values()) {
                    if (player.get("id_club").equals(p.get("id_club")) && player.get("poste").equals(p.get("id_position"))) {
                        list.add(player);
                    }
                }
                return success("data", list);
            }
            case "buy_player.php":
                return buyPlayer(account, p.get("id_player"));
            case "get_effectifs.php":
                return success("data", squadPlayers(accountOf(p.get("id_user"), account), p.get("poste")));
            case "get_compo.php":
                return getCompo(accountOf(p.get("id_user"), account));
            case "set_compo.php":
                return setCompo(account, p);
            case "get_days_infos.php": {
                Map<String, Object> days = new LinkedHashMap<>();
                for (int i = 1; i <= 5; i++) {
                    days.put("journee_" + i, String.valueOf(nextMatchDay + i - 1));
                }
                return success("data", days);
            }
            case "get_users.php": {
                List<Object> list = new ArrayList<>();
                for (Account other : accounts.values()) {
                    if (!(other == account && "1".equals(p.get("exclude_logged_user")))) {
                        list.add(publicInfos(other));
                    }
                }
                return success("data", list);
            }
            case "upload_file.php": {
                if (files.isEmpty()) {
                    return error("No file received");
                }
                Map<String, Object> answer = success("file_name", files.keySet().iterator().next());
                answer.put("file_size", String.valueOf(files.values().iterator().next().length));
                Map<String, Object> parameters = new LinkedHashMap<>(p);
                parameters.remove("password");
                parameters.remove("secret_key");
                answer.put("parameters", parameters);
                return answer;
            }
        }
        return null;
    }

    Map<String, Object> register(Map<String, String> p) {
        List<String> messages = new ArrayList<>();
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        if (email.isEmpty()) {
            messages.add("The email is empty");
        }
        if (password.isEmpty()) {
            messages.add("The password is empty");
        } else if (!password.equals(p.get("password2"))) {
            messages.add("The two passwords are different");
        }
        for (Account other : accounts.values()) {
            if (other.email.equalsIgnoreCase(email) && !email.isEmpty()) {
                messages.add("This email is already used");
            }
        }
        if (!messages.isEmpty()) {
            return error(messages.toArray(new String[0]));
        }
        Account account = new Account();
        account.id = String.valueOf(accounts.size() + 1);
        account.email = email;
        account.password = password;
        account.gender = p.getOrDefault("gender", "");
        account.first_name = p.getOrDefault("first_name", "");
        account.last_name = p.getOrDefault("last_name", "");
        account.nickname = p.getOrDefault("nickname", "");
        account.date_created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String poste : SLOTS.keySet()) {
            for (String slot : slotsOf(poste)) {
                account.compo.put(slot, "");
            }
        }
        accounts.put(account.id, account);
        return success("data_user", userInfos(account));
    }

    Map<String, Object> buyPlayer(Account account, String idPlayer) {
        Map<String, Object> player = players.get(idPlayer);
        if (player == null) {
            return error("This player does not exist");
        }
        if (account.squad.contains(idPlayer)) {
            return error("This player is already in your squad");
        }
        if (account.squad.size() >= account.banc) {
            return error("Your squad is full");
        }
        int price = Integer.parseInt((String) player.get("prix_vente"));
        if (price > account.capital) {
            return error("Your capital is too low to buy this player");
        }
        account.squad.add(idPlayer);
        account.capital -= price;
        return success("data_user", userInfos(account));
    }

    Map<String, Object> getCompo(Account account) {
        Map<String, Object> compo = new LinkedHashMap<>();
        compo.put("id_utilisateur", account.id);
        Map<String, Object> slotPlayers = new LinkedHashMap<>();
        for (Map.Entry<String, String> slot : account.compo.entrySet()) {
            compo.put(slot.getKey(), slot.getValue());
            Object player = players.get(slot.getValue());
            slotPlayers.put(slot.getKey(), player == null ? new LinkedHashMap<>() : player);
        }
        Map<String, Object> answer = success("data", Arrays.asList(compo));
        answer.put("data_players", slotPlayers);
        return answer;
    }

    Map<String, Object> setCompo(Account account, Map<String, String> p) {
        String idPlayer = p.getOrDefault("id_player", "");
        if (!account.squad.contains(idPlayer)) {
            return error("This player is not in your squad");
        }
        if ("send_to_bench".equals(p.get("action"))) {
            for (Map.Entry<String, String> slot : account.compo.entrySet()) {
                if (slot.getValue().equals(idPlayer)) {
                    slot.setValue("");
                    return success("data", getCompo(account).get("data"));
                }
            }
            return error("This player is not on the field");
        }
        if ("send_to_field".equals(p.get("action")) && SLOTS.containsKey(p.get("type_poste"))) {
            if (account.compo.containsValue(idPlayer)) {
                return error("This player is already on the field");
            }
            for (String slot : slotsOf(p.get("type_poste"))) {
                if (account.compo.get(slot).isEmpty()) {
                    account.compo.put(slot, idPlayer);
                    return success("data", getCompo(account).get("data"));
                }
            }
            return error("No free place for this position");
        }
        return error("Unknown action");
    }

    // ------------------------------------------------------------------ state helpers

    static List<String> slotsOf(String poste) {
        List<String> slots = new ArrayList<>();
        int count = SLOTS.get(poste);
        for (int i = 1; i <= count; i++) {
            slots.add(count == 1 ? poste : poste + i);
        }
        return slots;
    }

    Account authenticate(Map<String, String> p) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(p.getOrDefault("email", "")) && account.password.equals(p.get("password"))) {
                return account;
            }
        }
        return null;
    }

    Account accountOf(String id, Account otherwise) {
        return accounts.getOrDefault(id == null ? "" : id, otherwise);
    }

    List<Object> squadPlayers(Account account, String poste) {
        List<Object> list = new ArrayList<>();
        for (String id : account.squad) {
            if (poste == null || poste.isEmpty() || players.get(id).get("poste").equals(poste)) {
                list.add(players.get(id));
            }
        }
        return list;
    }

    Map<String, Object> publicInfos(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", account.id);
        user.put("nickname", account.nickname);
        user.put("first_name", account.first_name);
        user.put("last_name", account.last_name);
        user.put("gender", account.gender);
        user.put("date_created", account.date_created);
        user.put("has_profile_picture", "0");
        return user;
    }

    Map<String, Object> userInfos(Account account) {
        Map<String, Object> user = publicInfos(account);
        user.put("email", account.email);
        int salaries = 0;
        for (String id : account.squad) {
            salaries += Integer.parseInt((String) players.get(id).get("salaire"));
        }
        user.put("capital", String.valueOf(account.capital));
        user.put("banc", String.valueOf(account.banc));
        user.put("total_players", String.valueOf(account.squad.size()));
        user.put("total_salaries", String.valueOf(salaries));
        user.put("data_effectif", squadPlayers(account, null));
        return user;
    }

    static Map<String, Object> terms() {
        Map<String, Object> terms = new LinkedHashMap<>();
        terms.put("id", "1");
        terms.put("type", "app");
        terms.put("title_fr", "Conditions d'utilisation");
        terms.put("title_en", "Terms and Conditions");
        terms.put("terms_fr", "<p>Le jeu est gratuit. Votre compte est personnel.</p>");
        terms.put("terms_en", "<p>The game is free. Your account is personal.</p>");
        return terms;
    }

    static Map<String, Object> success(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", "success");
        answer.put(key, value);
        return answer;
    }

    static Map<String, Object> error(String... messages) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", "error");
        answer.put("messages", Arrays.asList(messages));
        return answer;
    }

    // ------------------------------------------------------------------ HTTP

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> parameters = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), parameters, files);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        Map<String, Object> answer = path.startsWith("/services/") ? answer(call, parameters, files) : null;
        int status = answer == null ? 404 : 200;
        byte[] json = toJson(answer == null ? error("Unknown service " + path) : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /**
     * Splits a multipart/form-data body: parts with a filename go to files (name → bytes), the
     * others to parameters. ISO-8859-1 maps each byte to one char, so the file bytes stay intact.
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> parameters, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                parameters.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static String headerValue(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) {
            start = headers.indexOf(";" + key + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    static String toJson(Object value) {
        StringBuilder json = new StringBuilder();
        if (value instanceof Map) {
            json.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            json.append('}');
        } else if (value instanceof List) {
            json.append('[');
            for (Object item : (List<?>) value) {
                json.append(json.length() > 1 ? "," : "").append(toJson(item));
            }
            json.append(']');
        } else if (value == null) {
            json.append("null");
        } else {
            json.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    json.append('\\').append(c);
                } else if (c < 0x20) {
                    json.append(String.format("\\u%04x", (int) c));
                } else {
                    json.append(c);
                }
            }
            json.append('"');
        }
        return json.toString();
    }

    /**
     * Starts the stand-in on the port, once per JVM: a later call leaves the running one in place.
     */
    public static synchronized void start(int port) throws IOException {
        if (System.getProperty("gameserver.port") != null) {
            return;
        }
        final GameServer gameServer = new GameServer();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", gameServer::handle);
        httpServer.start();
        System.setProperty("gameserver.port", String.valueOf(port));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Game server stand-in listening on http://localhost:" + port + "/");
    }
}
