/*
 * Data object that Gson fills from JSON; each field's key matches its own name, via
 * SerializedName.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class TelMobileInfo {

    @SerializedName("tf_id")
    public int tf_id;
    @SerializedName("tf_us_name")
    public String tf_us_name;
    @SerializedName("tf_typ_name")
    public String tf_typ_name;
    @SerializedName("tf_typ_cid")
    public int tf_typ_cid;
    @SerializedName("tf_number")
    public String tf_number;
    @SerializedName("tf_us_id")
    public int tf_us_id;
    @SerializedName("tf_status_event_name")
    public String tf_status_event_name;
    /**
     * Numeric code sent alongside tf_status_event_name.
     */
    @SerializedName("tf_status_event_cid")
    public int tf_status_event_cid;
}
