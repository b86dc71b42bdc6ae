/*
 * Equipment record filled by Gson in which every field, including eq_id, is a String.
 * Numeric-looking values such as the id therefore arrive as text and need parsing before any
 * arithmetic.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewMobileInfo {

    /*
            {
      "eq_id": "1",
      "eq_type_name": "DionMobile Support Scanner",
      "eq_num_ser": "70090880015",
      "eq_status_name": "Rezerwa",
      "eq_curr_us_surname_name": "",
      "eq_group_name": "Test1",
      "eq_group_type_full_name": "Test1 - Mobile",
      "eq_rodzaj_name": "Test1"
    },
     */

    @SerializedName("eq_id")
    public String eq_id;

    @SerializedName("eq_type_name")
    public String eq_type_name;

    @SerializedName("eq_num_ser")
    public String eq_num_ser;

    @SerializedName("eq_status_name")
    public String eq_status_name;

    @SerializedName("eq_curr_us_surname_name")
    public String eq_curr_us_surname_name;

    @SerializedName("eq_group_name")
    public String eq_group_name;

    @SerializedName("eq_group_type_full_name")
    public String eq_group_type_full_name;

    @SerializedName("eq_rodzaj_name")
    public String eq_rodzaj_name;

    /**
     * Returns the serial number, so a list that renders the object as text shows eq_num_ser, or
     * null if the key was missing.
     */
    @Override
    public String toString() {
        return eq_num_ser;
    }

}
