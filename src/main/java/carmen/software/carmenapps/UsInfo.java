/*
 * Gson data object for a user whose toString gives the surname, a space, then the first name.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class UsInfo {
    @SerializedName("us_id")
    public int us_id;
    @SerializedName("us_name")
    public String us_name;

    /**
     * No SerializedName, so Gson reads this array from the key "ViewUserInfoMore".
     */
    public ViewUserInfoMore[] ViewUserInfoMore;
    @SerializedName("us_surname")
    public String us_surname;

    @Override
    public String toString()
    {
        return us_surname +" "+ us_name;
    }
}
