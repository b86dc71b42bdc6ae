/*
 * Gson-mapped record with id, name, region and company fields. It implements Serializable, so an
 * instance can be put into an Intent extra or a Bundle as a whole.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ViewFalPash implements Serializable {

    /*
    [
  {
    "fal_id": 28,
    "fal_name": "Test MTM CAS",
    "fal_fore_name": "user@mail.example",
    "fal_reg_name": "Olsztyn",
    "fal_reg_id": 112,
    "fal_com_id": 4332,
    "fal_com_name": "Test Comp",
    "fal_favourite_cid": [
      4013,
      3000
    ]
  }
]
     */

    @SerializedName("fal_id")
    public int fal_id;

    @SerializedName("fal_name")
    public String fal_name;

    @SerializedName("fal_fore_name")
    public String fal_fore_name;

    @SerializedName("fal_reg_name")
    public String fal_reg_name;

    /**
     * Region and company each arrive as an id plus a name; the ids are primitive ints and default
     * to 0 when absent.
     */
    @SerializedName("fal_reg_id")
    public int fal_reg_id;

    @SerializedName("fal_com_id")
    public int fal_com_id;

    @SerializedName("fal_com_name")
    public String fal_com_name;

    @SerializedName("fal_favourite_cid")
    public int fal_favourite_cid;

}
