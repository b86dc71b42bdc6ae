package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTheLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        EditText login = activity.findViewById(R.id.login);
        EditText password = activity.findViewById(R.id.password);
        Button button = activity.findViewById(R.id.loginBtn);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals("Zaloguj", button.getText().toString());
        assertTrue(activity.findViewById(R.id.flagEN).isShown());
    }
}
