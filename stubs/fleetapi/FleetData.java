// Stand-in for the fleet-management web API: we do not have the real server. This file holds the
// stand-in's in-memory state, seeded from stubs/fleet-data.json on every start.
package fleetapi;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The whole state of the stand-in. Field names are the keys of fleet-data.json. */
final class FleetData {

    /** A user; those with a login can log in. A null visibility list means "sees all". */
    static final class User {
        int us_id;
        String login, password, us_name, us_surname, us_fore1_id, region;
        boolean certyfikaty, ogledziny, liczniki, wydanieZdanie;
        boolean przekazanieTelefonu, przekazanieAparatuWyposazenia;
        List<Integer> cars, users, phones, parkings;
        List<String> equipment;

        String surnameName() { return us_surname + " " + us_name; }
    }

    static final class Car {
        int ci_id, ci_przebieg, ci_status_event_cid, us_id;
        String ci_num_rej, ci_ck, ci_kk, ci_region, ci_com_name;
    }

    /** An info row of a car (ci_id) or of an employee (us_id). */
    static final class InfoRow {
        int ic_id, ci_id, us_id, ic_colour;
        String ic_name, ic_info;
    }

    static final class Counter {
        int cl_id, ci_id, cl_licznik;
        String cl_date, cl_record_cid, login;
    }

    /** A handover (ch_typ_cid 0) or inspection (ch_typ_cid 6) record. */
    static final class CarHis {
        int ch_id, ch_ci_id, ch_typ_cid, ch_event_cid, ch_licznik, ch_il_kluczy, us_id;
        float ch_bak;
        long ch_date_long;
        String ch_date, ch_info, who;
        String ch_num_rej, ch_ck_name, ch_kk_name, ch_reg_name, ch_ci_own_com_name;
        String signature, adminsignature;
    }

    static final class Image {
        int cri_id, cri_type_cid, cri_rec_id;
        String cri_image;
    }

    static final class Damage {
        int cin_id, ci_id, ch_id, cin_lcin_1_id, cin_lcin_2_id, cin_status_cid;
        String cin_info, cin_date;
    }

    static final class Dict {
        int id;
        String name, code;
    }

    /** A car/user history row (RetrieveHistoryInfoMore). */
    static final class HistoryRow {
        int ic_id, ci_id, us_id, ic_colour, ic_licznik;
        String ic_event_name, ic_date;
    }

    static final class CertType {
        int bt_rodz_id, ctrl_date, ctrl_km;
        String name;
    }

    static final class CarCert {
        int cbt_id, ci_id, bt_rodz_id;
    }

    static final class CertDone {
        int cbtc_id, ci_id, bt_rodz_id;
        String date_end, login;
        Integer licznik_start, licznik_end;
    }

    static final class Equipment {
        String eq_id, eq_num_ser, eq_num_ewid, eq_type_name, eq_rodzaj_name, eq_group_name;
        int eq_rodzaj_cid, eq_status_cid, eq_curr_us_id;
    }

    static final class Phone {
        int tf_id, tf_typ_cid, tf_status_event_cid, tf_us_id;
        String tf_number, tf_typ_name;
    }

    /** An equipment ("eq") or phone-number ("tf") handover. */
    static final class HandOver {
        String kind, item_id, date, who, info, signature, adminsignature;
        int event_cid, us_id;
    }

    static final class CarPark {
        int fal_id, fal_reg_id, fal_com_id;
        String fal_name, fal_fore_name, fal_reg_name, fal_com_name;
    }

    static final class Favourite {
        String login;
        int fal_id;
    }

    /** A parking place: owner (may be null), current reserver (may be null). */
    static final class Place {
        int fas_id, fal_id, fah_event_cid;
        String fas_name_ext, owner, reserver, ci_num;
        boolean shared, complaint;
    }

    static final class ParkingEvent {
        int fas_id, event_cid;
        String login, ci_number, date;
    }

    List<User> users = new ArrayList<>();
    List<InfoRow> userInfo = new ArrayList<>();
    List<Car> cars = new ArrayList<>();
    List<InfoRow> carInfo = new ArrayList<>();
    List<Counter> counters = new ArrayList<>();
    List<CarHis> carHis = new ArrayList<>();
    List<Image> images = new ArrayList<>();
    List<Damage> damages = new ArrayList<>();
    List<Dict> damageStatuses = new ArrayList<>();
    List<Dict> damageTypes = new ArrayList<>();
    List<Dict> damagePlaces = new ArrayList<>();
    List<HistoryRow> history = new ArrayList<>();
    List<CertType> certTypes = new ArrayList<>();
    List<CarCert> carCerts = new ArrayList<>();
    List<CertDone> certsDone = new ArrayList<>();
    List<Equipment> equipment = new ArrayList<>();
    List<Phone> phones = new ArrayList<>();
    List<HandOver> handOvers = new ArrayList<>();
    List<CarPark> carParks = new ArrayList<>();
    List<Favourite> favourites = new ArrayList<>();
    List<Place> places = new ArrayList<>();
    List<ParkingEvent> parkingEvents = new ArrayList<>();

    /** stubs/fleet-data.json under the working directory, else the system property fleetapi.data. */
    static Path dataFile() {
        Path p = Path.of("stubs", "fleet-data.json");
        if (Files.isRegularFile(p)) return p;
        String prop = System.getProperty("fleetapi.data");
        if (prop != null && !prop.isEmpty()) return Path.of(prop);
        throw new IllegalStateException("fleet data not found: " + p.toAbsolutePath()
                + " (run from the project root or set -Dfleetapi.data=<file>)");
    }

    static FleetData load() throws IOException {
        String text = new String(Files.readAllBytes(dataFile()), StandardCharsets.UTF_8);
        FleetData d = new Gson().fromJson(text, FleetData.class);
        d.fillSnapshots();
        return d;
    }

    /** Seed records may leave out the car names and the date number; take them from the car. */
    private void fillSnapshots() {
        for (CarHis h : carHis) {
            Car c = car(h.ch_ci_id);
            if (c != null && h.ch_num_rej == null) {
                h.ch_num_rej = c.ci_num_rej;
                h.ch_ck_name = c.ci_ck;
                h.ch_kk_name = c.ci_kk;
                h.ch_reg_name = c.ci_region;
                h.ch_ci_own_com_name = c.ci_com_name;
            }
            if (h.ch_date_long == 0) h.ch_date_long = Dates.toMillis(h.ch_date);
        }
    }

    // ---- look-ups ----

    User userByLogin(String login) {
        if (login == null) return null;
        for (User u : users) if (u.login != null && u.login.equalsIgnoreCase(login.trim())) return u;
        return null;
    }

    User user(int usId) {
        for (User u : users) if (u.us_id == usId) return u;
        return null;
    }

    String userName(int usId) {
        User u = user(usId);
        return u == null ? "" : u.surnameName();
    }

    Car car(int ciId) {
        for (Car c : cars) if (c.ci_id == ciId) return c;
        return null;
    }

    CertType certType(int id) {
        for (CertType t : certTypes) if (t.bt_rodz_id == id) return t;
        return null;
    }

    Equipment equipment(String id) {
        for (Equipment e : equipment) if (e.eq_id.equals(id)) return e;
        return null;
    }

    Phone phone(int id) {
        for (Phone p : phones) if (p.tf_id == id) return p;
        return null;
    }

    CarPark carPark(int id) {
        for (CarPark p : carParks) if (p.fal_id == id) return p;
        return null;
    }

    Place place(int id) {
        for (Place p : places) if (p.fas_id == id) return p;
        return null;
    }

    static String dictName(List<Dict> dict, int id) {
        for (Dict d : dict) if (d.id == id) return d.name;
        return "";
    }

    // ---- visibility: a null list means the user sees everything of that kind ----

    static boolean seesCar(User u, Car c) { return u != null && c != null && (u.cars == null || u.cars.contains(c.ci_id)); }
    static boolean seesUser(User u, User o) { return u != null && o != null && (u.users == null || u.users.contains(o.us_id)); }
    static boolean seesEquipment(User u, Equipment e) { return u != null && e != null && (u.equipment == null || u.equipment.contains(e.eq_id)); }
    static boolean seesPhone(User u, Phone p) { return u != null && p != null && (u.phones == null || u.phones.contains(p.tf_id)); }
    static boolean seesCarPark(User u, CarPark p) { return u != null && p != null && (u.parkings == null || u.parkings.contains(p.fal_id)); }

    // ---- new ids ----

    int nextCounterId() { int m = 0; for (Counter x : counters) m = Math.max(m, x.cl_id); return m + 1; }
    int nextCarHisId() { int m = 0; for (CarHis x : carHis) m = Math.max(m, x.ch_id); return m + 1; }
    int nextImageId() { int m = 0; for (Image x : images) m = Math.max(m, x.cri_id); return m + 1; }
    int nextDamageId() { int m = 0; for (Damage x : damages) m = Math.max(m, x.cin_id); return m + 1; }
    int nextHistoryId() { int m = 0; for (HistoryRow x : history) m = Math.max(m, x.ic_id); return m + 1; }
    int nextCertDoneId() { int m = 0; for (CertDone x : certsDone) m = Math.max(m, x.cbtc_id); return m + 1; }
}
