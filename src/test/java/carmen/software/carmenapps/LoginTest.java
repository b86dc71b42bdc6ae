/*
 * Covers MainActivity's login against the test API through logIn, whose returned text is compared
 * with the message shown. The cases are a wrong password, a right password refused for lack of a
 * licence, and a stopped API. It also checks that permissions are requested first, that a login
 * remembered in the MainActivity shared preferences fills the form, and that the flag buttons
 * restart the activity in English or Polish.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void aWrongPasswordIsRefused() {
        assertEquals("Niepoprawny login lub haslo", logIn("jan", "zle"));
    }

    @Test
    public void theRightPasswordMeetsTheLicenceRefusal() {
        assertEquals("Brak lub licencja wygasła do wersji mobilnej", logIn("jan", "jan123"));
        // After logging in, Global.WebAPIURL points at the test API's base URL.
        assertEquals(api.baseUrl(), Global.WebAPIURL);
    }

    @Test
    public void aFailedLoginShowsTheErrorButNotThePassword() {
        // With the API down, the message carries the "ERROR: " prefix but must not echo the
        // password that was typed.
        api.stop();
        String toast = logIn("jan", "jan123");
        assertTrue(toast, toast.contains("ERROR: "));
        assertFalse(toast, toast.contains("jan123"));
    }

    @Test
    public void withoutPermissionsTheyAreRequested() {
        MainActivity activity = open(MainActivity.class).get();
        // With no permission granted, pressing login requests permissions with request code 5 and
        // shows no toast.
        activity.findViewById(R.id.loginBtn).performClick();
        settle();
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theFlagsSwitchTheLanguageAndARememberedLoginIsFilledIn() {
        // commit writes the remembered login synchronously, so it is already stored when the
        // activity starts and fills its fields and checkbox.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("RememberMe", true).putString("Login", "jan")
                .putString("Password", "jan123").commit();
        MainActivity activity = open(MainActivity.class).get();
        assertEquals("jan", ((EditText) activity.findViewById(R.id.login)).getText().toString());
        assertEquals("jan123", ((EditText) activity.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.loginCB)).isChecked());
        assertEquals("Zaloguj", ((Button) activity.findViewById(R.id.loginBtn)).getText().toString());

        // The EN flag finishes this activity and starts a new one, whose button text is in
        // English; the PL flag does the same back to Polish.
        activity.findViewById(R.id.flagEN).performClick();
        assertTrue(activity.isFinishing());
        MainActivity english = openStarted(activity, MainActivity.class).get();
        assertEquals("Log in", ((Button) english.findViewById(R.id.loginBtn)).getText().toString());

        english.findViewById(R.id.flagPL).performClick();
        MainActivity polish = openStarted(english, MainActivity.class).get();
        assertEquals("Zaloguj", ((Button) polish.findViewById(R.id.loginBtn)).getText().toString());
    }
}
