/*
 * Pairs a label with the Intent it starts; toString returns the label, so list widgets display it.
 */
package carmen.software.carmenapps;

import android.content.Intent;

public class MenuItem {



    String txt;
    Intent intent;

    public MenuItem(String txt, Intent intent){
        this.txt = txt;
        this.intent = intent;
    }

    @Override
    public String toString(){
        return txt;
    }
}
