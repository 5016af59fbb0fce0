/*
 * Checks the boot receiver: after a BOOT_COMPLETED broadcast, one signed-in account gets Login
 * started in a new task and another gets no activity.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartClickTest extends AppTest {

    @Test
    public void bootStartsLoginWhenTheAccountAsksForIt() {
        signedIn("demo", "demo");
        boot();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), started.getComponent().getClassName());
        // The mask ignores any other flags; an activity started from a receiver's context needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootStartsNothingWhenTheAccountDoesNotAsk() {
        signedIn("basic", "basic123");
        boot();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void boot() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
