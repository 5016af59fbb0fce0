/*
 * Drives the LectureMosaique multi-tile player under Robolectric. open signs in and starts the
 * screen for the France bouquet, and tap selects grid items by position. Each test then presses
 * btLancer and reads each tile's player and stream link. The assertions pin down four things: at
 * most four selected channels start, filling vd1 to vd4 in tap order; tiles left over are hidden
 * or get no player; the first tile is heard by default; and a pick in the sound grid leaves only
 * that tile at full volume.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LectureMosaiqueTest extends AppTest {

    private LectureMosaique screen;

    /**
     * Sign-in is set before the activity is built so that setup sees the session; the "Pays" extra
     * picks the bouquet whose channels fill gridViewChaines.
     */
    private void open() {
        signedIn("demo", "demo");
        screen = Robolectric.buildActivity(LectureMosaique.class, new Intent(RuntimeEnvironment.getApplication(),
                LectureMosaique.class).putExtra("Pays", "France")).setup().get();
    }

    /**
     * Positions are clicked in the order given, with the position also passed as the row id. The
     * item view comes from the grid's own adapter, so each click goes through the grid's item
     * listener.
     */
    private void tap(int grid, int... positions) {
        GridView view = screen.findViewById(grid);
        for (int position : positions) {
            view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        }
    }

    private Player player(int tile) {
        return ((StyledPlayerView) screen.findViewById(tile)).getPlayer();
    }

    private String link(int tile) {
        return exoLink(screen.findViewById(tile));
    }

    @Test
    public void upToFourChannelsPlayAndTheChosenOneIsHeard() {
        // A fifth France channel is added before the screen opens: a copy of the ID 5 entry under
        // ID 8. The grid then holds five items, so the fifth tap asks for more than the four
        // tiles.
        JsonObject fifth = find("chaines", "ID", "5").deepCopy();
        fifth.addProperty("ID", "8");
        fifth.addProperty("PAYS", "France");
        standIn.data().getAsJsonArray("chaines").add(fifth);
        open();

        tap(R.id.gridViewChaines, 0, 1, 2, 3, 4);
        screen.findViewById(R.id.btLancer).performClick();
        assertEquals(standIn.baseUrl() + "live/tf1.m3u8", link(R.id.vd1));
        assertEquals(standIn.baseUrl() + "live/france2.m3u8", link(R.id.vd2));
        assertEquals(standIn.baseUrl() + "live/france3.m3u8", link(R.id.vd3));
        assertEquals(standIn.baseUrl() + "live/arte.m3u8", link(R.id.vd4));
        // The fifth pick is refused, so its Cocher flag stays false while the first four taps fill
        // vd1 to vd4 in order.
        assertEquals(false, screen.chaines.get(4).get("Cocher"));

        screen.findViewById(R.id.btChangeSon).performClick();
        // Position 2 of the sound grid is the third tile, so vd3 alone reports volume 1.0 and the
        // other three are muted.
        tap(R.id.gridSoundChaine, 2);
        assertEquals("0.0 0.0 1.0 0.0", player(R.id.vd1).getVolume() + " " + player(R.id.vd2).getVolume() + " "
                + player(R.id.vd3).getVolume() + " " + player(R.id.vd4).getVolume());
    }

    @Test
    public void twoChannelsUseTheFirstRowAndTheFirstIsHeard() {
        open();
        tap(R.id.gridViewChaines, 1, 3);
        screen.findViewById(R.id.btLancer).performClick();

        assertEquals(standIn.baseUrl() + "live/france2.m3u8", link(R.id.vd1));
        assertEquals(standIn.baseUrl() + "live/arte.m3u8", link(R.id.vd2));
        // With two channels only vd1 and vd2 get players: vd3 has none, the second row lnchaine2
        // is hidden, and the first tile is the one heard.
        assertNull(player(R.id.vd3));
        assertEquals(View.GONE, screen.findViewById(R.id.lnchaine2).getVisibility());
        assertEquals("1.0 0.0", player(R.id.vd1).getVolume() + " " + player(R.id.vd2).getVolume());
    }

    @Test
    public void aSmallerSelectionHidesTheTilesItNoLongerFills() {
        open();
        tap(R.id.gridViewChaines, 1, 3);
        screen.findViewById(R.id.btLancer).performClick();
        // After btChangeChaine, the next launch shows only TF1, so the earlier picks at positions
        // 1 and 3 do not carry over. vd2, filled by the first launch, must now be hidden.
        screen.findViewById(R.id.btChangeChaine).performClick();
        tap(R.id.gridViewChaines, 0);
        screen.findViewById(R.id.btLancer).performClick();

        assertEquals(standIn.baseUrl() + "live/tf1.m3u8", link(R.id.vd1));
        assertEquals(View.GONE, screen.findViewById(R.id.vd2).getVisibility());
    }
}
