/*
 * Checks where the splash screen sends the user after its delay: to Login without a session, to
 * HomeActivity once the logged flag is set, and nowhere when the screen is left during the delay.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Builds a fresh splash and runs the main looper five seconds ahead, so the delayed start has
     * happened before the next started intent is read.
     */
    private String redirect() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLoginWithoutSessionAndHomeWithOne() {
        assertEquals(Login.class.getName(), redirect());
        new PreferenceManager(org.robolectric.RuntimeEnvironment.getApplication()).setLogged(true);
        assertEquals(HomeActivity.class.getName(), redirect());

        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();  // left during the delay: nothing opens
        left.pause().stop().destroy();
        // Idling after destroy shows that no delayed start fires for a screen that is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
