/*
 * Checks that DetailFilm, opened the way the app opens it, shows the film that the standIn data
 * describes. fromCategory clicks a film in the ListChaines grid and builds DetailFilm from the
 * intent that the click started. The tests then check the fields, the Lancer hand-off to
 * LectureChaineLive with its saved position, the trailer in ExoPlayer, and that both players are
 * released. Each test first signs in as demo so that calls sending Login.login have a user.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class DetailFilmTest extends AppTest {

    /**
     * Kept from fromCategory so theTrailerPlayersAreReleased can take the same activity through
     * pause, stop and destroy.
     */
    private ActivityController<DetailFilm> controller;

    /** DetailFilm as ListChaines (films of a category) opens it for the film at position. */
    private DetailFilm fromCategory(String cat, int position) {
        // These extras ask for the films (typefilm "1") of category cat in language "1". The grid
        // click starts DetailFilm, and nextStarted waits for that intent instead of assuming it is
        // immediate.
        ListChaines films = Robolectric.buildActivity(ListChaines.class, new Intent().putExtra("typefilm", "1")
                .putExtra("lang", "1").putExtra("idcat", cat)).setup().get();
        ((AdapterView<?>) films.findViewById(R.id.gridViewFilms)).performItemClick(null, position, position);
        controller = Robolectric.buildActivity(DetailFilm.class, nextStarted()).setup();
        return controller.get();
    }

    @Test
    public void theDetailShowsTheFilmAndLancerPlaysItFromItsSavedPosition() {
        // signedIn sets Login.login, which WebService sends with position and episode lookups; the
        // 1500 checked below depends on the demo user.
        signedIn("demo", "demo");
        DetailFilm detail = fromCategory("10", 0);

        assertEquals("Le Grand Voyage", text(detail, R.id.txTitre));
        assertEquals("Un tour du monde plein de rebondissements.", text(detail, R.id.txDescription));
        assertEquals("Aventure", text(detail, R.id.txGenre));
        assertEquals("2023", text(detail, R.id.txSortie));
        assertEquals("Tout public", text(detail, R.id.txClassification));
        assertEquals("HD", text(detail, R.id.txHD));
        // The subtitle and audio grids each list two entries, and the suggestion grid lists four,
        // all from the standIn data for this film.
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.gdrVOST)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.gridaudio)).getAdapter().getCount());
        assertEquals(4, ((AdapterView<?>) detail.findViewById(R.id.gridViewFilms)).getAdapter().getCount());

        detail.findViewById(R.id.btLancer).performClick();
        Intent play = nextStarted();
        // The link is taken from the standIn base URL, so the player is pointed at the local
        // service and never at a real host.
        assertEquals(standIn.baseUrl() + "films/101.mp4", play.getStringExtra("lien"));
        LectureChaineLive live = Robolectric.buildActivity(LectureChaineLive.class, play).setup().get();
        assertEquals(standIn.baseUrl() + "films/101.mp4", vlcLink(live));
        // PositionFilm counts seconds: the same film is played from start-time 1500 with libVLC
        // and from 1500000 ms with ExoPlayer in LectureChaineLiveTest.
        assertEquals(1500, live.PositionFilm);
    }

    @Test
    public void aSuggestionOpensItsOwnDetailAndAbsentFieldsHide() {
        signedIn("demo", "demo");
        DetailFilm detail = fromCategory("10", 0);
        AdapterView<?> suggestions = detail.findViewById(R.id.gridViewFilms);

        // The suggestion grid of the first detail stays usable after a new DetailFilm has started,
        // so positions 0 and 2 each open their own screen from it.
        suggestions.performItemClick(null, 0, 0);
        DetailFilm rated = Robolectric.buildActivity(DetailFilm.class, nextStarted()).setup().get();
        assertEquals("La Nuit Rouge", text(rated, R.id.txTitre));
        assertEquals("+ 12 ans", text(rated, R.id.txClassification));
        suggestions.performItemClick(null, 2, 2);
        DetailFilm plain = Robolectric.buildActivity(DetailFilm.class, nextStarted()).setup().get();
        assertEquals("Rires en Famille", text(plain, R.id.txTitre));
        // A film with no trailer, no subtitles and no HD flag hides the matching views (GONE), so
        // they take no space.
        assertEquals(View.GONE, plain.findViewById(R.id.btBA).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.lnSousTitre).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.txHD).getVisibility());
    }

    @Test
    public void theTrailerButtonPlaysTheTrailer() {
        signedIn("demo", "demo");
        DetailFilm detail = fromCategory("10", 0);
        Button trailer = detail.findViewById(R.id.btBA);

        // One click swaps the detail layout for the trailer layout and relabels the button
        // "Fermer" so the same button closes it.
        trailer.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutBA).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutDetailFilms).getVisibility());
        assertEquals("Fermer", trailer.getText().toString());
        StyledPlayerView video = detail.findViewById(R.id.vbBA);
        assertEquals(standIn.baseUrl() + "ba/101.mp4", exoLink(video));
    }

    @Test
    public void theTrailerPlayersAreReleased() {
        signedIn("demo", "demo");
        DetailFilm detail = fromCategory("10", 0);
        // Read before the click: the click replaces Player with a new instance, and the first one
        // must already be released at that point.
        ExoPlayer first = detail.Player;
        detail.findViewById(R.id.btBA).performClick();
        ExoPlayer trailer = detail.Player;

        // playerReleased is a private ExoPlayer field, read through reflection because the player
        // exposes no public release check.
        assertTrue(ReflectionHelpers.<Boolean>getField(first, "playerReleased"));
        controller.pause().stop().destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(trailer, "playerReleased"));
    }

    @Test
    public void aNewFilmOfTheFavouritesTabOpensItsDetail() {
        signedIn("demo", "demo");
        // ListFavoris is hosted with no argument. Its row adapter is set once the answer arrives,
        // hence the waitFor.
        RecyclerView row = tab(new ListFavoris(), null, null).findViewById(R.id.gridFilmsHorizontal);
        waitFor(() -> row.getAdapter() != null);
        GridElementAdapter adapter = (GridElementAdapter) row.getAdapter();
        // The holder is created and bound by hand at position 0 so its logo can be clicked without
        // depending on layout passes.
        GridElementAdapter.SimpleViewHolder holder = adapter.createViewHolder(row, 0);
        adapter.onBindViewHolder(holder, 0);
        holder.imLogo.performClick();

        DetailFilm detail = Robolectric.buildActivity(DetailFilm.class, nextStarted()).setup().get();
        assertEquals("Le Grand Voyage", text(detail, R.id.txTitre));
    }

    /**
     * Reads the text of a TextView of the detail screen by id.
     */
    private static String text(DetailFilm detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
