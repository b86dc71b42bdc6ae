/*
 * Data for one main-menu tile: label, the Intent to start and its icon; Menu builds these and
 * hands them to MenuMainAdapter, and toString returns the label.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class MenuMainItem {
    String txt;
    Intent intent;
    Drawable res;

    public MenuMainItem(String txt, Intent intent,Drawable res){
        this.txt = txt;
        this.intent = intent;
        this.res = res;
    }

    @Override
    public String toString(){
        return txt;
    }
}
