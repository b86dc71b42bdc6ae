package carmen.software.carmenapps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture handed over in the "BitmapImage" extra over the whole screen; a tap closes it.
 */
public class FullscreenImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);

        // The picture comes in the intent as a parcelable Bitmap; when the extra is missing the
        // view gets null and shows no picture.
        Bitmap bitmap = getIntent().getParcelableExtra("BitmapImage");
        ImageView img = (ImageView) findViewById(R.id.fullscreenImage);
        img.setImageBitmap(bitmap);
        // A tap anywhere on the picture closes this screen and returns to the one that opened it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
