/*
 * Checks ListChaines, the channel and title list opened for a bouquet or a film category. open
 * signs in, builds the activity from the given extras and keeps the grid to tap: gridViewFilms
 * when typefilm is "1", gridViewChaines otherwise. tap clicks a position and returns the next
 * started intent, whose target and extras are compared with the data. The tests cover the live
 * list with its text search, the replay filter, and the film and series lists.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ListChainesTest extends AppTest {

    private GridView grid;

    /**
     * The intent's component is replaced with ListChaines, so callers pass only extras. The intent
     * must carry typefilm, or the equals call on the missing extra throws.
     */
    private ListChaines open(Intent intent) {
        signedIn("demo", "demo");
        ListChaines screen = Robolectric.buildActivity(ListChaines.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ListChaines.class)).setup().get();
        grid = screen.findViewById(intent.getStringExtra("typefilm").equals("1") ? R.id.gridViewFilms : R.id.gridViewChaines);
        return screen;
    }

    private Intent tap(int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return nextStarted();
    }

    /**
     * Builds the extras a bouquet tap sends: the country name, typefilm ("0" for channels and "3"
     * for series, as used here) and replay ("0" or "1").
     */
    private static Intent bouquet(String pays, String typefilm, String replay) {
        return new Intent().putExtra("pays", pays).putExtra("typefilm", typefilm).putExtra("replay", replay);
    }

    @Test
    public void theSearchFiltersTheBouquetsChannelsAndATapOpensTheLivePlayer() {
        ListChaines screen = open(bouquet("France", "0", "0"));
        assertEquals("TF1,France 2,France 3,Arte", names(grid));

        ((EditText) screen.findViewById(R.id.edtRechChaine)).setText("fRAnce");
        assertEquals("France 2,France 3", names(grid));

        Intent live = tap(0);
        assertEquals(LectureChaineLive.class.getName(), live.getComponent().getClassName());
        assertEquals("2", live.getStringExtra("ID"));
        assertEquals("france2.fr", live.getStringExtra("IDEPG"));
        assertEquals(standIn.baseUrl() + "live/france2.m3u8", live.getStringExtra("lien"));
        assertEquals("France", live.getStringExtra("Pays"));
        assertFalse(live.getBooleanExtra("Radio", true));
        assertEquals(1, live.getIntExtra("REPLAY", -1));
    }

    @Test
    public void inReplayModeOnlyChannelsWithReplayShowAndATapOpensTheirDays() {
        open(bouquet("France", "0", "1"));
        // Replay mode drops France 3, so position 2 is Arte (ID 4), which opens ListDateReplay
        // instead of the live player.
        assertEquals("TF1,France 2,Arte", names(grid));

        Intent days = tap(2);
        assertEquals(ListDateReplay.class.getName(), days.getComponent().getClassName());
        assertEquals("4", days.getStringExtra("ID"));
        assertEquals("arte.fr", days.getStringExtra("IDEPG"));
    }

    @Test
    public void filmsAndSeriesUseTheSameScreen() {
        // Film lists take lang and idcat instead of a country, and a film tap passes the whole
        // entry as a serializable HashMap under "film".
        open(new Intent().putExtra("typefilm", "1").putExtra("lang", "1").putExtra("idcat", "10"));
        assertEquals("Le Grand Voyage,La Nuit Rouge", names(grid));
        Intent film = tap(1);
        assertEquals(DetailFilm.class.getName(), film.getComponent().getClassName());
        assertEquals("102", ((HashMap<?, ?>) film.getSerializableExtra("film")).get("ID"));

        // open is called a second time in the same test, and grid is replaced by the new screen's
        // gridViewChaines because typefilm "3" is not "1".
        open(bouquet("Séries", "3", "0"));
        assertEquals("Les Enquêteurs,Petits Héros,Brigade Nord", names(grid));
        Intent serie = tap(2);
        assertEquals(DetailSerie.class.getName(), serie.getComponent().getClassName());
        assertEquals("203", serie.getStringExtra("ID"));
    }
}
