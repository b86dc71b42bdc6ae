package carmen.software.carmenapps;

import com.google.gson.annotations.SerializedName;

/**
 * Gson data object pairing the cl_date text with the cl_licznik integer.
 */
public class ViewCarCounter {
    @SerializedName("cl_date")
    public String cl_date;
    @SerializedName("cl_licznik")
    public int cl_licznik;
}
