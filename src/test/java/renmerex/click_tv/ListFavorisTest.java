/*
 * Checks the ListFavoris tab, which fills horizontal RecyclerView rows of channels, films and
 * series for the signed-in account. favourites signs in, shows the fragment through tab and
 * returns the root view. cell waits until a row has an adapter and the wanted position has a bound
 * holder, since the rows may fill after the fragment shows. tap clicks the cell's impays image and
 * returns the started intent. The tests cover what each row opens, rows hidden for an account
 * without the right, and rebinding a reused holder.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.junit.Test;

public class ListFavorisTest extends AppTest {

    /**
     * lnLive is only a handle: getRootView gives the top of the hierarchy, from which each row id
     * is then looked up.
     */
    private View favourites(String login, String password) {
        signedIn(login, password);
        return tab(new ListFavoris(), null, null).findViewById(R.id.lnLive).getRootView();
    }

    /**
     * findViewHolderForAdapterPosition stays null until layout has bound that position, so the
     * wait checks both the adapter and the holder before the holder's view is returned.
     */
    private static View cell(View root, int row, int position) {
        RecyclerView grid = root.findViewById(row);
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent tap(View cell) {
        cell.findViewById(R.id.impays).performClick();
        return nextStarted();
    }

    @Test
    public void theRowsFillAndATapOpensTheChannelFilmOrSeries() {
        View root = favourites("demo", "demo");

        View tf1 = cell(root, R.id.gridChaines, 0);
        assertEquals("TF1", ((TextView) tf1.findViewById(R.id.txpays)).getText().toString());
        // The demo channel row holds two entries with TF1 first. Its tap carries the channel's ID,
        // EPG id, country, replay flag and logo link.
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.gridChaines)).getAdapter().getItemCount());
        Intent live = tap(tf1);
        assertEquals(LectureChaineLive.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("ID"));
        assertEquals("tf1.fr", live.getStringExtra("IDEPG"));
        assertEquals("France", live.getStringExtra("Pays"));
        assertEquals(1, live.getIntExtra("REPLAY", -1));
        assertEquals("https://www.streamhub.example/logos/tf1.png", live.getStringExtra("LOGO"));

        // Film cells send the ID, the stream link and the full entry as a HashMap under "film";
        // the row holds three films. Series cells send the ID.
        Intent film = tap(cell(root, R.id.gridFilmsHorizontal, 0));
        assertEquals(DetailFilm.class.getName(), film.getComponent().getClassName());
        assertEquals("101", film.getStringExtra("ID"));
        assertEquals(standIn.baseUrl() + "films/101.mp4", film.getStringExtra("lien"));
        assertEquals("Le Grand Voyage", ((HashMap<?, ?>) film.getSerializableExtra("film")).get("NOM"));
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.gridFilmsHorizontal)).getAdapter().getItemCount());

        Intent serie = tap(cell(root, R.id.gridSeriesHorizontal, 1));
        assertEquals(DetailSerie.class.getName(), serie.getComponent().getClassName());
        assertEquals("202", serie.getStringExtra("ID"));
    }

    @Test
    public void rowsTheAccountHasNoRightToAreHidden() {
        // The basic account gets no film or series rows, but keeps the live row, which starts with
        // France 2.
        View root = favourites("basic", "basic123");

        assertEquals(View.GONE, root.findViewById(R.id.lnNewFilms).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lnNewSerie).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lnLive).getVisibility());
        assertEquals("France 2", ((TextView) cell(root, R.id.gridChaines, 0).findViewById(R.id.txpays)).getText().toString());
    }

    @Test
    public void aRecycledCellDropsTheLogoOfItsLastFilm() {
        // Film 103 gets an empty LOGO. A holder is created and bound by hand to position 0, given
        // a red drawable, then rebound to position 1, the Rires en Famille entry. Binding with no
        // logo must clear the image rather than keep the red one.
        find("films", "ID", "103").addProperty("LOGO", "");
        RecyclerView films = favourites("demo", "demo").findViewById(R.id.gridFilmsHorizontal);
        waitFor(() -> films.getAdapter() != null);
        GridElementAdapter.SimpleViewHolder holder =
                (GridElementAdapter.SimpleViewHolder) films.getAdapter().createViewHolder(films, 0);
        ((GridElementAdapter) films.getAdapter()).onBindViewHolder(holder, 0);
        holder.imLogo.setImageDrawable(new ColorDrawable(Color.RED));

        ((GridElementAdapter) films.getAdapter()).onBindViewHolder(holder, 1);
        assertEquals("Rires en Famille", holder.txNomPays.getText().toString());
        assertNull(holder.imLogo.getDrawable());
    }
}
