/*
 * Exercises the Login activity. connect types a pair and presses btConnect, and the tests then
 * read the shared preferences, the accounts data and the next started activity. A correct pair
 * opens MainActivity and marks the account's CONNECTE as "1". Stored credentials, a scanned
 * login/password code, and a network that comes back also lead to MainActivity. A wrong pair shows
 * the server's message and leaves login empty.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /** Types the pair and taps the connect button. */
    private static void connect(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.edtLogin)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btConnect).performClick();
    }

    @Test
    public void aMatchingPairIsStoredAndOpensHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        connect(login, "demo", "demo");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Three keys are written; passconnect holds the password used for this sign-in, and
        // password holds it for the next start.
        assertEquals("demo", preferences.getString("login", ""));
        assertEquals("demo", preferences.getString("passconnect", ""));
        assertEquals("demo", preferences.getString("password", ""));
        assertEquals("1", find("accounts", "LOGIN", "demo").get("CONNECTE").getAsString());
    }

    @Test
    public void anUntickedRememberBoxKeepsNoPasswordForTheNextStart() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((CheckBox) login.findViewById(R.id.ckIdentifiant)).setChecked(false);
        connect(login, "demo", "demo");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With the remember box unticked, password is stored empty while passconnect still gets
        // the password just used.
        assertEquals("", preferences.getString("password", ""));
        assertEquals("demo", preferences.getString("passconnect", ""));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        connect(login, "demo", "wrong");

        // The refusal arrives after the click returns, so the toast is waited for before its text
        // is read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", preferences.getString("login", ""));
    }

    @Test
    public void storedCredentialsSignInByThemselves() {
        // With a saved pair, setup alone must start MainActivity without any typing.
        signedIn("demo", "demo");
        Robolectric.buildActivity(Login.class).setup();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aScannedLoginSlashPasswordSignsIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A scan without a slash has no password part and is refused with the wrong-pair message.
        // With "basic/basic123", the text before the slash is the login and the rest the password,
        // which is also kept in the static Login.password.
        login.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "basic"));
        assertEquals("Login ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        login.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "basic/basic123"));

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("basic", preferences.getString("login", ""));
        assertEquals("basic123", Login.password);
    }

    @Test
    public void withoutNetworkTheConnectionDialogShowsThenTheButtonSignsInOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the activity is built with
        // none, which makes Login show the "Connexion Internet" dialog.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connexion Internet", shadowOf(dialog).getTitle().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, the normal button path signs in even though the dialog was
        // shown.
        connect(login, "demo", "demo");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
