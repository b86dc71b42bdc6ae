/*
 * One inspection finding parsed by Gson. It has two levels of location (lcin_1 and lcin_2), each
 * as a name and an id, plus a status name with its cid, free-text info and a date string.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class ViewInspection {

    /*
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
     */

    @SerializedName("cin_lcin_1_name")
    public String cin_lcin_1_name;

    @SerializedName("cin_lcin_2_name")
    public String cin_lcin_2_name;

    @SerializedName("cin_status_name")
    public String cin_status_name;

    @SerializedName("cin_info")
    public String cin_info;

    @SerializedName("cin_date")
    public String cin_date;

    /**
     * The id fields are primitive ints, so absent keys become 0 instead of null.
     */
    @SerializedName("cin_lcin_1_id")
    public int cin_lcin_1_id;

    @SerializedName("cin_lcin_2_id")
    public int cin_lcin_2_id;

    @SerializedName("cin_status_cid")
    public int cin_status_cid;

}
