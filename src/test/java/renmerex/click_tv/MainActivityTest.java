/*
 * Checks MainActivity, the home screen with tabs. home builds it after the test has set the
 * session, and tabs reads the label of each known tab tag. dialogTitled waits for a shown
 * AlertDialog with a given title. The tests cover tabs that follow the account's rights, reopening
 * the last channel saved in preferences, the expiry, blocked-account and unread-message dialogs,
 * and a pending reset that clears the stored sign-in.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

public class MainActivityTest extends AppTest {

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /**
     * Tags are visited in a fixed order, and each present tab adds its label and a comma. The full
     * demo result therefore ends with a comma, and a missing tab adds nothing.
     */
    private static String tabs(MainActivity home) {
        ShadowTabHost host = shadowOf((TabHost) home.findViewById(android.R.id.tabhost));
        StringBuilder labels = new StringBuilder();
        for (String tag : new String[] {"Favoris", "Pays", "Films", "Séries", "Replay", "Web Radio", "Compte"}) {
            TabHost.TabSpec spec = host.getSpecByTag(tag);
            labels.append(spec == null ? "" : shadowOf(spec).getIndicatorLabel() + ",");
        }
        return labels.toString();
    }

    /**
     * The match is handed out through a one-element array because the lambda may only capture
     * effectively final locals. anyMatch stops at the first dialog whose title matches, so
     * found[0] ends on that dialog.
     */
    private static AlertDialog dialogTitled(String title) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && title.equals(String.valueOf(shadowOf((AlertDialog) (found[0] = (AlertDialog) d)).getTitle()))));
        return found[0];
    }

    @Test
    public void tabsFollowTheAccountFlags() {
        signedIn("demo", "demo");
        assertEquals("Favoris,Pays,Films,Séries,Replay,Web Radio,Compte,", tabs(home()));

        signedIn("basic", "basic123");
        assertEquals("Favoris,Pays,Web Radio,Compte,", tabs(home()));
    }

    @Test
    public void theLastChannelReopens() {
        signedIn("basic", "basic123");
        // The last channel saved as IdChaine, IdEPG, Replay and Pays makes home start
        // LectureChaineLive with the same values as ID, IDEPG, REPLAY and Pays extras.
        preferences.edit().putString("IdChaine", "1").putString("IdEPG", "tf1.fr").putInt("Replay", 1)
                .putString("Pays", "France").commit();
        home();

        Intent live = nextStarted();
        assertEquals(LectureChaineLive.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("ID"));
        assertEquals("tf1.fr", live.getStringExtra("IDEPG"));
        assertEquals(1, live.getIntExtra("REPLAY", 0));
        assertEquals("France", live.getStringExtra("Pays"));
    }

    @Test
    public void theRoundShowsExpiryAndReportsTheConnection() {
        signedIn("basic", "basic123");
        MainActivity home = home();

        // For basic, an expiry dialog appears, and the wait on CONNECTE shows the connection is
        // reported to the accounts data. Confirming the dialog finishes home once the main looper
        // has run.
        AlertDialog dialog = dialogTitled(home.getString(R.string.expire));
        waitFor(() -> "1".equals(find("accounts", "LOGIN", "basic").get("CONNECTE").getAsString()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aBlockedAccountClosesTheApp() {
        signedIn("bloque", "bloque");
        MainActivity home = home();

        // The blocked account's dialog is only waited for, never confirmed: home is already
        // finishing by then.
        dialogTitled(home.getString(R.string.bloque));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anUnreadMessageOpensMessageAndIsMarkedRead() {
        signedIn("demo", "demo");
        home();

        // The unread message starts Message with its text and is marked LU "1" at once. Message
        // then shows the text in a dialog titled "Message" and finishes on OK after the looper
        // runs.
        Intent shown = nextStarted();
        assertEquals(Message.class.getName(), shown.getComponent().getClassName());
        assertEquals("Bienvenue sur Click TV !", shown.getStringExtra("Message"));
        assertEquals("1", find("messages", "ID", "1").get("LU").getAsString());

        Message message = Robolectric.buildActivity(Message.class, shown).setup().get();
        AlertDialog dialog = dialogTitled("Message");
        assertEquals("Bienvenue sur Click TV !", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(message.isFinishing());
    }

    @Test
    public void aPendingResetClearsTheSettings() {
        signedIn("basic", "basic123");
        // With this ANDROID_ID, the app removes login and passconnect from the preferences and
        // closes. Both steps happen after setup returns, so each one is waited for.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-reset");
        MainActivity home = home();

        waitFor(() -> !preferences.contains("login") && !preferences.contains("passconnect"));
        waitFor(home::isFinishing);
    }
}
