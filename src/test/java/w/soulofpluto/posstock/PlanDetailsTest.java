/*
 * Drives the scanning screen for plan 501 against the server: scans by pieces and by meters, a
 * barcode the server rejects, deleting a row and completing the rack, then a session that expires
 * mid-scan. Each check reads either the screen's list and views or the server's JSON state, so
 * both what the user sees and what was stored are covered.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlanDetailsTest extends AppTest {

    /** Logs in and opens PlanDetails for seed plan 501 the way MainActivity does (Plans under "key"). */
    private static PlanDetails openPlan501() {
        // HomeActivity is started first so that a logged-in session exists before PlanDetails
        // sends any scan.
        start(HomeActivity.class);
        Plans plan = new Plans();
        plan.setPlanId("501");
        plan.setName("HYD01 Menswear Audit");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PlanDetails.class).putExtra("key", plan);
        return Robolectric.buildActivity(PlanDetails.class, in).setup().get();
    }

    /**
     * Returns the barcode list after forcing layout, so getChildAt finds its rows.
     */
    private static RecyclerView laidOut(PlanDetails screen) {
        RecyclerView list = screen.findViewById(R.id.barcode_recylerview);
        laidOut(list);
        return list;
    }

    @Test
    public void scanPiecesAndMetersDeleteRowAndCompleteRack() {
        PlanDetails screen = openPlan501();
        // The trailing newline submits the scan, and the first barcode becomes row one.
        type(screen, R.id.barcode, "10000011\n");
        waitFor(() -> screen.arrayList.size() == 1);
        type(screen, R.id.barcode, "1000001\n");  // part of a listed barcode: the server's answer, not "already scanned"
        waitFor(() -> ShadowDialog.getLatestDialog() != null  // the progress dialog has no message view
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        // The server's text arrives in a dialog rather than a toast. OK dismisses it, so later
        // dialogs are found by getLatestDialog.
        assertEquals("Barcode 1000001 not found in item master",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        // With meters picked the quantity field counts. The first 10000028 scan, with ".", adds no
        // row; the second, with 2.5, does, giving two rows.
        screen.findViewById(R.id.meters).performClick();
        type(screen, R.id.qty, ".");  // not a number yet: the scan is ignored, no crash
        type(screen, R.id.barcode, "10000028\n");
        type(screen, R.id.qty, "2.5");
        type(screen, R.id.barcode, "10000028\n");
        waitFor(() -> screen.arrayList.size() == 2);
        RecyclerView list = laidOut(screen);
        assertEquals(2, list.getChildCount());
        assertEquals("Scanned Items : 2", ((TextView) screen.findViewById(R.id.count)).getText().toString());
        // Unsaved scans are kept on the server under audit_pending, so the 2.5 meter quantity must
        // show up there.
        JsonObject pending = server.state().getAsJsonObject("audit_pending");
        assertTrue(pending.toString(), pending.toString().contains("10000028") && pending.toString().contains("2.5"));

        View first = list.getChildAt(0);
        String deleted = ((TextView) first.findViewById(R.id.plandetails_barcode)).getText().toString();
        // Deleting a row removes it from the screen's list and from the server's pending items
        // alike.
        first.findViewById(R.id.plandetails_delete).performClick();
        waitFor(() -> screen.arrayList.size() == 1);
        assertFalse(server.state().getAsJsonObject("audit_pending").toString().contains(deleted));

        type(screen, R.id.rack_number, "R-7");
        // Completing with rack R-7 files exactly one batch in audit_scans, carrying that rack id.
        click(screen, R.id.ScanComplete);
        waitFor(() -> server.state().getAsJsonArray("audit_scans").size() == 1);
        assertEquals("R-7", server.state().getAsJsonArray("audit_scans").get(0).getAsJsonObject().get("rack_id").getAsString());
    }

    @Test
    public void expiredSessionShowsReloginDialogThatLogsInAgain() {
        PlanDetails screen = openPlan501();
        PreferenceManager prefs = new PreferenceManager(screen);
        String oldToken = prefs.getCustToken();
        server.reset();  // the server forgets the session
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.barcode, "10000011\n");
        type(screen, R.id.barcode, "10000028\n");
        // Each of the two scans gets an expired reply and its own toast; waiting for both makes
        // sure the second reply has arrived before the dialog is checked.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);  // both replies say expired
        Dialog relogin = ShadowDialog.getLatestDialog();
        // The user id is filled in from the stored session, so only the password has to be typed.
        assertEquals("1001", ((TextView) relogin.findViewById(R.id.relogin_userid)).getText().toString());
        ((TextView) relogin.findViewById(R.id.relogin_pass)).setText("pass123");
        relogin.findViewById(R.id.relogin_submit).performClick();
        waitFor(() -> !relogin.isShowing());
        // Two expired replies still open a single relogin form, and after submit none is shown.
        assertNull(shown(R.id.relogin_pass));  // one form, now closed
        // A new token is stored, and the server holds that same token.
        assertNotEquals(oldToken, prefs.getCustToken());
        assertTrue(server.state().toString().contains(prefs.getCustToken()));
    }
}
