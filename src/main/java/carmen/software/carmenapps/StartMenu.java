/*
 * Start screen with four buttons; each one vibrates and then opens a car-history screen. Buttons 1
 * and 2 open CarHisEvent, and buttons 3 and 4 open CarHisEventView. IsCarHisEvent is true for
 * buttons 1 and 3 and false for 2 and 4. Every intent carries the action "start_menu", but
 * setClass names the target explicitly.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class StartMenu extends AppCompatActivity {

    Button tab1Btn, tab2Btn, tab3Btn, tab4Btn;

    @Override
    protected void onResume() {
        super.onResume();
        // Reset each time this screen returns to the foreground, so a selection left by a screen
        // opened from here is cleared before the next launch.
        CarHisEvent.CarChosenID = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_menu);

        tab1Btn = (Button) findViewById(R.id.tab1Btn);

        tab1Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.Vibrate(StartMenu.this);

                // The action string stays on the intent, but setClass makes it explicit, so the
                // action does not choose the target.
                Intent myIntent = new Intent("start_menu");
                myIntent.setClass(StartMenu.this, CarHisEvent.class);

                myIntent.putExtra("IsCarHisEvent", true);

                StartMenu.this.startActivity(myIntent);
            }
        });

        tab2Btn = (Button) findViewById(R.id.tab2Btn);

        tab2Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.Vibrate(StartMenu.this);

                Intent myIntent = new Intent("start_menu");
                myIntent.setClass(StartMenu.this, CarHisEvent.class);

                myIntent.putExtra("IsCarHisEvent", false);

                StartMenu.this.startActivity(myIntent);
            }
        });

        tab3Btn = (Button) findViewById(R.id.tab3Btn);

        tab3Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.Vibrate(StartMenu.this);

                Intent myIntent = new Intent("start_menu");
                myIntent.setClass(StartMenu.this, CarHisEventView.class);

                myIntent.putExtra("IsCarHisEvent", true);

                StartMenu.this.startActivity(myIntent);
            }
        });

        tab4Btn = (Button) findViewById(R.id.tab4Btn);

        tab4Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.Vibrate(StartMenu.this);

                Intent myIntent = new Intent("start_menu");
                myIntent.setClass(StartMenu.this, CarHisEventView.class);

                myIntent.putExtra("IsCarHisEvent", false);
                // Only this button clears CarHisEventView's static selection before launching. The
                // reset in onResume clears CarHisEvent's.
                CarHisEventView.CarChosenID = 0;
                StartMenu.this.startActivity(myIntent);
            }
        });
    }
}
