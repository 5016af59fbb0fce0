package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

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
        waitFor(() -> video.getPlayer() != null);
        assertEquals(standIn.baseUrl() + "radio/popfm.mp3", exoLink(video));
    }
}
