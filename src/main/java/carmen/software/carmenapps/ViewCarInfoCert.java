package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

/**
 * Vehicle card combining inspections, extra info and certificates from a single JSON response.
 */
public class ViewCarInfoCert {
    /*
    {
  "ci_id": 51,
  "ci_num_rej": "TESTA3",
  "ci_przebieg": "8000",
  "ViewInspection": [
    {
      "cin_lcin_1_name": "Lewy przód",
      "cin_lcin_2_name": "przedni spryskiwacz",
      "cin_status_name": "szyba uszkodzona",
      "cin_info": "sas dsasd dfdfffffffffff",
      "cin_date": "2018-07-04",
      "cin_lcin_1_id": 1,
      "cin_lcin_2_id": 15,
      "cin_status_cid": 4007
    }
  ],
  "ViewCarInfoMore": [
    {
      "ic_id": 12,
      "ic_name": "",
      "ic_info": ""
    }
  ],
  "ViewCertCar": [
    {
      "cbt_id": 2,
      "cbt_btr_rodzaj_name": "przeglad to",
      "cbt_ctrl_date_cid": 4013,
      "cbt_btr_rodzaj_name_asd": null,
      "cbt_ctrl_licz_km_cid": 4013,
      "cbt_bt_rodz_id": 2
    }
  ],
  "ViewCertDoneCar": [
    {
      "cbtc_id": 10,
      "cbtc_date_end": "2018-07-01",
      "cbtc_licznik_exp": 120000,
      "cbtc_bt_rodzaj_name": "przeglad to"
    }
  ]
}
     */

    @SerializedName("ci_id")
    public int ci_id;

    @SerializedName("ci_num_rej")
    public String ci_num_rej;

    /**
     * Kept as a String because the sample sends "8000" in quotes. Parse it before doing any
     * arithmetic.
     */
    @SerializedName("ci_przebieg")
    public String ci_przebieg;

    /**
     * Field names equal the JSON keys exactly, with no annotation, so renaming any of these arrays
     * stops Gson from filling it.
     */
    public ViewInspection[] ViewInspection;

    public ViewCarInfoMore[] ViewCarInfoMore;

    public ViewCertCar[] ViewCertCar;

    public ViewCertDoneCar [] ViewCertDoneCar;

    /**
     * This key does not appear in the sample, so the field stays null whenever the server omits
     * it.
     */
    public ViewCarHistoryInfoMore[] ViewCarHistoryInfoMore;

    @Override
    public String toString() {
        return ci_num_rej;
    }
}
