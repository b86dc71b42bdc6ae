/*
 * Status row for one request, parsed by Gson and Serializable so it can travel between screens in
 * an Intent. Alongside the event, manager and status fields, it carries five fas_btn_* ints, each
 * bound to its own key.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ViewFasPash implements Serializable {

    /*
   [
  {
    "fas_id": 1,
    "fas_fah_event_cid": 3000,
    "fas_fah_event_name": "Zgłoszono wniosek o zwolnienie",
    "fas_btn_52_zwolnij_adm_cid": 4013,
    "fas_btn_52_zwolniej_us_cid": 4013,
    "fas_btn_53_skarga_us_cid": 4013,
    "fas_btn_54_blokuj_own_cid": 5000,
    "fas_btn_55_zwolnij_own_cid": 5000,
    "fas_name_ext": "2018-01-01",
    "fas_fal_man_id": 28,
    "fas_fal_man_name": "Test MTM CAS",
    "fas_status_event_cid": 6001,
    "fas_status_event_name": "Wniosek o zwolnienie czeka na decyzję przełożonego."
  }
]
     */

    @SerializedName("fas_id")
    public int fas_id;

    /**
     * The event code and its display name arrive as separate keys. The same pairing repeats for
     * the manager (fas_fal_man_*) and status (fas_status_event_*) fields.
     */
    @SerializedName ("fas_fah_event_cid")
    public int fas_fah_event_cid;

    @SerializedName("fas_fah_event_name")
    public String fas_fah_event_name;

    @SerializedName ("fas_btn_52_zwolnij_adm_cid")
    public int fas_btn_52_zwolnij_adm_cid;

    /**
     * This key is spelled differently from the one above and matches the sample exactly. Gson
     * binds only an exact key match, so changing the spelling leaves the field at 0.
     */
    @SerializedName ("fas_btn_52_zwolniej_us_cid")
    public int fas_btn_52_zwolniej_us_cid;

    @SerializedName ("fas_btn_53_skarga_us_cid")
    public int fas_btn_53_skarga_us_cid;

    @SerializedName ("fas_btn_54_blokuj_own_cid")
    public int fas_btn_54_blokuj_own_cid;

    @SerializedName ("fas_btn_55_zwolnij_own_cid")
    public int fas_btn_55_zwolnij_own_cid;

    /**
     * Holds a date-like string in the sample, kept unparsed.
     */
    @SerializedName("fas_name_ext")
    public String  fas_name_ext;

    @SerializedName ("fas_fal_man_id")
    public int fas_fal_man_id;

    @SerializedName("fas_fal_man_name")
    public String  fas_fal_man_name;

    @SerializedName ("fas_status_event_cid")
    public int fas_status_event_cid;

    @SerializedName("fas_status_event_name")
    public String fas_status_event_name;
}
