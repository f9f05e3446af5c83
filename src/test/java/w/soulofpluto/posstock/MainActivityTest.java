/*
 * Checks the main audit list end to end. The screen loads two plans from the server into its
 * RecyclerView. The first row's section button opens a dialog naming that plan's sections and
 * division, and its scan button starts PlanDetails. The list must be laid out before rows can be
 * read by position. The dialog is closed before the scan click, so the activity checked afterwards
 * is the one the scan started.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void storeAuditsListedSectionsShownAndScanOpensPlanDetails() {
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.plans_List);
        // The adapter is set only after the plans arrive, so the test waits for it before forcing
        // layout and counting items.
        waitFor(() -> list.getAdapter() != null);
        laidOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("PLAN ID : 501", ((TextView) row.findViewById(R.id.plan_id)).getText().toString());
        assertEquals("NAME : HYD01 Menswear Audit", ((TextView) row.findViewById(R.id.plan_name)).getText().toString());
        assertEquals("PLAN ID : 502", ((TextView) list.getChildAt(1).findViewById(R.id.plan_id)).getText().toString());

        row.findViewById(R.id.view_section).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String sections = ((TextView) dialog.findViewById(R.id.plan_section)).getText().toString();
        assertTrue(sections, sections.contains("Shirts") && sections.contains("Jeans"));
        assertTrue(((TextView) dialog.findViewById(R.id.plan_division)).getText().toString().contains("Menswear"));
        dialog.findViewById(R.id.close).performClick();

        row.findViewById(R.id.start_scan).performClick();
        Intent next = nextStarted(main);
        assertEquals(PlanDetails.class.getName(), next.getComponent().getClassName());
    }
}
