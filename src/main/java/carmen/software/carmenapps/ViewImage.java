/*
 * Image entry from Gson: a numeric id plus the cri_image string, kept exactly as received.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewImage {

    /*
    {
      "cri_id": 42,
      "cri_image": "link image"
    }
     */

    @SerializedName("cri_id")
    public int cri_id;

    @SerializedName("cri_image")
    public String cri_image;
}
