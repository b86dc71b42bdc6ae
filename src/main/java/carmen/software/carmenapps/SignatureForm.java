/*
 * Captures a drawn signature as a bitmap when the close button is pressed and hands it on through
 * static fields. The sign mode from the launching intent picks the target: the user mode fills
 * CarHisEvent.signatureBitmap, and modes 3 and 4 fill PrzekazanieMobileView fields. Any other
 * value fills CarHisEvent.adminSignatureBitmap. Mode 4 and that fallback also write the bitmap as
 * a JPEG to the same private file name, so each save overwrites the last. The activity then
 * finishes.
 */
package carmen.software.carmenapps;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

public class SignatureForm extends AppCompatActivity {

    Button btnCloseSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_form);

        // A missing extra gives 0, which then goes through the same comparisons as any other
        // value.
        final int signMode = this.getIntent().getIntExtra(CarHisEvent.SIGN_MODE, 0);

        btnCloseSignature = (Button) findViewById(R.id.btnCloseSignature);

        btnCloseSignature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.Vibrate(SignatureForm.this);

                if (signMode == CarHis.SignMode.User.value)
                    CarHisEvent.signatureBitmap = loadBitmapFromView(findViewById(R.id.SignatureViewControl));
                else if (signMode == 3) {
                    PrzekazanieMobileView.mobileSignatureBitmap = loadBitmapFromView(findViewById(R.id.SignatureViewControl));
                } else if(signMode == 4) {
                    PrzekazanieMobileView.mobileAdminSignatureBitmap = loadBitmapFromView(findViewById(R.id.SignatureViewControl));

                    String FILENAME = "CarmenMobileAdminSignature";

                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    // getDir creates the directory when it is absent and returns it, so the exists
                    // check below is only a second guard.
                    File directory = cw.getDir("AdminSignature", Context.MODE_PRIVATE);

                    if (!directory.exists()) {
                        directory.mkdir();
                    }

                    File mypath = new File(directory, FILENAME);

                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(mypath);

                        // Quality is 90 of 100. Any failure while writing is ignored: the bitmap
                        // stays in the static field and the activity still finishes.
                        PrzekazanieMobileView.mobileAdminSignatureBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                        fos.close();
                    } catch (Exception e) {

                    }

                } else {
                    CarHisEvent.adminSignatureBitmap = loadBitmapFromView(findViewById(R.id.SignatureViewControl));

                    String FILENAME = "CarmenMobileAdminSignature";

                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File directory = cw.getDir("AdminSignature", Context.MODE_PRIVATE);

                    if (!directory.exists()) {
                        directory.mkdir();
                    }

                    File mypath = new File(directory, FILENAME);

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(mypath);

                        CarHisEvent.adminSignatureBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                        fos.close();
                    } catch (Exception e) {

                    }
                }

                // Reached on every branch, even after a failed file write.
                finish();
            }
        });
    }

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of the view's size. The view
     * must already be laid out, because a zero width or height makes createBitmap throw.
     * Re-applying the view's own bounds keeps it in place while it draws onto the canvas.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }
}
