/*
 * User history entry from Gson. It has the same ic_* fields as ViewCarHistoryInfoMore, plus the
 * car's registration and two _mtm fields, which may be JSON null as in the sample. The nested enum
 * defines colour codes 0 to 2 and is not applied to ic_colour here.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewUserHistoryInfoMore {


    public enum ColourHistoryCarInfo
    {
        Bialy(0),
        Zielony(1),
        Niebieski(2);

        public int color;
        public int value;

        /**
         * Stores only value, so color keeps its default of 0.
         */
        private ColourHistoryCarInfo(int value)
        {
            this.value = value;
        }
    }

    /*
   {
      "ic_ci_num_rej": "TESTTEST",
      "ic_ci_num_rej_mtm": null,
      "ic_ci_mtm_name": null,
      "ic_id": 3,
      "ic_event_name": "Karta/Historia/Pojazd przekazany.",
      "ic_colour": 0,
      "ic_date": "2018-10-05",
      "ic_us_surname_name": "",
      "ic_licznik": 70000
    },
     */

    @SerializedName("ic_ci_num_rej")
    public String ic_ci_num_rej;

    @SerializedName("ic_ci_num_rej_mtm")
    public String ic_ci_num_rej_mtm;

    @SerializedName("ic_ci_mtm_name")
    public String ic_ci_mtm_name;

    @SerializedName("ic_id")
    public int ic_id;

    @SerializedName("ic_event_name")
    public String ic_event_name;

    @SerializedName("ic_colour")
    public int ic_colour;

    @SerializedName("ic_date")
    public String ic_date;

    @SerializedName("ic_us_surname_name")
    public String ic_us_surname_name;

    /**
     * Primitive int, so a missing key reads as 0, the same as a real reading of 0.
     */
    @SerializedName("ic_licznik")
    public int ic_licznik;
}
