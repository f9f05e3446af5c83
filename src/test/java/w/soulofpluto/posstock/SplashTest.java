package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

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
    }
}
