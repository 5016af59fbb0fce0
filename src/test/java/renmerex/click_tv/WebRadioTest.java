/*
 * Exercises the web radio tab: its category grid opens a ListChaines of radios, and a tap on a
 * radio plays it through the ExoPlayer view of LectureChaineLive. The tab's search box instead
 * fills the same grid with films, which play through libVLC. When nothing matches, the search
 * empties the grid and notifies the adapter's observers. Searches finish after the click returns,
 * so the tests wait for the search button to be enabled again before reading the grid.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebRadioTest extends AppTest {

    @Test
    public void aCategoryListsItsRadiosAndATapPlaysOne() {
        signedIn("demo", "demo");
        FragmentActivity host = tab(new ListCategoriesWebRadios(), null, null);
        AdapterView<?> categories = host.findViewById(R.id.gridViewCategorie);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Pop", text(categories, 0, R.id.txpays));

        categories.performItemClick(null, 0, 0);
        Intent radiosIntent = nextStarted();
        // The tap sends an empty pays, typefilm 2 and the category's ID as idcat, and ListChaines
        // is then built from exactly these extras.
        assertEquals("", radiosIntent.getStringExtra("pays"));
        assertEquals("2", radiosIntent.getStringExtra("typefilm"));
        assertEquals("30", radiosIntent.getStringExtra("idcat"));
        ListChaines radios = Robolectric.buildActivity(ListChaines.class, radiosIntent).setup().get();
        AdapterView<?> grid = radios.findViewById(R.id.gridViewChaines);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Pop FM", text(grid, 0, R.id.txpays));

        grid.performItemClick(null, 0, 0);
        Intent play = nextStarted();
        assertTrue(play.getBooleanExtra("Radio", false));
        LectureChaineLive live = Robolectric.buildActivity(LectureChaineLive.class, play).setup().get();
        StyledPlayerView video = live.findViewById(R.id.videochaine);
        // The view may get its player only after setup returns, so the test waits for one before
        // reading the link it plays.
        waitFor(() -> video.getPlayer() != null);
        assertEquals(standIn.baseUrl() + "radio/popfm.mp3", exoLink(video));
    }

    @Test
    public void aSearchResultIsAFilmThatATapPlays() {
        signedIn("demo", "demo");
        FragmentActivity host = tab(new ListCategoriesWebRadios(), null, null);
        AdapterView<?> grid = host.findViewById(R.id.gridViewCategorie);
        ((EditText) host.findViewById(R.id.edtRechChaine)).setText("voyage");
        host.findViewById(R.id.btRecherche).performClick();
        waitFor(() -> host.findViewById(R.id.btRecherche).isEnabled());
        assertEquals("Le Grand Voyage", names(grid));

        grid.performItemClick(null, 0, 0);
        Intent play = nextStarted();
        assertEquals(LectureChaineLive.class.getName(), play.getComponent().getClassName());
        LectureChaineLive live = Robolectric.buildActivity(LectureChaineLive.class, play).setup().get();
        // A search hit plays as a film through libVLC, unlike a radio, which uses the ExoPlayer
        // view.
        assertEquals(standIn.baseUrl() + "films/101.mp4", vlcLink(live));
    }

    @Test
    public void aSearchThatFindsNothingEmptiesTheGridAndTellsIt() {
        signedIn("demo", "demo");
        FragmentActivity host = tab(new ListCategoriesWebRadios(), null, null);
        AdapterView<?> grid = host.findViewById(R.id.gridViewCategorie);
        // A one-element array lets the anonymous observer count onChanged calls; at least one call
        // is required, so emptying the grid without notifying would fail.
        int[] told = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }
        });
        ((EditText) host.findViewById(R.id.edtRechChaine)).setText("xyz");
        host.findViewById(R.id.btRecherche).performClick();
        waitFor(() -> host.findViewById(R.id.btRecherche).isEnabled());
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(told[0] > 0);
    }
}
