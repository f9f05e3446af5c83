/*
 * Checks that each of the three dashboard buttons opens its audit screen. It also checks that
 * logout returns to Login, clears the saved login and leaves every server session inactive.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class DashBoardTest extends AppTest {

    @Test
    public void buttonsOpenAuditScreensAndLogoutEndsSession() {
        DashBoardActivity dashboard = start(DashBoardActivity.class);
        int[] buttons = {R.id.stock_audit, R.id.rack_qty, R.id.searchby_barcode};
        Class<?>[] opens = {MainActivity.class, RackWiseQty.class, SearchByBarcode.class};
        // Buttons and screens are paired by index, so the two arrays must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            click(dashboard, buttons[i]);
            assertEquals(opens[i].getName(), nextStarted(dashboard).getComponent().getClassName());
        }

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_logout));
        assertEquals(Login.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertFalse(new PreferenceManager(RuntimeEnvironment.getApplication()).isLogged());
        // Every session on the server is checked, not only the one from this login.
        for (JsonElement s : server.state().getAsJsonArray("sessions")) {
            assertFalse(s.getAsJsonObject().get("active").getAsBoolean());
        }
    }
}
