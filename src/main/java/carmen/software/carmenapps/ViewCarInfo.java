/*
 * Minimal car record from Gson: a numeric id plus a registration string, which toString returns
 * for display.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewCarInfo {

/*
        " {
    "ci_id": 1,
    "ci_num_rej": "OL012345"
  }
 */
    @SerializedName("ci_id")
    public int ci_id;

    @SerializedName("ci_num_rej")
    public String ci_num_rej;

    @Override
    public String toString() {
        return ci_num_rej;
    }
}
