/*
 * Walks the series screens: the series tab's category grid leads to a category's series, then a
 * series' detail with its seasons, a season's episodes and finally the player, each activity built
 * from the intent the previous tap started. The other tests cover the new-series row, the language
 * grids of a detail and the name filter of a series list. The new-series row is hidden in the
 * first test and shown once the nouveaute preference is true. Every name, count and position
 * asserted is one from the data served to the signed-in account.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SeriesTest extends AppTest {

    /**
     * A ListLangues fragment given SERIE and 1; the tests expect it to list series categories,
     * with Policier first.
     */
    private static FragmentActivity seriesTab() {
        return tab(new ListLangues(), "SERIE", "1");
    }

    @Test
    public void aCategoryLeadsToTheSeasonsEpisodesAndAnEpisodePlays() {
        signedIn("demo", "demo");
        FragmentActivity host = seriesTab();
        AdapterView<?> categories = host.findViewById(R.id.gridViewPays);
        assertEquals("Policier", text(categories, 0, R.id.txpays));
        assertEquals(View.GONE, host.findViewById(R.id.lnSeries).getVisibility());

        categories.performItemClick(null, 0, 0);
        ListSeries series = Robolectric.buildActivity(ListSeries.class, nextStarted()).setup().get();
        AdapterView<?> grid = series.findViewById(R.id.gridViewSeries);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        DetailSerie detail = Robolectric.buildActivity(DetailSerie.class, nextStarted()).setup().get();
        assertEquals("Les Enquêteurs", ((TextView) detail.findViewById(R.id.txNom)).getText().toString());
        assertEquals("+ 12 ans", ((TextView) detail.findViewById(R.id.txClassification)).getText().toString());
        AdapterView<?> seasons = detail.findViewById(R.id.gridSaison);
        assertEquals(2, seasons.getAdapter().getCount());

        seasons.performItemClick(null, 0, 0);
        ListEpisode episodes = Robolectric.buildActivity(ListEpisode.class, nextStarted()).setup().get();
        assertEquals("Saison 1", ((TextView) episodes.findViewById(R.id.txSaison)).getText().toString());
        AdapterView<?> episodeGrid = episodes.findViewById(R.id.gridEpisode);
        assertEquals(3, episodeGrid.getAdapter().getCount());
        // row() binds a fresh view on each call, so these markers come from the adapter's data:
        // episode 0 seen and not in progress, episode 1 in progress, episode 2 neither.
        assertEquals(View.VISIBLE, row(episodeGrid, 0).findViewById(R.id.txDejaVu).getVisibility());
        assertEquals(View.INVISIBLE, row(episodeGrid, 0).findViewById(R.id.txEnCours).getVisibility());
        assertEquals(View.VISIBLE, row(episodeGrid, 1).findViewById(R.id.txEnCours).getVisibility());
        assertEquals(View.INVISIBLE, row(episodeGrid, 2).findViewById(R.id.txEnCours).getVisibility());
        assertEquals(View.INVISIBLE, row(episodeGrid, 2).findViewById(R.id.txDejaVu).getVisibility());

        // Episode 1, the one in progress, should play with typefilm 3 and the SERIE flag, and the
        // player should start from 1200, its saved position.
        episodeGrid.performItemClick(null, 1, 1);
        Intent play = nextStarted();
        assertEquals("3", play.getStringExtra("typefilm"));
        assertTrue(play.getBooleanExtra("SERIE", false));
        LectureChaineLive live = Robolectric.buildActivity(LectureChaineLive.class, play).setup().get();
        assertEquals(standIn.baseUrl() + "series/episodes/3002.mp4", vlcLink(live));
        assertEquals(1200, live.PositionFilm);
    }

    @Test
    public void theNewSeriesRowOpensASeries() {
        signedIn("demo", "demo");
        // commit writes the flag synchronously, so the tab built on the next line reads nouveaute
        // as true.
        preferences.edit().putBoolean("nouveaute", true).commit();
        FragmentActivity host = seriesTab();
        AdapterView<?> newSeries = host.findViewById(R.id.gridSeries);
        assertEquals(View.VISIBLE, host.findViewById(R.id.lnSeries).getVisibility());
        assertEquals(2, newSeries.getAdapter().getCount());

        newSeries.performItemClick(null, 1, 1);
        DetailSerie detail = Robolectric.buildActivity(DetailSerie.class, nextStarted()).setup().get();
        assertEquals("Petits Héros", ((TextView) detail.findViewById(R.id.txNom)).getText().toString());
        assertEquals("Tout public", ((TextView) detail.findViewById(R.id.txClassification)).getText().toString());
        // The second new series is expected with no subtitle block: lnSousTitre must be GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.lnSousTitre).getVisibility());
    }

    @Test
    public void theLanguagesOfASeriesAreShown() {
        signedIn("demo", "demo");
        // Built from only an ID extra; series 201 is expected to show both the subtitle-language
        // grid and the audio grid.
        DetailSerie detail = Robolectric.buildActivity(DetailSerie.class, new Intent().putExtra("ID", "201")).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gdrVOST).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gridaudio).getVisibility());
    }

    @Test
    public void theSearchBoxFiltersTheSeriesByName() {
        signedIn("demo", "demo");
        ListSeries series = Robolectric.buildActivity(ListSeries.class,
                new Intent().putExtra("cat", "20")).setup().get();
        AdapterView<?> grid = series.findViewById(R.id.gridViewSeries);
        EditText search = series.findViewById(R.id.edtRechChaine);

        // Filtering follows the text as it is typed: lower-case brig must leave only Brigade Nord,
        // and clearing the box must bring both series of category 20 back.
        search.setText("brig");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Brigade Nord", text(grid, 0, R.id.txpays));
        search.setText("");
        assertEquals(2, grid.getAdapter().getCount());
    }

    /**
     * Builds the row with no recycled view, so each call inflates and binds it anew.
     */
    private static View row(AdapterView<?> grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }
}
