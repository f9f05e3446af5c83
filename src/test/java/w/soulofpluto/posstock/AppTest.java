package w.soulofpluto.posstock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.printer.Printer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import posstock.backend.BackendServer;

/**
 * Starts the backend stand-in once, points Constants.BASE_URL at it (before Constants loads), and
 * gives each test fresh seed data and a way to wait for the app's network replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final BackendServer server = BackendServer.start(0, Paths.get("stubs/seed.json"));

    static {
        System.setProperty("posstock.base_url", server.baseUrl());
        // a pick is reported once, when the spinner is laid out, as on a phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Before
    public void freshData() throws Exception {
        server.reset();
        Printer.clearPrinted();
        Discovery.stop();  // an earlier test's screen may still hold the search open
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());  // the beep plays
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Measures and lays out a list on a phone-sized screen, so its rows exist as child views. */
    static void laidOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text was shown, whatever was shown after it. */
    static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Lets the test see each pick that reaches the screen's listener: seen[0] is the last position. */
    static int[] watch(Spinner spinner) {
        AdapterView.OnItemSelectedListener screen = spinner.getOnItemSelectedListener();
        int[] seen = {-1};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                screen.onItemSelected(parent, view, position, id);
                seen[0] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                screen.onNothingSelected(parent);
            }
        });
        return seen;
    }

    /** Picks an entry as a user does and waits until the screen's listener has handled it. */
    static void pick(Spinner spinner, int position) {
        int[] seen = watch(spinner);
        spinner.setSelection(position);
        waitFor(() -> seen[0] == position);
    }

    /** The dialog on screen that holds this view, or null. */
    static Dialog shown(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) return d;
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in through the Login screen as a user does; returns the screen. */
    static Login logIn(String empId, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        int[] store = watch(login.findViewById(R.id.storeId));
        type(login, R.id.userId, empId);
        View pass = login.findViewById(R.id.password);
        pass.requestFocus();
        waitFor(() -> store[0] == 0);  // the first store is picked once the list arrives
        type(login, R.id.password, password);
        click(login, R.id.submit);
        return login;
    }

    /** Logs in the seed user 1001 and returns the screen the app opens next. */
    static <T extends Activity> T start(Class<T> screen) {
        Login login = logIn("1001", "pass123");
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        return Robolectric.buildActivity(screen).setup().get();
    }
}
