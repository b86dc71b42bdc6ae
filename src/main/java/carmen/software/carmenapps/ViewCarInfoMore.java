/*
 * Additional-info entry for a car, filled by Gson from the keys ic_id, ic_name, ic_info and
 * ic_colour. The nested enum lists three colour codes, 0 to 2.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewCarInfoMore {

    public enum ColourCarInfo {
        Bialy(0),
        Zolty(1),
        Czerwony(2);

        public int color;
        public int value;

        /**
         * Sets only value, so color is left at 0.
         */
        private ColourCarInfo(int value)
        {
            this.value = value;
        }
    }

    /*
    "ViewCarInfoMore": [
    {
      "ic_id": 7,
      "ic_name": "Nazwa ogledzin2",
      "ic_info": "Informacja dodatkowa4",
      "ic_colour": 0
    }
  ]
     */
    @SerializedName("ic_id")
    public int ic_id;

    @SerializedName("ic_name")
    public String ic_name;

    @SerializedName("ic_info")
    public String ic_info;

    @SerializedName("ic_colour")
    public int ic_colour;


}
