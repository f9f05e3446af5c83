package w.soulofpluto.posstock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.printer.Printer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    }

    @Before
    public void freshData() throws Exception {
        server.reset();
        Printer.clearPrinted();
        Discovery.stop();  // an earlier test's screen may still hold the search open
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
        type(login, R.id.userId, empId);
        View pass = login.findViewById(R.id.password);
        pass.requestFocus();
        waitFor(() -> ((android.widget.Spinner) login.findViewById(R.id.storeId)).getCount() > 0 || toast() != null);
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
