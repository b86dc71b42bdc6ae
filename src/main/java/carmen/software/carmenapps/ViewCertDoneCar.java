/*
 * Completed-certificate record read by Gson, with the end date kept as the raw string.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewCertDoneCar {

    /*
        {
        "cbtc_id": 6,
        "cbtc_date_end": "2018-06-21",
        "cbtc_licznik_exp": null,
        "cbtc_bt_rodzaj_name": "przeglad auto test"
      }
     */

    @SerializedName("cbtc_id")
    public int cbtc_id;

    @SerializedName("cbtc_date_end")
    public String cbtc_date_end;

    /**
     * A boxed Integer, so a JSON null, as in the sample, stays null rather than 0; check it before
     * unboxing.
     */
    @SerializedName("cbtc_licznik_exp")
    public Integer cbtc_licznik_exp;

    @SerializedName("cbtc_bt_rodzaj_name")
    public String cbtc_bt_rodzaj_name;

}
