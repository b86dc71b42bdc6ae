/*
 * Phone entry from Gson. toString returns tf_number, which may be an empty string, as in the
 * sample.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewTelMobileInfo {

    /*
    {
      "tf_id": 85,
      "tf_number": ""
    }
     */

    @SerializedName("tf_id")
    public int tf_id;

    @SerializedName("tf_number")
    public String tf_number;

    @Override
    public String toString() {
        return tf_number;
    }

}
