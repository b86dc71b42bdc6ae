package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

/**
 * User card. Gson ignores the "ViewUserInfoMore" JSON key because no field here has that name.
 */
public class ViewUserInfo {

    /*
    {
  "us_id": 4764,
  "us_name": "",
  "us_surname": "",
  "us_surname_name": "",
  "us_fore1_id": "",
  "us_surname_name_fore1_id": "",
  "ViewUserInfoMore": [
    {
      "ic_id": 12,
      "ic_name": "DAAA",
      "ic_info": "JKJKJKJKJK",
      "ic_colour": 2
    },
    {
      "ic_id": 13,
      "ic_name": "PPPP",
      "ic_info": "KKKKKP",
      "ic_colour": 1
    }
  ],
  "ViewUserHistoryInfoMore": [
    {
      "ic_ci_num_rej": "TESTA3",
      "ic_ci_num_rej_mtm": null,
      "ic_ci_mtm_name": null,
      "ic_id": 7,
      "ic_event_name": "Karta/Historia/Przekazanie pojazdu.",
      "ic_colour": 1,
      "ic_date": "2018-09-14",
      "ic_us_surname_name": "",
      "ic_licznik": 0
    }
  ]
}
     */

    @SerializedName("us_id")
    public int us_id;

    @SerializedName("us_name")
    public String us_name;

    @SerializedName("us_surname")
    public String us_surname;

    @SerializedName("us_surname_name")
    public String us_surname_name;

    /**
     * Kept as a String in the sample, even though the name ends in id.
     */
    @SerializedName("us_fore1_id")
    public String us_fore1_id;

    @SerializedName("us_surname_name_fore1_id")
    public String us_surname_name_fore1_id;

    /**
     * The field name must equal the JSON key "ViewUserHistoryInfoMore" because there is no
     * annotation; it stays null if the key is absent.
     */
    public ViewUserHistoryInfoMore[] ViewUserHistoryInfoMore;

    @Override
    public String toString() {
        // Lists display this combined name; it may be an empty string.
        return us_surname_name;
    }
}
