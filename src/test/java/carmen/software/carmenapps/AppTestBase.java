package carmen.software.carmenapps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import fleetapi.FleetApi;

/**
 * Starts the web API stand-in and begins behind the login, as MainActivity leaves the app: the
 * login, the API's address and the customer version set. Server calls run only when settle() is
 * called, so a test sees each screen before and after its replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected FleetApi api;
    private PausedExecutorService executor;

    @Before
    public void startApi() throws IOException {
        api = FleetApi.start();
        executor = new PausedExecutorService();
        // From here on every AsyncTask waits on this executor instead of running, until settle()
        // runs it.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Set after start(), so requests go to the address this API instance is listening on.
        Global.WebAPIURL = api.baseUrl();
        Global.login = "jan";
        ConfigVersion.setVersion(VCControl.Version.MSServices_X058_MOBILE_T);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Logs in on MainActivity as the user does, the phone's permissions granted and its contact
     * "Carmen" pointing at the stand-in; returns the toast the screen then shows.
     */
    protected String logIn(String login, String password) {
        // Cleared, so the address has to come from the contact added next, as it would on a phone.
        Global.WebAPIURL = null;
        PhoneContacts.addCarmen(api.baseUrl());
        // Granted before the screen opens, so no permission prompt stops the login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = open(MainActivity.class).get();
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the pending server calls and their onPostExecute until no call is left. */
    protected void settle() {
        do {
            // Idling runs main-thread work, which may queue new calls. runAll runs those calls,
            // and their results post back to the main thread, so the loop repeats until a pass
            // runs nothing.
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume; settle() then lets its first
        // calls answer.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return open(screen, null);
    }

    /** Opens the screen that the given one has just started, with the intent it was given. */
    protected <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> screen) {
        // Each call takes the next started intent off the queue, so started screens are checked in
        // the order they were started. This is null when nothing was started, and the next line
        // then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Taps a menu's tile as the user does and opens the screen it starts. */
    protected <T extends Activity> ActivityController<T> openTile(Activity menu, int gridId, int position, Class<T> screen) {
        GridView grid = menu.findViewById(gridId);
        // Robolectric does not lay the grid out, so the tiles exist as children only after
        // populateItems.
        shadowOf(grid).populateItems();
        grid.getChildAt(position).performClick();
        return openStarted(menu, screen);
    }

    /** Signs on the SignatureForm the button opens: a stroke on its pad, then confirmed. */
    protected void sign(ActivityController<?> caller, int button) {
        caller.get().findViewById(button).performClick();
        SignatureForm form = openStarted(caller.get(), SignatureForm.class).get();
        SignaturePad pad = form.findViewById(R.id.SignatureViewControl);
        // Three touch events make one stroke; the assert below checks that the pad recorded it.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 90, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 160, 40, 0));
        Assert.assertFalse(pad.isEmpty());
        form.findViewById(R.id.btnCloseSignature).performClick();
        // The confirm button closes the form; back() then resumes the caller, as the phone does
        // when the form closes.
        Assert.assertTrue(form.isFinishing());
        back(caller);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Comes back to a screen after another one closed, as the phone resumes it. */
    protected void back(ActivityController<?> controller) {
        // Pausing and then resuming runs onResume, where a screen takes up what the closed screen
        // left; settle() runs any calls that causes.
        controller.pause().resume();
        settle();
    }
}
