/*
 * Keeps app-wide static state (user id, login and web API base address) and small helpers used by
 * the screens. The helpers are a contact lookup that returns an e-mail address, a short vibration,
 * and reading a stream into one string. The static block sets defaults when the class first loads,
 * and the request code reads login and WebAPIURL when it builds each call.
 */
package carmen.software.carmenapps;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Global {

    public static int user_id;
    public static String login;
    public static boolean permPrzekazanie;
    /**
     * Callers append action names directly after this value, so it has to end with a slash.
     */
    public static String WebAPIURL;

    static {
        // this  variable is important for communication to cloud
        WebAPIURL = "http://webapi.fleetapp.example/api/";
        user_id = 0;
        login = "";
        permPrzekazanie = false;
    }

    /**
     * Finds the first contact whose trimmed, lower-cased display name equals the fixed word, then
     * returns that contact's first e-mail address. It returns null when no contact matches, and an
     * empty string when the contact has no e-mail. It assigns no field, WebAPIURL included.
     * Reading contacts requires the contacts read permission.
     */
    public static String SetGlobalWebAPIURL(Context context)
    {
        String carmen = "Carmen";
        carmen = carmen.toLowerCase();

        String adresMail = "";
        String id = null;
        Integer len =  0;

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,null,null);
        int idx = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

        while(cur.moveToNext()) {
            String str = cur.getString(idx);

            // Contacts without a display name are skipped rather than trimmed.
            if (str == null) {
                continue;
            }
            str = str.trim();
            str = str.toLowerCase();
            len = str.length();

            if (str.equals(carmen) && len < 8) {

                id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                break;
            }
        }
        cur.close();
        if(TextUtils.isEmpty(id)){
            return null;
        }
        Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
                null, null);

        // Only the first e-mail row is read; when there is none, adresMail stays empty.
        if (emailCursor.moveToFirst()) {
            int columnIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
            adresMail = emailCursor.getString(columnIndex);
        }
        emailCursor.close();


        return adresMail;
    }

    public static void Vibrate(Context context)
    {
        Vibrator vibrator;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator!= null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 50 ms pulse at amplitude 230 on the 1–255 scale. Older releases fall back to
                // the duration-only call.
                vibrator.vibrate(VibrationEffect.createOneShot(50,230));
            }else {
                //deprecated in API 26

                vibrator.vibrate(50);
            }

        }

    }

    /**
     * readLine drops line breaks, so lines are joined with nothing between them; for example,
     * "a\nb" becomes "ab". On an IOException the exception message is returned in place of the
     * text read.
     */
    public static String ConvertStreamToString(InputStream is)
    {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line= reader.readLine())!= null)
            {
                total.append(line);
            }
        }catch (IOException ex)
        {
            return ex.getMessage();
        }
        return total.toString();
    }
}
