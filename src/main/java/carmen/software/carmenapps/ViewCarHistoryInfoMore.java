/*
 * Holds one vehicle-history entry filled by Gson, with each field bound to its JSON key by
 * @SerializedName. The nested enum names three colour codes, 0 to 2, but nothing here converts
 * ic_colour to it.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

// historia pojazdu karta dodatkowe info
public class ViewCarHistoryInfoMore {

    public enum ColourHistoryCarInfo {
        Bialy(0),
        Zielony(1),
        Niebieski(2);

        public int color;
        public int value;

        /**
         * Only value is assigned here, so color stays 0 for every constant.
         */
        private ColourHistoryCarInfo(int value)
        {
            this.value = value;
        }
    }

    /*
           {
      "ic_id": 1,
      "ic_event_name": "Karta/Historia/Przekazanie na uzytkownika",
      "ic_colour": 0,
      "ic_date": "2018-10-05",
      "ic_us_surname_name": "",
      "ic_licznik": 70000
    },
     */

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
     * Primitive int, so a missing key reads as 0.
     */
    @SerializedName("ic_licznik")
    public int ic_licznik;

}
