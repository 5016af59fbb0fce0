/*
 * Checks ListPays, the bouquet grid shown as a tab. bouquets signs in and shows the fragment with
 * a REPLAY argument, and tap clicks a grid position through its adapter. Free bouquets start
 * ListChaines, or ListCategories with typefilm "1" for the film bouquet. In replay mode only
 * bouquets with replay are listed. The paid Premium bouquet either asks for its password in a
 * dialog or, when outside the account's offer, is refused with a toast and nothing starts.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ListPaysTest extends AppTest {

    /**
     * The REPLAY value, "0" or "1", is passed as the tab's argument and selects the full list or
     * the replay list, and it is forwarded as the "replay" extra.
     */
    private GridView bouquets(String login, String password, String replay) {
        signedIn(login, password);
        return tab(new ListPays(), "REPLAY", replay).findViewById(R.id.gridViewPays);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void theGridListsTheBouquetsAndAFreeOneOpensItsChannelsOrFilmCategories() {
        GridView grid = bouquets("demo", "demo", "0");
        assertEquals("France,Sport,Premium,Films,Séries", names(grid));

        tap(grid, 1);
        Intent channels = nextStarted();
        assertEquals(ListChaines.class.getName(), channels.getComponent().getClassName());
        assertEquals("Sport", channels.getStringExtra("pays"));
        assertEquals("0", channels.getStringExtra("typefilm"));
        assertEquals("0", channels.getStringExtra("replay"));

        tap(grid, 3);
        Intent films = nextStarted();
        assertEquals(ListCategories.class.getName(), films.getComponent().getClassName());
        assertEquals("Films", films.getStringExtra("pays"));
        assertEquals("1", films.getStringExtra("typefilm"));
    }

    @Test
    public void theReplayTabListsTheBouquetsWithReplayAndOpensThemInReplayMode() {
        GridView grid = bouquets("demo", "demo", "1");
        assertEquals("France,Sport", names(grid));

        tap(grid, 0);
        Intent channels = nextStarted();
        assertEquals("France", channels.getStringExtra("pays"));
        assertEquals("1", channels.getStringExtra("replay"));
    }

    @Test
    public void aPaidBouquetAsksItsPasswordWhichIsRefused() {
        // Position 2 is Premium. For demo a password dialog titled with the login opens; "1234" is
        // refused with the offer toast, which appears only after the click returns, hence the
        // wait.
        tap(bouquets("demo", "demo", "0"), 2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login : demo. Accès Bouquet", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.edtPass)).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Le bouquet n'est pas accessible dans votre offre.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPaidBouquetOutsideTheOfferIsRefusedWithoutDialog() {
        // For basic no dialog opens, and the refusal toast is already there when the click
        // returns, so no wait is needed.
        tap(bouquets("basic", "basic123", "0"), 2);

        assertEquals("Le bouquet n'est pas accessible dans votre offre.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
