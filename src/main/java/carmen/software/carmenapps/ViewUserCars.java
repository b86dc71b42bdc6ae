/*
 * Car assigned to a user, parsed by Gson; toString gives the registration.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewUserCars {

    /*
          {
      "ci_id": 1,
      "ci_num_rej": "OL012345",
      "ci_przebieg": 70000
    }
     */

    @SerializedName("ci_id")
    public int ci_id;

    @SerializedName("ci_num_rej")
    public String ci_num_rej;

    @SerializedName("ci_przebieg")
    public int ci_przebieg;

    public ViewCarCounter[] carCounters;

    @Override
    public String toString() {
        return ci_num_rej;
    }
}
