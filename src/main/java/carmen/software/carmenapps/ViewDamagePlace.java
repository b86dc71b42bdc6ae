/*
 * Damage location entry from Gson with an id, a name and a code. toString returns lcin_name, the
 * text shown wherever the object is rendered as a string.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewDamagePlace {

    /*
            "lcin_id": 28,
    "lcin_name": "z tyłu – środek (logo)",
    "lcin_code": "N"
     */

    @SerializedName("lcin_id")
    public int lcin_id;

    @SerializedName("lcin_name")
    public String lcin_name;

    @SerializedName("lcin_code")
    public String lcin_code;

    @Override
    public String toString() {
        return lcin_name;
    }

}
