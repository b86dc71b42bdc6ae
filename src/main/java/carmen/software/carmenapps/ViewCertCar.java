/*
 * One certificate requirement row read by Gson. toString returns cbt_btr_rodzaj_name, so text
 * rendering shows that name, or null when the key was absent.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewCertCar {
    /*
        {
        "cbt_id": 2,
        "cbt_btr_rodzaj_name": "przeglad to",
        "cbt_ctrl_date_cid": 4013,
        "cbt_ctrl_licz_km_cid": 4013,
        "cbt_bt_rodz_id": 2

      }
     */

    @SerializedName("cbt_id")
    public int cbt_id;

    @SerializedName("cbt_btr_rodzaj_name")
    public String cbt_btr_rodzaj_name;

    /**
     * Both _cid fields are plain ints, so a JSON null or a missing key leaves 0.
     */
    @SerializedName("cbt_ctrl_date_cid")
    public int cbt_ctrl_date_cid;

    @SerializedName("cbt_ctrl_licz_km_cid")
    public int cbt_ctrl_licz_km_cid;

    @SerializedName("cbt_bt_rodz_id")
    public int cbt_bt_rodz_id;

    @Override
    public String toString() {
        return cbt_btr_rodzaj_name;
    }
}
