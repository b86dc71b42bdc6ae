/*
 * Gson data holder with two boolean flags, each bound to the JSON key named in its annotation.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class PermissionMobileView {
    @SerializedName("przekazanieTelefonu")
    public boolean przekazanieTelefonu;

    @SerializedName("przekazanieAparatuWyposazenia")
    public boolean przekazanieAparatuWyposazenia;
}
