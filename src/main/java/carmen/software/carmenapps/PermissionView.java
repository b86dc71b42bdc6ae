/*
 * Gson data holder with four boolean flags, each read from and written to the JSON key named in
 * its annotation.
 */
package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

public class PermissionView {
    @SerializedName("certyfikaty")
    public boolean certyfikaty;

    @SerializedName("ogledziny")
    public boolean ogledziny;

    @SerializedName("liczniki")
    public boolean liczniki;

    @SerializedName("wydanieZdanie")
    public boolean wydanieZdanie;
}
