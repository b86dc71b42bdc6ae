/*
 * Gives the app under Robolectric a fake phone contacts list. addCarmen stores the e-mail in a
 * static field and registers this class under the contacts authority, so the app's queries reach
 * query. query answers e-mail lookups with that stored address and every other query with the
 * single contact "Carmen", id 1.
 */
package carmen.software.carmenapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts, which the host supplies: one contact "Carmen" whose e-mail is the web
 * API's address, as the app expects to find it.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Static so that addCarmen can set it before Robolectric creates the provider instance that
     * reads it; e-mail rows carry null until addCarmen runs.
     */
    static String carmenEmail;

    /** Puts the contact "Carmen" with this e-mail into the phone's contacts. */
    static void addCarmen(String email) {
        carmenEmail = email;
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Only the path decides the answer: any path starting with /data/emails gets the e-mail
        // cursor, and every other path gets the one-contact list whatever its projection or
        // selection.
        if (uri.getPath().startsWith("/data/emails")) {
            MatrixCursor emails = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DATA1});
            // Spaces are removed before comparing, so "contact_id = 1" matches too; a selection
            // using ? with selectionArgs, or naming another id, gives an empty cursor.
            if (selection.replace(" ", "").equals(ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=1"))
                emails.addRow(new Object[]{1, carmenEmail});
            return emails;
        }
        MatrixCursor contacts = new MatrixCursor(new String[]{
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        contacts.addRow(new Object[]{1, "Carmen"});
        return contacts;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
