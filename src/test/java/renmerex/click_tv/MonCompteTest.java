/*
 * Checks the MonCompte account tab. compte shows a fresh fragment through tab, text reads a
 * TextView from its view, and enterOffset fills the hour-offset dialog's field and confirms it.
 * The tests cover the account details shown once home is reached through Login, the saving and
 * reloading of the setting boxes and offset, the warning for an empty offset, signing out, and the
 * buttons that open the language screen and the store pages.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MonCompteTest extends AppTest {

    /**
     * The box order matches the preference keys checked below: modegrille, playernatif,
     * playerreplay, nouveaute, modeepg, livediff, boxandroid.
     */
    private static final int[] BOXES = {R.id.swChaines, R.id.swVLC, R.id.swVLCReplay, R.id.swNouveaute, R.id.swEPG,
            R.id.swLIVEDIFF, R.id.swBox};

    private static MonCompte compte() {
        MonCompte compte = new MonCompte();
        tab(compte, null, null);
        return compte;
    }

    private static String text(MonCompte compte, int id) {
        return ((TextView) compte.getView().findViewById(id)).getText().toString();
    }

    /**
     * The offset dialog's own view is the EditText. The main looper is idled so that the confirm
     * handler's updates reach the preferences and txDecalage before anything is asserted.
     */
    private static void enterOffset(String offset) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(offset);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTabShowsTheAccountAndVersion() {
        signedIn("basic", "basic123");
        // Going through Login, then MainActivity with the intent Login started, sets the session
        // the tab displays. The tab is selected by its tag, and the fragment is fetched by the
        // same tag.
        Robolectric.buildActivity(Login.class).setup();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Compte");
        shadowOf(Looper.getMainLooper()).idle();
        MonCompte compte = (MonCompte) home.getSupportFragmentManager().findFragmentByTag("Compte");

        assertEquals("basic@clicktv.example", text(compte, R.id.txEmail));
        assertEquals("basic", text(compte, R.id.Txlogin));
        // txConnexion must start with today's date, so whatever follows the date is not compared.
        assertTrue(text(compte, R.id.txConnexion).startsWith(LocalDate.now().toString()));
        assertEquals("2023-06-30", text(compte, R.id.txFinContrat));
        assertEquals("Version 133", text(compte, R.id.txVersion));
    }

    @Test
    public void eachSettingIsSavedAndShownAgain() {
        signedIn("demo", "demo");
        MonCompte compte = compte();
        // Each click flips its box once; playernatif and modeepg end false, so swVLC and swEPG
        // must have started ticked. The swLIVEDIFF click opens the offset dialog that enterOffset
        // then answers with 3.
        for (int box : BOXES) {
            compte.getView().findViewById(box).performClick();
        }
        enterOffset("3");

        assertTrue(preferences.getBoolean("modegrille", false));
        assertFalse(preferences.getBoolean("playernatif", true));
        assertTrue(preferences.getBoolean("playerreplay", false));
        assertTrue(preferences.getBoolean("nouveaute", false));
        assertFalse(preferences.getBoolean("modeepg", true));
        assertTrue(preferences.getBoolean("livediff", false));
        assertTrue(preferences.getBoolean("boxandroid", false));
        assertEquals(3, preferences.getInt("valdecalage", 0));
        assertEquals("Décalage de 3 heures paramétré.", text(compte, R.id.txDecalage));

        // A second fragment reads the saved values back, so each box and the offset text must
        // match what the first one stored.
        MonCompte again = compte();
        boolean[] expected = {true, false, true, true, false, true, true};
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(expected[i], ((CheckBox) again.getView().findViewById(BOXES[i])).isChecked());
        }
        assertEquals("Décalage de 3 heures paramétré.", text(again, R.id.txDecalage));
    }

    @Test
    public void anEmptyOffsetOnlyWarns() {
        signedIn("demo", "demo");
        // An offset of 2 is stored first, so the test shows that an empty entry only warns and
        // leaves the stored value unchanged.
        preferences.edit().putInt("valdecalage", 2).commit();
        MonCompte compte = compte();
        compte.getView().findViewById(R.id.swLIVEDIFF).performClick();
        enterOffset("");

        assertEquals("Saisir une valeur numérique", ShadowToast.getTextOfLatestToast());
        assertEquals(2, preferences.getInt("valdecalage", 0));
    }

    @Test
    public void signingOutClearsTheLoginAndOpensLogin() {
        signedIn("demo", "demo");
        MonCompte compte = compte();
        // Signing out stores empty strings for login and password; the assertions use a null
        // default, so removed keys would fail them.
        compte.getView().findViewById(R.id.btDeconnecter).performClick();

        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", preferences.getString("login", null));
        assertEquals("", preferences.getString("password", null));
        assertTrue(compte.getActivity().isFinishing());
    }

    @Test
    public void theLanguageAndStoreButtonsOpenTheirScreens() {
        signedIn("demo", "demo");
        MonCompte compte = compte();
        compte.getView().findViewById(R.id.btLanguaga).performClick();
        assertEquals(ListLangue.class.getName(), nextStarted().getComponent().getClassName());

        compte.getView().findViewById(R.id.btMAJ).performClick();
        // The update and support buttons open store pages through the intent's data URI, so the
        // data string is compared instead of a component class.
        assertEquals("https://play.google.com/store/apps/details?id=renmerex.click_tv", nextStarted().getDataString());
        compte.getView().findViewById(R.id.bTTeam).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.teamviewer.host.market",
                nextStarted().getDataString());
    }
}
