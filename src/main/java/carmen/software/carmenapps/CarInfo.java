/*
 * Maps one car record from the server's JSON through the SerializedName keys, and supplies the car
 * status codes as an enum.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class CarInfo
{
    @SerializedName("ci_id")
    public int ci_id;
    @SerializedName("ci_num_rej")
    public String ci_num_rej;
    @SerializedName("ci_ck")
    public String ci_ck;
    @SerializedName("ci_kk")
    public String ci_kk;
    @SerializedName("ci_przebieg")
    public String ci_przebieg;
    @SerializedName("ci_com_name")
    public String ci_com_name;
    @SerializedName("ci_region")
    public String ci_region;
    @SerializedName("ci_status_event_cid")
    public int ci_status_event_cid;
    @SerializedName("ci_us_surname_name")
    public String ci_us_surname_name;

    @Override
    public String toString() {
        // Any ArrayAdapter listing this type displays ci_num_rej.
        return ci_num_rej;
    }

    /**
     * Each constant carries the server's numeric status code in value, e.g. Magazyn is 6 and
     * DoOgledzin is -1; compare value with ci_status_event_cid, as no int-to-constant lookup is
     * provided.
     */
    public static enum CarStatusEvent
    {
        DoOgledzin(-1),
        NieDotyczy(0),
        Wydany(1),
        Wolny(2),
        WydanyDyspozycyjny(3),
        WydanyTesowanieWynajem(4),
        WydanyFirmaZewnetrzna(5),
        Magazyn(6);

        public int value;
        private CarStatusEvent(int value) { this.value = value; }
    }
}
