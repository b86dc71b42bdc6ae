/*
 * Search-result row bound by Gson: an id, fas_name_ext (a day-month-year date string in the
 * sample) and fas_ci_num_his. It is Serializable so it can be passed in an Intent.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ViewFindItemODS implements Serializable {

    /*
    [
  {
    "fas_id": 1,
    "fas_name_ext": "31-01-2018",
    "fas_ci_num_his": "DW123456"
  },
  {
    "fas_id": 3,
    "fas_name_ext": "04-01-2018",
    "fas_ci_num_his": "TESTA1"
  }
]
     */

    @SerializedName("fas_id")
    public int fas_id;

    @SerializedName("fas_name_ext")
    public String fas_name_ext;

    @SerializedName("fas_ci_num_his")
    public String fas_ci_num_his;

}
