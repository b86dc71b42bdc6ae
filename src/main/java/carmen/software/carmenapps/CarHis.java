/*
 * Maps one car history entry from the server's JSON through the SerializedName keys, and defines
 * the numeric codes used for sign modes and event types.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CarHis
{
    @SerializedName("ci_id")
    public int ci_id;
    @SerializedName("licznik")
    public int licznik;
    @SerializedName("ilosckluczy")
    public String ilosckluczy;
    @SerializedName("stanbaku")
    public String stanbaku;
    @SerializedName("eventCid")
    public int eventCid;
    @SerializedName("us_id")
    public int us_id;
    @SerializedName("ch_date")
    public Date ch_date;
    @SerializedName("uwagi")
    public String uwagi;

    public static enum SignMode
    {
        User(0),
        Admin(1);

        public int value;
        private SignMode(int value) { this.value = value; }
    }

    /**
     * The event codes are sparse (0, 5 and 8), so value cannot serve as an ordinal or array index.
     */
    public static enum CarHisEvent
    {
        Ogledziny(0),
        Zdanie(5),
        Wydanie(8);

        public int value;
        private CarHisEvent(int value) { this.value = value; }
    }
}
