package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

/**
 * One vehicle history record as deserialized by Gson from the JSON shown below. Every key maps to
 * a field of the same name.
 */
public class ViewCarHis {

    /*
    {
  "ch_id": 1,
  "ch_info": "Stury opis szkody2.Stury opis szkody2.Stury opis szkody2.Stury opis szkody2.Stury opis szkody2.Stury opis szkody2.Stury opis szkody2.Stury opis szkody2.",
  "ch_bak": 20,
  "ch_il_kluczy": 1,
  "ch_licznik": 76000,
  "ch_event_cid": 4015,
  "ch_date_string": "2018-05-15",
  "ch_date_long": 1528244400000,
  "ch_ck_name": "Icstanbul",
  "ch_num_rej": "WO343456",
  "ch_reg_name": "Olsztyn",
  "ch_ci_id": 83,
  "ch_kk_name": "Q",
  "ch_ci_own_com_name": "Test Comp",
  "ch_surname_name": "",
  "images": [
    {
      "cri_id": 52,
      "cri_image": "blancacar.png"
    },
    {
      "cri_id": 53,
      "cri_image": "carmenCar.png"
    }
  ],
  "inspection": [
    {
      "cin_lcin_1_name": "Lewy przód",
      "cin_lcin_2_name": "szyba przednia",
      "cin_status_name": "szyba uszkodzona",
      "cin_info": "Test Test Test.Test Test Test.Test Test Test.Test Test Test.",
      "cin_date": "2018-05-15",
      "cin_lcin_1_id": 1,
      "cin_lcin_2_id": 14,
      "cin_status_cid": 4007
    },
    {
      "cin_lcin_1_name": "Lewy bok",
      "cin_lcin_2_name": "Boczny przod",
      "cin_status_name": "uszkodzony zderzak",
      "cin_info": "ssdff dsfsdfsdfsdfsdf sdfsdfsdfsdfsdfsdfsdfsdf",
      "cin_date": "2018-05-15",
      "cin_lcin_1_id": 2,
      "cin_lcin_2_id": 20,
      "cin_status_cid": 4013
    }
  ]
}
     */

    @SerializedName("ch_id")
    public int ch_id;

    @SerializedName("ch_info")
    public String ch_info;

    /**
     * Stored as a float, so fractional values such as 20.5 are accepted; an integer like 20 parses
     * as well.
     */
    @SerializedName("ch_bak")
    public float ch_bak;

    @SerializedName("ch_il_kluczy")
    public int ch_il_kluczy;

    @SerializedName("ch_licznik")
    public int ch_licznik;

    @SerializedName("ch_event_cid")
    public int ch_event_cid;

    @SerializedName("ch_date_string")
    public String ch_date_string;

    /**
     * A long is needed because values like 1528244400000 exceed the int range of about 2.1
     * billion.
     */
    @SerializedName("ch_date_long")
    public long ch_date_long;

    @SerializedName("ch_ck_name")
    public String ch_ck_name;

    @SerializedName("ch_num_rej")
    public String ch_num_rej;

    @SerializedName("ch_reg_name")
    public String ch_reg_name;

    @SerializedName("ch_ci_id")
    public int ch_ci_id;

    @SerializedName("ch_kk_name")
    public String ch_kk_name;

    @SerializedName("ch_ci_own_com_name")
    public String ch_ci_own_com_name;

    @SerializedName("ch_surname_name")
    public String ch_surname_name;

    public ViewImage[] images;

    /**
     * Matched by field name to the "inspection" key. If that key is absent, the array stays null
     * rather than empty.
     */
    public ViewInspection[] inspection;

    @Override
    public String toString() {
        // Adapters and spinners show the registration number. It returns null if the key was
        // absent.
        return ch_num_rej;
    }
}
