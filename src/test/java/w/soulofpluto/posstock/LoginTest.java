/*
 * Checks the login screen. A good login saves the user, the token and the logged-in flag and opens
 * home. Empty fields give one message per case. A wrong password shows the server's text and opens
 * nothing, and an unknown employee id gets the no-stores message once the password field takes
 * focus.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    @Test
    public void goodLoginSavesSessionAndOpensHome() {
        Login login = logIn("1001", "pass123");
        // The seed data gives user 1001 two stores for the spinner.
        assertEquals(2, ((Spinner) login.findViewById(R.id.storeId)).getCount());
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isLogged());
        assertEquals("1001", prefs.getUserId());
        // The saved token must appear somewhere in the server's state.
        assertTrue(server.state().toString().contains(prefs.getCustToken()));
    }

    @Test
    public void emptyFieldsGiveTheirMessages() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Both fields empty, then only the id empty, then only the password empty, each with its
        // own string resource.
        click(login, R.id.submit);
        assertEquals(login.getString(R.string.val_empandpass), toast());
        type(login, R.id.password, "x");
        click(login, R.id.submit);
        assertEquals(login.getString(R.string.val_empid), toast());
        type(login, R.id.password, "");
        type(login, R.id.userId, "1001");
        click(login, R.id.submit);
        assertEquals(login.getString(R.string.val_pass), toast());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndUnknownIdNoStores() {
        Login login = logIn("1001", "nope");
        waitForToast("Invalid employee id or password");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        Login unknown = Robolectric.buildActivity(Login.class).setup().get();
        type(unknown, R.id.userId, "9999");
        // As in logIn, moving focus to the password field starts the store lookup for the typed
        // id.
        unknown.findViewById(R.id.password).requestFocus();
        waitForToast(unknown.getString(R.string.no_stores));
    }
}
