/*
 * Plain holder pairing two Android buttons with a place label and an integer id.
 */
package carmen.software.carmenapps;

import android.widget.Button;

public class ViewDamage {
    public Button btn;
    public Button btnDetails;
    public String place;
    public int szkodaID;

    // parametry nie sa zapisywane w polach
    public ViewDamage(Button btn, Button btnDetails, String place, int szkodaID) {
    }



}
