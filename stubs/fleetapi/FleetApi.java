// Stand-in for the fleet-management web API: we do not have the real server. It answers the
// calls of the Android app (POST <base>Name/Name) from real in-memory state seeded from
// stubs/fleet-data.json, in the app's wire format (each reply is a JSON string literal that
// wraps the document).
package fleetapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import fleetapi.FleetData.*;

public final class FleetApi {

    /** A reply that is plain text ("1", "0", "-1", "" or an error message), not a document. */
    private record Text(String text) { }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Text OK = new Text("");

    private final HttpServer server;
    private final FleetData d;
    private final Map<String, Function<JsonObject, Object>> routes = new HashMap<>();

    private FleetApi(HttpServer server, FleetData data) {
        this.server = server;
        this.d = data;
        routes.put("Login", this::login);
        routes.put("GetPermission4user", this::permission);
        routes.put("GetPermissionMobile4user", this::permissionMobile);
        routes.put("RetrieveCarHisCounter", this::carHisCounter);
        routes.put("RetrieveCounterCar", this::counterCar);
        routes.put("InsertCarHisCounter", this::insertCounter);
        routes.put("RetrieveCars", this::cars);
        routes.put("RetrieveCarsRegion", this::carsRegion);
        routes.put("RetrieveUsers", this::users);
        routes.put("RetrieveCar", this::car);
        routes.put("InsertCarHisSignature", this::insertCarHis);
        routes.put("RetrieveDamagePlace", this::damagePlaces);
        routes.put("RetrieveCarHises", this::carHises);
        routes.put("RetrieveImages", this::images);
        routes.put("RetrieveInspection", this::inspection);
        routes.put("RetrieveCarsCert", this::carsCert);
        routes.put("RetrieveCarInfoMore", this::carInfoMore);
        routes.put("RetrieveCert4Car", this::cert4Car);
        routes.put("RetrieveCertDone4Car", this::certDone4Car);
        routes.put("InsertCertifications", this::insertCert);
        routes.put("RetrieveHistoryInfoMore", this::historyInfoMore);
        routes.put("RetrieveUsersInfo", this::users);
        routes.put("RetrievePracownikInfoMore", this::pracownikInfoMore);
        routes.put("RetrieveMobiles", this::mobiles);
        routes.put("RetrieveMobile", this::mobile);
        routes.put("InsertHandOverMobile", this::insertHandOverMobile);
        routes.put("RetrieveTels", this::tels);
        routes.put("RetrieveTel", this::tel);
        routes.put("InsertHandOverTelMobile", this::insertHandOverTel);
        routes.put("ParkingSharingFindMain", this::parkingFindMain);
        routes.put("ParkingSharingFacService", this::parkingFavourite);
        routes.put("ParkingSharingFindODS", this::parkingFindODS);
        routes.put("ParkingFahInsert", this::parkingFahInsert);
        routes.put("ParkingSharingFasMain", this::parkingFasMain);
    }

    // =====================================================================================
    // Public API
    // =====================================================================================

    /** Binds 127.0.0.1 on a free port and loads the data file fresh. */
    public static FleetApi start() throws IOException {
        return start(0);
    }

    /** Binds 127.0.0.1 on the given port (0 = a free one) and loads the data file fresh. */
    public static FleetApi start(int port) throws IOException {
        FleetData data = FleetData.load();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        FleetApi api = new FleetApi(server, data);
        server.createContext("/", api::handle);
        server.start();
        return api;
    }

    /** "http://127.0.0.1:&lt;port&gt;/api/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the stand-in (optional argument: the port) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        FleetApi api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(api.baseUrl());
    }

    // =====================================================================================
    // Transport
    // =====================================================================================

    private void handle(HttpExchange ex) throws IOException {
        Object result;
        try {
            String name = endpointName(ex.getRequestURI().getPath());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, requestCharset(ex.getRequestHeaders().getFirst("Content-Type")));
            JsonObject body = new JsonObject();
            if (!text.isBlank()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) body = e.getAsJsonObject();
            }
            Function<JsonObject, Object> route = routes.get(name);
            if (route == null) {
                result = new Text("Nieznana metoda: " + name);
            } else {
                synchronized (d) {
                    result = route.apply(body);
                }
            }
        } catch (RuntimeException e) {
            result = new Text("Błąd: " + e);
        }
        String inner = result instanceof Text t ? clean(t.text()) : GSON.toJson(cleanTree(GSON.toJsonTree(result)));
        byte[] out = GSON.toJson(inner).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** ".../api/Name/Name" -> "Name". */
    private static String endpointName(String path) {
        int i = path.indexOf("/api/");
        String rest = i >= 0 ? path.substring(i + 5) : path;
        for (String part : rest.split("/")) if (!part.isEmpty()) return part;
        return "";
    }

    private static Charset requestCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).trim().replace("\"", ""));
                    } catch (RuntimeException ignored) {
                        // fall through to the default
                    }
                }
            }
        }
        return StandardCharsets.ISO_8859_1;
    }

    /** The app deletes every backslash of a reply, so no value may need escaping. */
    private static String clean(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '"') b.append('\'');
            else if (c == '\\') b.append('/');
            else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f) b.append(' ');
            else b.append(c);
        }
        return b.toString();
    }

    private static JsonElement cleanTree(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(cleanTree(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if (!x.getValue().isJsonNull()) o.add(x.getKey(), cleanTree(x.getValue()));
            }
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(clean(e.getAsString()));
        }
        return e;
    }

    // ---- request values: numbers may come as "12", strings as numbers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        return e.getAsString();
    }

    /** An integer key sent as a number or as numeric text; def when missing, "null" or not a number. */
    private static int num(JsonObject o, String key, int def) {
        Integer v = optNum(o, key);
        return v == null ? def : v;
    }

    private static Integer optNum(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) return null;
        s = s.trim();
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    private static String base64(String s) {
        return s == null ? null : s.replaceAll("\\s", "");
    }

    private static Map<String, Object> row() {
        return new LinkedHashMap<>();
    }

    private User who(JsonObject body) {
        return d.userByLogin(str(body, "login"));
    }

    // =====================================================================================
    // Login and permissions
    // =====================================================================================

    private Object login(JsonObject b) {
        User u = d.userByLogin(str(b, "Login"));
        String password = str(b, "Password");
        if (u == null || u.password == null || !u.password.equals(password)) return new Text("0");
        // The stand-in has no mobile licence to grant: it refuses every login whose credentials it
        // accepts.
        return new Text("-1");
    }

    private Object permission(JsonObject b) {
        User u = who(b);
        Map<String, Object> r = row();
        r.put("certyfikaty", u != null && u.certyfikaty);
        r.put("ogledziny", u != null && u.ogledziny);
        r.put("liczniki", u != null && u.liczniki);
        r.put("wydanieZdanie", u != null && u.wydanieZdanie);
        return r;
    }

    private Object permissionMobile(JsonObject b) {
        User u = who(b);
        Map<String, Object> r = row();
        r.put("przekazanieTelefonu", u != null && u.przekazanieTelefonu);
        r.put("przekazanieAparatuWyposazenia", u != null && u.przekazanieAparatuWyposazenia);
        return r;
    }

    // =====================================================================================
    // Cars, odometer readings
    // =====================================================================================

    private List<Car> visibleCars(User u) {
        List<Car> out = new ArrayList<>();
        for (Car c : d.cars) if (FleetData.seesCar(u, c)) out.add(c);
        return out;
    }

    /** ViewCarInfo[]: the cars the login sees. */
    private Object cars(JsonObject b) {
        List<Object> out = new ArrayList<>();
        for (Car c : visibleCars(who(b))) {
            Map<String, Object> r = row();
            r.put("ci_id", c.ci_id);
            r.put("ci_num_rej", c.ci_num_rej);
            out.add(r);
        }
        return out;
    }

    /** ViewCarInfo[]: the cars the login sees in the login's region (all it sees if it has none). */
    private Object carsRegion(JsonObject b) {
        User u = who(b);
        List<Object> out = new ArrayList<>();
        for (Car c : visibleCars(u)) {
            if (u.region != null && !u.region.equalsIgnoreCase(c.ci_region)) continue;
            Map<String, Object> r = row();
            r.put("ci_id", c.ci_id);
            r.put("ci_num_rej", c.ci_num_rej);
            out.add(r);
        }
        return out;
    }

    /** ViewUserCars[]: the cars the login sees, with their odometer. */
    private Object carHisCounter(JsonObject b) {
        List<Object> out = new ArrayList<>();
        for (Car c : visibleCars(who(b))) {
            Map<String, Object> r = row();
            r.put("ci_id", c.ci_id);
            r.put("ci_num_rej", c.ci_num_rej);
            r.put("ci_przebieg", c.ci_przebieg);
            out.add(r);
        }
        return out;
    }

    /** ViewCarCounter[] of one car, newest first. */
    private Object counterCar(JsonObject b) {
        int ciId = num(b, "ci_id", -1);
        List<Counter> list = new ArrayList<>();
        for (Counter c : d.counters) if (c.ci_id == ciId) list.add(c);
        list.sort(Comparator.comparingInt((Counter c) -> c.cl_id).reversed());
        List<Object> out = new ArrayList<>();
        for (Counter c : list) {
            Map<String, Object> r = row();
            r.put("cl_date", c.cl_date);
            r.put("cl_licznik", c.cl_licznik);
            out.add(r);
        }
        return out;
    }

    private Object insertCounter(JsonObject b) {
        User u = who(b);
        if (u == null) return new Text("Nieznany użytkownik");
        Car car = d.car(num(b, "cl_ci_id", -1));
        if (!FleetData.seesCar(u, car)) return new Text("Nie znaleziono pojazdu");
        Integer value = optNum(b, "cl_licznik");
        if (value == null || value < 0) return new Text("Nieprawidłowy stan licznika");
        Counter c = new Counter();
        c.cl_id = d.nextCounterId();
        c.ci_id = car.ci_id;
        c.cl_licznik = value;
        c.cl_date = Dates.now();
        c.cl_record_cid = str(b, "cl_record_cid");
        c.login = u.login;
        d.counters.add(c);
        car.ci_przebieg = value;
        addHistory(car.ci_id, u.us_id, "Odczyt licznika", 0, c.cl_date, value);
        return OK;
    }

    private static String carStatusName(int cid) {
        switch (cid) {
            case -1: return "Do oględzin";
            case 0: return "Nie dotyczy";
            case 1: return "Wydany";
            case 2: return "Wolny";
            case 3: return "Wydany dyspozycyjny";
            case 4: return "Wydany testowanie/wynajem";
            case 5: return "Wydany firma zewnętrzna";
            case 6: return "Magazyn";
            default: return "Status " + cid;
        }
    }

    /** CarInfo of one car, or null. */
    private Object car(JsonObject b) {
        Car c = d.car(num(b, "ci_id", -1));
        if (c == null) return null;
        Map<String, Object> r = row();
        r.put("ci_id", c.ci_id);
        r.put("ci_num_rej", c.ci_num_rej);
        r.put("ci_ck", c.ci_ck);
        r.put("ci_kk", c.ci_kk);
        r.put("ci_przebieg", String.valueOf(c.ci_przebieg));
        r.put("ci_com_name", c.ci_com_name);
        r.put("ci_region", c.ci_region);
        r.put("ci_status_event_cid", c.ci_status_event_cid);
        r.put("ci_us_surname_name", c.us_id > 0 ? d.userName(c.us_id) : "");
        return r;
    }

    private void addHistory(int ciId, int usId, String event, int colour, String date, int licznik) {
        HistoryRow h = new HistoryRow();
        h.ic_id = d.nextHistoryId();
        h.ci_id = ciId;
        h.us_id = usId;
        h.ic_event_name = event;
        h.ic_colour = colour;
        h.ic_date = date;
        h.ic_licznik = licznik;
        d.history.add(h);
    }

    // =====================================================================================
    // Handover / inspection records
    // =====================================================================================

    /** Body: CarHisSignatureWithInspection (eventCid 8 issue, 5 return, 0 inspection). */
    private Object insertCarHis(JsonObject b) {
        Car car = d.car(num(b, "ci_id", -1));
        if (car == null) return new Text("Nie znaleziono pojazdu");
        User author = d.userByLogin(str(b, "who"));
        if (author != null && !FleetData.seesCar(author, car)) return new Text("Brak dostępu do pojazdu");
        int event = num(b, "eventCid", -1);
        int usId = num(b, "us_id", -1);
        Integer licznik = optNum(b, "licznik");
        if (licznik == null || licznik < 0) return new Text("Nieprawidłowy stan licznika");

        List<Damage> newDamages = new ArrayList<>();
        JsonElement dmg = b.get("carDamage");
        if (dmg != null && dmg.isJsonArray()) {
            for (JsonElement e : dmg.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                Damage x = new Damage();
                x.cin_lcin_1_id = num(o, "cin_lcin_1_id", 0);
                x.cin_lcin_2_id = num(o, "cin_lcin_2_id", 0);
                x.cin_info = str(o, "cin_info") == null ? "" : str(o, "cin_info");
                if (FleetData.dictName(d.damagePlaces, x.cin_lcin_1_id).isEmpty())
                    return new Text("Nieznane miejsce uszkodzenia " + x.cin_lcin_1_id);
                newDamages.add(x);
            }
        }

        int typ;
        int holder;
        String eventName;
        int colour;
        if (event == 8) {
            if (car.ci_status_event_cid != 2) return new Text("Pojazd nie jest wolny (" + carStatusName(car.ci_status_event_cid) + ")");
            if (d.user(usId) == null) return new Text("Proszę wybrać użytkownika");
            typ = 0;
            holder = usId;
            eventName = "Wydanie pojazdu";
            colour = 1;
            car.ci_status_event_cid = 1;
            car.us_id = usId;
        } else if (event == 5) {
            if (car.ci_status_event_cid != 1) return new Text("Pojazd nie jest wydany (" + carStatusName(car.ci_status_event_cid) + ")");
            typ = 0;
            holder = car.us_id;
            eventName = "Zdanie pojazdu";
            colour = 2;
            car.ci_status_event_cid = 2;
            car.us_id = 0;
        } else if (event == 0) {
            typ = 6;
            holder = d.user(usId) != null ? usId : car.us_id;
            eventName = "Oględziny pojazdu";
            colour = 0;
        } else {
            return new Text("Nieprawidłowy typ zdarzenia " + event);
        }
        car.ci_przebieg = licznik;

        CarHis h = new CarHis();
        h.ch_id = d.nextCarHisId();
        h.ch_ci_id = car.ci_id;
        h.ch_typ_cid = typ;
        h.ch_event_cid = event;
        long ms = Dates.parse(str(b, "ch_date"));
        h.ch_date_long = ms < 0 ? System.currentTimeMillis() : ms;
        h.ch_date = Dates.showSent(str(b, "ch_date"));
        h.ch_licznik = licznik;
        h.ch_il_kluczy = num(b, "ilosckluczy", 0);
        h.ch_bak = num(b, "stanbaku", 0);
        h.ch_info = str(b, "uwagi") == null ? "" : str(b, "uwagi");
        h.us_id = holder;
        h.who = str(b, "who");
        h.ch_num_rej = car.ci_num_rej;
        h.ch_ck_name = car.ci_ck;
        h.ch_kk_name = car.ci_kk;
        h.ch_reg_name = car.ci_region;
        h.ch_ci_own_com_name = car.ci_com_name;
        h.signature = base64(str(b, "signature"));
        h.adminsignature = base64(str(b, "adminsignature"));
        d.carHis.add(h);

        for (String key : new String[]{"photo1", "photo2", "photo3", "photo4"}) {
            String img = base64(str(b, key));
            if (img == null || img.isEmpty()) continue;
            Image i = new Image();
            i.cri_id = d.nextImageId();
            i.cri_type_cid = typ == 0 ? 10 : 37;
            i.cri_rec_id = h.ch_id;
            i.cri_image = img;
            d.images.add(i);
        }
        for (Damage x : newDamages) {
            x.cin_id = d.nextDamageId();
            x.ci_id = car.ci_id;
            x.ch_id = h.ch_id;
            x.cin_status_cid = 1;
            x.cin_date = h.ch_date;
            d.damages.add(x);
        }
        addHistory(car.ci_id, holder, eventName, colour, h.ch_date, licznik);
        return OK;
    }

    /** ViewDamagePlace[]: the 14 places, 1001..1014 in order. */
    private Object damagePlaces(JsonObject b) {
        List<Dict> list = new ArrayList<>(d.damagePlaces);
        list.sort(Comparator.comparingInt((Dict x) -> x.id));
        List<Object> out = new ArrayList<>();
        for (Dict p : list) {
            Map<String, Object> r = row();
            r.put("lcin_id", p.id);
            r.put("lcin_name", p.name);
            r.put("lcin_code", p.code);
            out.add(r);
        }
        return out;
    }

    /** ViewCarHis[] of a car and type (0 handover / 6 inspection), newest first. */
    private Object carHises(JsonObject b) {
        int ciId = num(b, "ci_id", -1);
        int typ = num(b, "ch_typ_cid", 0);
        List<CarHis> list = new ArrayList<>();
        for (CarHis h : d.carHis) if (h.ch_ci_id == ciId && h.ch_typ_cid == typ) list.add(h);
        list.sort(Comparator.comparingInt((CarHis h) -> h.ch_id).reversed());
        List<Object> out = new ArrayList<>();
        for (CarHis h : list) {
            // No "images"/"inspection" keys: the app loads them with RetrieveImages/RetrieveInspection.
            Map<String, Object> r = row();
            r.put("ch_id", h.ch_id);
            r.put("ch_info", h.ch_info);
            r.put("ch_bak", h.ch_bak);
            r.put("ch_il_kluczy", h.ch_il_kluczy);
            r.put("ch_licznik", h.ch_licznik);
            r.put("ch_event_cid", h.ch_event_cid);
            r.put("ch_date_string", h.ch_date);
            r.put("ch_date_long", h.ch_date_long);
            r.put("ch_ck_name", h.ch_ck_name);
            r.put("ch_num_rej", h.ch_num_rej);
            r.put("ch_reg_name", h.ch_reg_name);
            r.put("ch_ci_id", h.ch_ci_id);
            r.put("ch_kk_name", h.ch_kk_name);
            r.put("ch_ci_own_com_name", h.ch_ci_own_com_name);
            r.put("ch_surname_name", h.us_id > 0 ? d.userName(h.us_id) : "");
            out.add(r);
        }
        return out;
    }

    /** ViewImage[] of a record (cri_type_cid 10 handover / 37 inspection). */
    private Object images(JsonObject b) {
        int type = num(b, "cri_type_cid", -1);
        int rec = num(b, "cri_rec_id", -1);
        List<Object> out = new ArrayList<>();
        for (Image i : d.images) {
            if (i.cri_type_cid != type || i.cri_rec_id != rec) continue;
            Map<String, Object> r = row();
            r.put("cri_id", i.cri_id);
            r.put("cri_image", i.cri_image);
            out.add(r);
        }
        return out;
    }

    /** ViewInspection[]: mode 11 all damages of car id, 12 those of record id, 13 car id and status 1 only. */
    private Object inspection(JsonObject b) {
        int mode = num(b, "mode", 11);
        int id = num(b, "id", -1);
        List<Object> out = new ArrayList<>();
        for (Damage x : d.damages) {
            boolean match;
            if (mode == 12) match = x.ch_id == id;
            else if (mode == 13) match = x.ci_id == id && x.cin_status_cid == 1;
            else match = x.ci_id == id;
            if (!match) continue;
            Map<String, Object> r = row();
            r.put("cin_lcin_1_name", FleetData.dictName(d.damagePlaces, x.cin_lcin_1_id));
            r.put("cin_lcin_2_name", FleetData.dictName(d.damageTypes, x.cin_lcin_2_id));
            r.put("cin_status_name", FleetData.dictName(d.damageStatuses, x.cin_status_cid));
            r.put("cin_info", x.cin_info);
            r.put("cin_date", x.cin_date);
            r.put("cin_lcin_1_id", x.cin_lcin_1_id);
            r.put("cin_lcin_2_id", x.cin_lcin_2_id);
            r.put("cin_status_cid", x.cin_status_cid);
            out.add(r);
        }
        return out;
    }

    // =====================================================================================
    // Car cards: certificates, info, history
    // =====================================================================================

    /** ViewCarInfoCert[]: the cars the login sees, odometer as text. */
    private Object carsCert(JsonObject b) {
        List<Object> out = new ArrayList<>();
        for (Car c : visibleCars(who(b))) {
            Map<String, Object> r = row();
            r.put("ci_id", c.ci_id);
            r.put("ci_num_rej", c.ci_num_rej);
            r.put("ci_przebieg", String.valueOf(c.ci_przebieg));
            out.add(r);
        }
        return out;
    }

    private static Map<String, Object> infoRow(int id, String name, String info, int colour) {
        Map<String, Object> r = row();
        r.put("ic_id", id);
        r.put("ic_name", name);
        r.put("ic_info", info);
        r.put("ic_colour", colour);
        return r;
    }

    /** ViewCarInfoMore[]: the car's current status, holder and odometer, then its stored rows. */
    private Object carInfoMore(JsonObject b) {
        Car c = d.car(num(b, "ci_id", -1));
        List<Object> out = new ArrayList<>();
        if (!FleetData.seesCar(who(b), c)) return out;
        out.add(infoRow(0, "Status", carStatusName(c.ci_status_event_cid), c.ci_status_event_cid == 1 ? 1 : 0));
        out.add(infoRow(0, "Użytkownik", c.us_id > 0 ? d.userName(c.us_id) : "-", 0));
        out.add(infoRow(0, "Przebieg", c.ci_przebieg + " km", 0));
        for (InfoRow i : d.carInfo) if (i.ci_id == c.ci_id) out.add(infoRow(i.ic_id, i.ic_name, i.ic_info, i.ic_colour));
        return out;
    }

    /** ViewCertCar[]: the certificate types of a car. */
    private Object cert4Car(JsonObject b) {
        int ciId = num(b, "ci_id", -1);
        List<Object> out = new ArrayList<>();
        for (CarCert cc : d.carCerts) {
            if (cc.ci_id != ciId) continue;
            CertType t = d.certType(cc.bt_rodz_id);
            if (t == null) continue;
            Map<String, Object> r = row();
            r.put("cbt_id", cc.cbt_id);
            r.put("cbt_btr_rodzaj_name", t.name);
            r.put("cbt_ctrl_date_cid", t.ctrl_date);
            r.put("cbt_ctrl_licz_km_cid", t.ctrl_km);
            r.put("cbt_bt_rodz_id", t.bt_rodz_id);
            out.add(r);
        }
        return out;
    }

    /** ViewCertDoneCar[] of a car, newest first. */
    private Object certDone4Car(JsonObject b) {
        int ciId = num(b, "ci_id", -1);
        List<CertDone> list = new ArrayList<>();
        for (CertDone c : d.certsDone) if (c.ci_id == ciId) list.add(c);
        list.sort(Comparator.comparingInt((CertDone c) -> c.cbtc_id).reversed());
        List<Object> out = new ArrayList<>();
        for (CertDone c : list) {
            CertType t = d.certType(c.bt_rodz_id);
            Map<String, Object> r = row();
            r.put("cbtc_id", c.cbtc_id);
            r.put("cbtc_date_end", c.date_end == null ? "" : c.date_end);
            r.put("cbtc_licznik_exp", c.licznik_end);
            r.put("cbtc_bt_rodzaj_name", t == null ? "" : t.name);
            out.add(r);
        }
        return out;
    }

    private Object insertCert(JsonObject b) {
        User u = who(b);
        if (u == null) return new Text("Nieznany użytkownik");
        Car car = d.car(num(b, "cbt_ci_id", -1));
        if (!FleetData.seesCar(u, car)) return new Text("Nie znaleziono pojazdu");
        int typeId = num(b, "cbt_bt_rodz_id", -1);
        boolean assigned = false;
        for (CarCert cc : d.carCerts) if (cc.ci_id == car.ci_id && cc.bt_rodz_id == typeId) assigned = true;
        CertType t = d.certType(typeId);
        if (!assigned || t == null) return new Text("Certyfikat nie jest przypisany do pojazdu");
        String dateText = str(b, "cbtc_date_end");
        String dateEnd = null;
        if (dateText != null && !dateText.equals("null") && !dateText.isEmpty()) {
            long ms = Dates.parse(dateText);
            if (ms < 0) return new Text("Nieprawidłowa data ważności");
            dateEnd = Dates.day(ms);
        }
        if (dateEnd == null && t.ctrl_date != 0) return new Text("Proszę podać datę ważności");
        Integer start = optNum(b, "cbtc_licznik_start");
        Integer end = optNum(b, "cbtc_licznik_end");
        if (end == null && t.ctrl_km != 0) return new Text("Proszę uzupełnić licznik");
        if (start != null && end != null && end <= start) return new Text("Podany licznik nie może być mniejszy od aktualnego");
        CertDone c = new CertDone();
        c.cbtc_id = d.nextCertDoneId();
        c.ci_id = car.ci_id;
        c.bt_rodz_id = typeId;
        c.date_end = dateEnd;
        c.licznik_start = start;
        c.licznik_end = end;
        c.login = u.login;
        d.certsDone.add(c);
        return OK;
    }

    /** mode 1: ViewCarHistoryInfoMore[] of car id; mode 2: ViewUserHistoryInfoMore[] of user id. Newest first. */
    private Object historyInfoMore(JsonObject b) {
        User u = who(b);
        int mode = num(b, "mode", 1);
        int id = num(b, "id", -1);
        List<Object> out = new ArrayList<>();
        if (mode == 2 ? !FleetData.seesUser(u, d.user(id)) : !FleetData.seesCar(u, d.car(id))) return out;
        List<HistoryRow> list = new ArrayList<>();
        for (HistoryRow h : d.history) if (mode == 2 ? h.us_id == id : h.ci_id == id) list.add(h);
        list.sort(Comparator.comparingInt((HistoryRow h) -> h.ic_id).reversed());
        for (HistoryRow h : list) {
            Car c = d.car(h.ci_id);
            String rej = c == null ? "" : c.ci_num_rej;
            Map<String, Object> r = row();
            r.put("ic_id", h.ic_id);
            r.put("ic_event_name", h.ic_event_name);
            r.put("ic_colour", h.ic_colour);
            r.put("ic_date", h.ic_date);
            r.put("ic_us_surname_name", h.us_id > 0 ? d.userName(h.us_id) : "");
            r.put("ic_licznik", h.ic_licznik);
            r.put("ic_ci_num_rej", rej);
            r.put("ic_ci_num_rej_mtm", rej);
            r.put("ic_ci_mtm_name", c == null ? "" : c.ci_com_name);
            out.add(r);
        }
        return out;
    }

    // =====================================================================================
    // Users / employees
    // =====================================================================================

    /** UsInfo[] / ViewUserInfo[] (one superset row): the users the login sees. */
    private Object users(JsonObject b) {
        User me = who(b);
        List<Object> out = new ArrayList<>();
        for (User u : d.users) {
            if (!FleetData.seesUser(me, u)) continue;
            Map<String, Object> r = row();
            r.put("us_id", u.us_id);
            r.put("us_name", u.us_name);
            r.put("us_surname", u.us_surname);
            r.put("us_surname_name", u.surnameName());
            r.put("us_fore1_id", u.us_fore1_id == null ? "" : u.us_fore1_id);
            r.put("us_surname_name_fore1_id", u.surnameName() + (u.us_fore1_id == null ? "" : " (" + u.us_fore1_id + ")"));
            out.add(r);
        }
        return out;
    }

    /** ViewUserInfoMore[]: what the employee holds now, then the stored rows. */
    private Object pracownikInfoMore(JsonObject b) {
        User u = d.user(num(b, "us_id", -1));
        List<Object> out = new ArrayList<>();
        if (!FleetData.seesUser(who(b), u)) return out;
        List<String> cars = new ArrayList<>();
        for (Car c : d.cars) if (c.us_id == u.us_id && c.ci_status_event_cid == 1) cars.add(c.ci_num_rej);
        List<String> eq = new ArrayList<>();
        for (Equipment e : d.equipment) if (e.eq_curr_us_id == u.us_id && e.eq_status_cid == 1) eq.add(e.eq_type_name + " " + e.eq_num_ser);
        List<String> tel = new ArrayList<>();
        for (Phone p : d.phones) if (p.tf_us_id == u.us_id && p.tf_status_event_cid != 2) tel.add(p.tf_number);
        out.add(infoRow(0, "Pojazdy", cars.isEmpty() ? "-" : String.join(", ", cars), 0));
        out.add(infoRow(0, "Wyposażenie", eq.isEmpty() ? "-" : String.join(", ", eq), 0));
        out.add(infoRow(0, "Telefony", tel.isEmpty() ? "-" : String.join(", ", tel), 0));
        for (InfoRow i : d.userInfo) if (i.us_id == u.us_id) out.add(infoRow(i.ic_id, i.ic_name, i.ic_info, i.ic_colour));
        return out;
    }

    // =====================================================================================
    // Equipment (eq_status_cid 0 free / 1 issued; events 3 issue / 2 return)
    // =====================================================================================

    private Map<String, Object> equipmentRow(Equipment e, boolean full) {
        Map<String, Object> r = row();
        r.put("eq_id", e.eq_id);
        r.put("eq_num_ser", e.eq_num_ser == null ? "" : e.eq_num_ser);
        if (full) r.put("eq_num_ewid", e.eq_num_ewid);
        r.put("eq_type_name", e.eq_type_name);
        if (full) r.put("eq_rodzaj_cid", e.eq_rodzaj_cid);
        r.put("eq_rodzaj_name", e.eq_rodzaj_name);
        if (full) r.put("eq_status_cid", e.eq_status_cid);
        r.put("eq_status_name", e.eq_status_cid == 1 ? "Wydany" : "Wolny");
        r.put("eq_group_name", e.eq_group_name);
        if (!full) r.put("eq_group_type_full_name", e.eq_group_name + " - " + e.eq_rodzaj_name);
        if (full) r.put("eq_curr_us_id", e.eq_curr_us_id);
        r.put("eq_curr_us_surname_name", e.eq_curr_us_id > 0 ? d.userName(e.eq_curr_us_id) : "");
        return r;
    }

    /** List&lt;ViewMobileInfo&gt;: the equipment the login sees. */
    private Object mobiles(JsonObject b) {
        User u = who(b);
        List<Object> out = new ArrayList<>();
        for (Equipment e : d.equipment) if (FleetData.seesEquipment(u, e)) out.add(equipmentRow(e, false));
        return out;
    }

    /** MobileInfo of one item, or null. */
    private Object mobile(JsonObject b) {
        Equipment e = d.equipment(str(b, "id"));
        return FleetData.seesEquipment(who(b), e) ? equipmentRow(e, true) : null;
    }

    private Object insertHandOverMobile(JsonObject b) {
        Equipment e = d.equipment(str(b, "eqh_eq_id"));
        User author = d.userByLogin(str(b, "eqh_in_who"));
        if (e == null || (author != null && !FleetData.seesEquipment(author, e))) return new Text("Nie znaleziono urządzenia");
        int event = num(b, "eqh_event_cid", -1);
        int usId = num(b, "eqh_us_id", -1);
        if (event == 3) {
            if (e.eq_status_cid == 1) return new Text("Urządzenie jest już wydane");
            if (d.user(usId) == null) return new Text("Proszę wybrać użytkownika");
            e.eq_status_cid = 1;
            e.eq_curr_us_id = usId;
        } else if (event == 2) {
            if (e.eq_status_cid != 1) return new Text("Urządzenie nie jest wydane");
            usId = e.eq_curr_us_id;
            e.eq_status_cid = 0;
            e.eq_curr_us_id = 0;
        } else {
            return new Text("Nieprawidłowy typ zdarzenia " + event);
        }
        addHandOver("eq", e.eq_id, event, usId, b, "eqh_date", "eqh_in_who", "eqh_info");
        return OK;
    }

    private void addHandOver(String kind, String id, int event, int usId, JsonObject b, String dateKey, String whoKey, String infoKey) {
        HandOver h = new HandOver();
        h.kind = kind;
        h.item_id = id;
        h.event_cid = event;
        h.us_id = usId;
        h.date = Dates.showSent(str(b, dateKey));
        h.who = str(b, whoKey);
        h.info = str(b, infoKey);
        h.signature = base64(str(b, "signature"));
        h.adminsignature = base64(str(b, "adminsignature"));
        d.handOvers.add(h);
    }

    // =====================================================================================
    // Phone numbers (tf_status_event_cid 2 free / 1 issued; events 0 issue / 1 return)
    // =====================================================================================

    /** ViewTelMobileInfo[]: the numbers the login sees. */
    private Object tels(JsonObject b) {
        User u = who(b);
        List<Object> out = new ArrayList<>();
        for (Phone p : d.phones) {
            if (!FleetData.seesPhone(u, p)) continue;
            Map<String, Object> r = row();
            r.put("tf_id", p.tf_id);
            r.put("tf_number", p.tf_number);
            out.add(r);
        }
        return out;
    }

    /** TelMobileInfo of one number, or null. */
    private Object tel(JsonObject b) {
        Phone p = d.phone(num(b, "id", -1));
        if (!FleetData.seesPhone(who(b), p)) return null;
        Map<String, Object> r = row();
        r.put("tf_id", p.tf_id);
        r.put("tf_us_name", p.tf_us_id > 0 ? d.userName(p.tf_us_id) : "");
        r.put("tf_typ_name", p.tf_typ_name);
        r.put("tf_typ_cid", p.tf_typ_cid);
        r.put("tf_number", p.tf_number);
        r.put("tf_us_id", p.tf_us_id);
        r.put("tf_status_event_name", p.tf_status_event_cid == 2 ? "Wolny" : "Wydany");
        r.put("tf_status_event_cid", p.tf_status_event_cid);
        return r;
    }

    private Object insertHandOverTel(JsonObject b) {
        Phone p = d.phone(num(b, "tfh_tf_id", -1));
        User author = d.userByLogin(str(b, "tfh_in_who"));
        if (p == null || (author != null && !FleetData.seesPhone(author, p))) return new Text("Nie znaleziono numeru");
        int event = num(b, "tfh_event_cid", -1);
        int usId = num(b, "tfh_us_id", -1);
        if (event == 0) {
            if (p.tf_status_event_cid != 2) return new Text("Numer jest już wydany");
            if (d.user(usId) == null) return new Text("Proszę wybrać użytkownika");
            p.tf_status_event_cid = 1;
            p.tf_us_id = usId;
        } else if (event == 1) {
            if (p.tf_status_event_cid == 2) return new Text("Numer nie jest wydany");
            usId = p.tf_us_id;
            p.tf_status_event_cid = 2;
            p.tf_us_id = 0;
        } else {
            return new Text("Nieprawidłowy typ zdarzenia " + event);
        }
        addHandOver("tf", String.valueOf(p.tf_id), event, usId, b, "tfh_date", "tfh_in_who", "tfh_info");
        return OK;
    }

    // =====================================================================================
    // Parking sharing
    // =====================================================================================

    private boolean isFavourite(User u, int falId) {
        for (Favourite f : d.favourites) if (f.fal_id == falId && f.login.equalsIgnoreCase(u.login)) return true;
        return false;
    }

    /** ViewFalPash[]: find-place mode 3 = the login's favourite car parks, otherwise all it sees. */
    private List<Object> carParkList(User u, int mode) {
        List<Object> out = new ArrayList<>();
        for (CarPark p : d.carParks) {
            if (!FleetData.seesCarPark(u, p)) continue;
            boolean fav = isFavourite(u, p.fal_id);
            if (mode == 3 && !fav) continue;
            Map<String, Object> r = row();
            r.put("fal_id", p.fal_id);
            r.put("fal_name", p.fal_name);
            r.put("fal_fore_name", p.fal_fore_name);
            r.put("fal_reg_name", p.fal_reg_name);
            r.put("fal_reg_id", p.fal_reg_id);
            r.put("fal_com_id", p.fal_com_id);
            r.put("fal_com_name", p.fal_com_name);
            r.put("fal_favourite_cid", fav ? 1 : 0);
            out.add(r);
        }
        return out;
    }

    private Object parkingFindMain(JsonObject b) {
        return carParkList(who(b), num(b, "mode", 1));
    }

    /** Adds (modeChange 1) or removes (0) a favourite, answers the list of modeView again. */
    private Object parkingFavourite(JsonObject b) {
        User u = who(b);
        if (u == null) return new ArrayList<>();
        int falId = num(b, "fac_fal_id", -1);
        if (FleetData.seesCarPark(u, d.carPark(falId))) {
            d.favourites.removeIf(f -> f.fal_id == falId && f.login.equalsIgnoreCase(u.login));
            if (num(b, "modeChange", 1) != 0) {
                Favourite f = new Favourite();
                f.login = u.login;
                f.fal_id = falId;
                d.favourites.add(f);
            }
        }
        return carParkList(u, num(b, "modeView", 1));
    }

    /** Free: nobody reserves it, and it has no owner or its owner (someone else) shared it. */
    private static boolean isFreeFor(Place p, User u) {
        if (p.reserver != null) return false;
        if (p.owner == null) return true;
        return p.shared && !p.owner.equalsIgnoreCase(u.login);
    }

    /** ViewFindItemODS: the first free place in car park falID, or null. */
    private Object parkingFindODS(JsonObject b) {
        User u = who(b);
        CarPark park = d.carPark(num(b, "falID", -1));
        if (!FleetData.seesCarPark(u, park)) return null;
        for (Place p : d.places) {
            if (p.fal_id != park.fal_id || !isFreeFor(p, u)) continue;
            Map<String, Object> r = row();
            r.put("fas_id", p.fas_id);
            r.put("fas_name_ext", p.fas_name_ext);
            r.put("fas_ci_num_his", lastCarNumber(u));
            return r;
        }
        return null;
    }

    /** The car number the login last reserved with, else the car it holds, else "". */
    private String lastCarNumber(User u) {
        for (int i = d.parkingEvents.size() - 1; i >= 0; i--) {
            ParkingEvent e = d.parkingEvents.get(i);
            if (e.event_cid == 51 && u.login.equalsIgnoreCase(e.login) && e.ci_number != null) return e.ci_number;
        }
        for (Place p : d.places) if (p.ci_num != null && u.login.equalsIgnoreCase(p.reserver)) return p.ci_num;
        for (Car c : d.cars) if (c.us_id == u.us_id && c.ci_status_event_cid == 1) return c.ci_num_rej;
        return "";
    }

    private static String parkingEventName(int cid) {
        switch (cid) {
            case 51: return "Zarezerwowano miejsce";
            case 52: return "Zwolniono rezerwację";
            case 53: return "Zgłoszono skargę: miejsce zajęte";
            case 54: return "Miejsce zablokowane przez właściciela";
            case 55: return "Miejsce udostępnione przez właściciela";
            default: return "";
        }
    }

    /** ViewFasPash of a place as seen by its owner (mode 1) or its reserver (mode 3). */
    private Map<String, Object> placeRow(Place p, int mode) {
        int status;
        String statusName;
        if (p.reserver != null && p.complaint) { status = 4; statusName = "Zarezerwowane, zgłoszono skargę"; }
        else if (p.reserver != null) { status = 3; statusName = "Zarezerwowane (" + (p.ci_num == null ? "" : p.ci_num) + ")"; }
        else if (p.owner != null && !p.shared) { status = 1; statusName = "Zajęte przez właściciela"; }
        else { status = 2; statusName = "Wolne"; }
        CarPark park = d.carPark(p.fal_id);
        Map<String, Object> r = row();
        r.put("fas_id", p.fas_id);
        r.put("fas_fah_event_cid", p.fah_event_cid);
        r.put("fas_fah_event_name", p.fah_event_cid == 0 ? statusName : parkingEventName(p.fah_event_cid));
        r.put("fas_btn_52_zwolnij_adm_cid", 0);
        r.put("fas_btn_52_zwolniej_us_cid", mode == 3 ? 1 : 0);
        r.put("fas_btn_53_skarga_us_cid", mode == 3 && !p.complaint ? 1 : 0);
        r.put("fas_btn_54_blokuj_own_cid", mode == 1 && p.shared && p.reserver == null ? 1 : 0);
        r.put("fas_btn_55_zwolnij_own_cid", mode == 1 && !p.shared ? 1 : 0);
        r.put("fas_name_ext", p.fas_name_ext);
        r.put("fas_fal_man_id", p.fal_id);
        r.put("fas_fal_man_name", park == null ? "" : park.fal_name);
        r.put("fas_status_event_cid", status);
        r.put("fas_status_event_name", statusName);
        return r;
    }

    /** ViewFasPash[]: mode 1 the places the login owns, mode 3 those it reserved. */
    private List<Object> placeList(User u, int mode) {
        List<Object> out = new ArrayList<>();
        if (u == null) return out;
        for (Place p : d.places) {
            boolean mine = mode == 1 ? u.login.equalsIgnoreCase(p.owner)
                    : mode == 3 && u.login.equalsIgnoreCase(p.reserver);
            if (mine) out.add(placeRow(p, mode));
        }
        return out;
    }

    private Object parkingFasMain(JsonObject b) {
        return placeList(who(b), num(b, "mode", 1));
    }

    /** 51 reserve (answers ViewFalPash[]), 52 release / 53 complaint (mode 3 list), 54 block / 55 share (mode 1 list). */
    private Object parkingFahInsert(JsonObject b) {
        User u = who(b);
        if (u == null) return new Text("Nieznany użytkownik");
        Place p = d.place(num(b, "fasID", -1));
        if (p == null) return new Text("Nie znaleziono miejsca");
        int event = num(b, "eventCid", -1);
        int mode = num(b, "mode", 1);
        String ciNumber = null;
        switch (event) {
            case 51:
                if (!FleetData.seesCarPark(u, d.carPark(p.fal_id)) || !isFreeFor(p, u)) return new Text("Miejsce nie jest wolne");
                ciNumber = str(b, "fah_ci_number");
                p.reserver = u.login;
                p.ci_num = ciNumber;
                p.complaint = false;
                break;
            case 52:
                if (!u.login.equalsIgnoreCase(p.reserver)) return new Text("Miejsce nie jest zarezerwowane przez użytkownika");
                p.reserver = null;
                p.complaint = false;
                break;
            case 53:
                if (!u.login.equalsIgnoreCase(p.reserver)) return new Text("Miejsce nie jest zarezerwowane przez użytkownika");
                if (p.complaint) return new Text("Skarga została już zgłoszona");
                p.complaint = true;
                break;
            case 54:
                if (!u.login.equalsIgnoreCase(p.owner)) return new Text("Miejsce nie należy do użytkownika");
                if (p.reserver != null) return new Text("Miejsce jest zarezerwowane");
                p.shared = false;
                break;
            case 55:
                if (!u.login.equalsIgnoreCase(p.owner)) return new Text("Miejsce nie należy do użytkownika");
                p.shared = true;
                break;
            default:
                return new Text("Nieprawidłowy typ zdarzenia " + event);
        }
        p.fah_event_cid = event;
        ParkingEvent e = new ParkingEvent();
        e.fas_id = p.fas_id;
        e.event_cid = event;
        e.login = u.login;
        e.ci_number = ciNumber;
        e.date = Dates.now();
        d.parkingEvents.add(e);
        if (event == 51) return carParkList(u, mode);
        return placeList(u, event <= 53 ? 3 : 1);
    }
}
