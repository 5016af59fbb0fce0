/*
 * Checks the launcher screen, ActitvityLauncher: a touch on the "Click TV" label starts Login, and
 * the settings icon asks for a password in an AlertDialog. Only the expected password starts the
 * system settings screen. It runs without AppTest, so no web service is involved.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void aTapOnTheWordClickTvOpensLogin() {
        ActitvityLauncher launcher = Robolectric.buildActivity(ActitvityLauncher.class).setup().get();
        // The label is found as child 1 of the logo's parent rather than by id, then checked by
        // its text.
        TextView word = (TextView) ((ViewGroup) launcher.findViewById(R.id.imClick).getParent()).getChildAt(1);
        assertEquals("Click TV", word.getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // The touch goes to the centre of the label in window coordinates, sent through the
        // activity so the launcher's own touch handling receives it, as a real tap would.
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        // A DOWN at time 0 and an UP 10 ms later at the same point make up one tap.
        launcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs anything the tap posted to the main looper before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Login.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenOnlyWithThePassword() {
        ActitvityLauncher launcher = Robolectric.buildActivity(ActitvityLauncher.class).setup().get();
        // Robolectric's package manager knows no settings app, so one is registered with an
        // ACTION_SETTINGS filter in the DEFAULT category for the intent to resolve.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(settings, filter);

        enterPassword(launcher, "2021");
        assertEquals("Wrong Password!", ShadowToast.getTextOfLatestToast());
        // A wrong password shows the toast and starts nothing.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        enterPassword(launcher, "2020");
        // The accepted password starts an activity with the ACTION_SETTINGS action.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    private static void enterPassword(ActitvityLauncher launcher, String password) {
        launcher.findViewById(R.id.imParam).performClick();
        // The dialog opened by the icon is the latest one, and its custom view is the EditText
        // that takes the password.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run what the OK button posted before the caller checks toasts or
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
