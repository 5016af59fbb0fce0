/*
 * Follows film browsing from the languages tab: ListLangues opens ListCategoriesFilms, a category
 * opens ListChaines, and a film opens DetailFilm. It also covers the title search on the
 * categories screen and the per-category rows of ListCategories, including a search started while
 * the categories are still loading. shownTitle checks that a started intent targets DetailFilm and
 * returns the title that screen shows, so every path ends at the same check.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FilmsTest extends AppTest {

    @Test
    public void aLanguageOpensItsCategoriesAndNewFilmsAndAFilmOpensItsDetail() {
        signedIn("demo", "demo");
        // With "nouveaute" true, the categories screen shows its new-films grid; in
        // searchingByTitleListsTheMatchingFilms the flag is unset and that grid is GONE.
        preferences.edit().putBoolean("nouveaute", true).commit();
        // The SERIE argument "0" asks the languages tab for films rather than series.
        AdapterView<?> languages = tab(new ListLangues(), "SERIE", "0").findViewById(R.id.gridViewPays);
        assertEquals("Français", text(languages, 0, R.id.txpays));

        // Clicking language 0 starts ListCategoriesFilms, built from the intent that nextStarted
        // waits for.
        languages.performItemClick(null, 0, 0);
        ListCategoriesFilms categories = Robolectric.buildActivity(ListCategoriesFilms.class, nextStarted()).setup().get();
        AdapterView<?> grid = categories.findViewById(R.id.gridViewCategorie);
        AdapterView<?> newFilms = categories.findViewById(R.id.gridViewFilms);
        // Two categories come back for this language, and "Comédie" is second.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Comédie", text(grid, 1, R.id.txpays));
        assertEquals(View.VISIBLE, newFilms.getVisibility());
        assertEquals(2, newFilms.getAdapter().getCount());
        assertEquals("Rires en Famille", text(newFilms, 1, R.id.txpays));

        grid.performItemClick(null, 0, 0);
        ListChaines films = Robolectric.buildActivity(ListChaines.class, nextStarted()).setup().get();
        AdapterView<?> filmGrid = films.findViewById(R.id.gridViewFilms);
        assertEquals(2, filmGrid.getAdapter().getCount());
        // The film at position 1 of the first category is "La Nuit Rouge".
        filmGrid.performItemClick(null, 1, 1);
        assertEquals("La Nuit Rouge", shownTitle(nextStarted()));
        // The new-films grid of the earlier categories screen still opens detail screens after
        // other screens have started.
        newFilms.performItemClick(null, 1, 1);
        assertEquals("Rires en Famille", shownTitle(nextStarted()));
    }

    @Test
    public void searchingByTitleListsTheMatchingFilms() {
        signedIn("demo", "demo");
        // Built directly with lang "1" and without "nouveaute", unlike the first test.
        ListCategoriesFilms categories = Robolectric.buildActivity(ListCategoriesFilms.class,
                new Intent().putExtra("lang", "1")).setup().get();
        AdapterView<?> grid = categories.findViewById(R.id.gridViewCategorie);
        assertEquals(View.GONE, categories.findViewById(R.id.gridViewFilms).getVisibility());

        ((EditText) categories.findViewById(R.id.edtRechChaine)).setText("voyage");
        // The search puts the matching films into the categories grid itself: "voyage" leaves one
        // row, and clicking it opens the film's detail instead of a category.
        categories.findViewById(R.id.btRecherche).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("Le Grand Voyage", shownTitle(nextStarted()));
    }

    @Test
    public void theFilmsBouquetShowsARowPerCategoryAndSearches() {
        signedIn("demo", "demo");
        // pays "Films" and typefilm "1" make ListCategories show the film bouquet as one row per
        // category.
        ListCategories screen = Robolectric.buildActivity(ListCategories.class,
                new Intent().putExtra("pays", "Films").putExtra("typefilm", "1")).setup().get();
        LinearLayout rows = screen.findViewById(R.id.linearfilm);
        // Six children means three categories, each a header TextView followed by a RecyclerView.
        // The rows fill in asynchronously, so the test waits for the last row's adapter.
        waitFor(() -> rows.getChildCount() == 6 && ((RecyclerView) rows.getChildAt(5)).getAdapter() != null);
        assertEquals("Action", ((TextView) rows.getChildAt(0)).getText().toString());
        RecyclerView action = (RecyclerView) rows.getChildAt(1);
        assertEquals(3, action.getAdapter().getItemCount());
        // The holder is created and bound at position 2 by hand, which makes btFilms clickable
        // without a layout pass; that film is "Night Shift".
        AdapterFilm.ViewHolder holder = (AdapterFilm.ViewHolder) action.getAdapter().createViewHolder(action, 0);
        ((AdapterFilm) action.getAdapter()).onBindViewHolder(holder, 2);
        holder.btFilms.performClick();
        assertEquals("Night Shift", shownTitle(nextStarted()));

        ((EditText) screen.findViewById(R.id.edtRechChaine)).setText("nuit");
        screen.findViewById(R.id.btRecherche).performClick();
        AdapterView<?> found = screen.findViewById(R.id.gridViewFilms);
        // The search counts as finished only once the results grid is visible and the search
        // button is enabled again.
        waitFor(() -> found.getVisibility() == View.VISIBLE && screen.findViewById(R.id.btRecherche).isEnabled());
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("La Nuit Rouge", shownTitle(nextStarted()));

        ((EditText) screen.findViewById(R.id.edtRechChaine)).setText("xyz");
        screen.findViewById(R.id.btRecherche).performClick();
        waitFor(() -> screen.findViewById(R.id.btRecherche).isEnabled());
        // "xyz" matches nothing, which leaves the results grid with zero items instead of keeping
        // the earlier result.
        assertEquals(0, found.getCount());
    }

    @Test
    public void aSearchWhileTheCategoriesLoadListsOnlyTheFilmsFound() throws InterruptedException {
        signedIn("demo", "demo");
        ListCategories screen;
        // Per the inline note, holding standIn's monitor during setup keeps its answers back until
        // the screen is built, so the category answer arrives only afterwards.
        synchronized (standIn) { // the stand-in answers once the screen is up
            screen = Robolectric.buildActivity(ListCategories.class,
                    new Intent().putExtra("pays", "Films").putExtra("typefilm", "1")).setup().get();
        }
        // The categories are in, their rows not yet shown.
        long end = System.currentTimeMillis() + 20000;
        // Polls until the main looper has a queued message, meaning the category answer was handed
        // over, then waits 200 ms more before searching.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);

        ((EditText) screen.findViewById(R.id.edtRechChaine)).setText("nuit");
        screen.findViewById(R.id.btRecherche).performClick();
        AdapterView<?> found = screen.findViewById(R.id.gridViewFilms);
        waitFor(() -> screen.findViewById(R.id.btRecherche).isEnabled());
        // The search result must be the only content: just "La Nuit Rouge" in the grid and no
        // category rows added after the late answer.
        assertEquals("La Nuit Rouge", names(found));
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.linearfilm)).getChildCount());
    }

    private static String shownTitle(Intent intent) {
        assertEquals(DetailFilm.class.getName(), intent.getComponent().getClassName());
        DetailFilm detail = Robolectric.buildActivity(DetailFilm.class, intent).setup().get();
        return ((TextView) detail.findViewById(R.id.txTitre)).getText().toString();
    }
}
