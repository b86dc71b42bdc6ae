/*
 * Gson model of one equipment record; each field is filled from the JSON key named in its
 * annotation. A key missing from the JSON leaves String fields null and int fields 0.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class MobileInfo {
    @SerializedName("eq_id")
    public String eq_id;

    @SerializedName("eq_num_ser")
    public String eq_num_ser;

    @SerializedName("eq_num_ewid")
    public String eq_num_ewid;

    @SerializedName("eq_type_name")
    public String eq_type_name;

    @SerializedName("eq_rodzaj_cid")
    public int eq_rodzaj_cid;

    @SerializedName("eq_rodzaj_name")
    public String eq_rodzaj_name;

    @SerializedName("eq_status_cid")
    public int eq_status_cid;

    @SerializedName("eq_status_name")
    public String eq_status_name;

    @SerializedName("eq_group_name")
    public  String eq_group_name;

    @SerializedName("eq_curr_us_id")
    public int eq_curr_us_id;

    @SerializedName("eq_curr_us_surname_name")
    public String eq_curr_us_surname_name;


}
