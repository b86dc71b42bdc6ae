/*
 * Entry screen with seven buttons, each opening one activity through an Intent. Every Intent is
 * built once in onCreate and reused on each click, so repeated taps launch the same target again.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class testMenuNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_menu_new);

        // The button ids are the generic button to button7 from activity_test_menu_new.
        // findViewById returns null for an id not in that layout, and the setOnClickListener call
        // below would then throw.
        Button wydanie = (Button)findViewById(R.id.button);
        // Declared final because the anonymous listeners below capture it; Java requires captured
        // locals to be final or effectively final.
        final Intent wydanieIntent = new Intent(this, menuPrzekazaniePojazdu.class);

        Button ogledziny = (Button)findViewById(R.id.button2);
        final Intent ogledzinyIntent = new Intent(this, menuOgledzinyPojazdu.class);

        Button liczniki = (Button)findViewById(R.id.button3);
        // intent5, intent6 and intent7 open CarHisCounter, CertificationsView and CarInfoView for
        // the liczniki, certyfikaty and pojazdy buttons.
        final Intent intent5 = new Intent(this, CarHisCounter.class);

        Button certyfikaty = (Button)findViewById(R.id.button4);
        final Intent intent6 = new Intent(this, CertificationsView.class);

        Button pojazdy = (Button)findViewById(R.id.button5);
        final Intent intent7 = new Intent(this, CarInfoView.class);

        Button parking = (Button)findViewById(R.id.button6);
        final Intent parkingSharingIntent = new Intent(this, ParkingSharingMenu.class);

        Button pracownik = (Button)findViewById(R.id.button7);
        final Intent pracownikMenuIntent = new Intent(this, PracownikMenu.class);


        // Each listener only calls startActivity with its prebuilt Intent, and none of these
        // Intents carries extras.
        wydanie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(wydanieIntent);
            }
        });

        ogledziny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ogledzinyIntent);
            }
        });

        liczniki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent5);
            }
        });

        certyfikaty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent6);
            }
        });

        pojazdy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent7);
            }
        });

        parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(parkingSharingIntent);
            }
        });

        pracownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(pracownikMenuIntent);
            }
        });
    }
}
