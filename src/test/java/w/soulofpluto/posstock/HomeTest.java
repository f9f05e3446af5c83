/*
 * Checks the home menu the server sends: six rows with their names, each opening its screen.
 * Logout must then return to Login, clear the saved login and token, and close this session on the
 * server. Last, it checks that back asks for confirmation instead of leaving.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    @Test
    public void menuFromServerOpensScreensAndLogoutEndsSession() {
        HomeActivity home = start(HomeActivity.class);
        RecyclerView menu = home.findViewById(R.id.menu_list);
        waitFor(() -> menu.getAdapter() != null);
        // Laying out the list creates the row views, so getChildAt can reach all six.
        laidOut(menu);
        assertEquals(6, menu.getAdapter().getItemCount());
        // Two rows open StockOutWordActivity, so the names tell them apart; both arrays must
        // follow the menu's row order.
        Class<?>[] opens = {DashBoardActivity.class, CreateDeliverySlip.class, CreateSaleBill.class,
                StockOutWordActivity.class, StockOutWordActivity.class, StockTransferActivity.class};
        String[] names = {"Stock Audit", "Create Delivery Slip", "Create Sale Bill", "Stock OutWord", "Stock Transfer", "Stock Receive"};
        for (int i = 0; i < opens.length; i++) {
            View row = menu.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.menu_name)).getText().toString());
            row.findViewById(R.id.layout).performClick();
            assertEquals(opens[i].getName(), nextStarted(home).getComponent().getClassName());
        }

        // Read before logout, because logout leaves the saved token as the empty string.
        String token = new PreferenceManager(RuntimeEnvironment.getApplication()).getCustToken();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_logout));
        assertEquals(Login.class.getName(), nextStarted(home).getComponent().getClassName());
        PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isLogged());
        assertEquals("", prefs.getCustToken());
        for (JsonElement s : server.state().getAsJsonArray("sessions")) {
            // Only the session holding this login's token is checked.
            if (s.getAsJsonObject().get("token").getAsString().equals(token)) {
                assertFalse(s.getAsJsonObject().get("active").getAsBoolean());
            }
        }

        home.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != null && confirm.isShowing());
        // Back must not both finish the screen and start another; a confirmation dialog is shown
        // instead.
        assertFalse(home.isFinishing() && shadowOf(home).getNextStartedActivity() != null);
    }
}
