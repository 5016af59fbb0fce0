/*
 * Checks LectureChaineLive with the extras that each caller gives it. That covers live channels
 * played by libVLC, the favourite toggle against the standIn data, zapping by list and by number
 * key, and ExoPlayer mode. It also covers the delayed live, the programme, mosaic and replay
 * buttons, and radios, films and replays. play() signs in as demo and builds the screen, keeping
 * screen and controller for the helpers. The helpers read the libVLC media through the private
 * field mMediaPlayer and the ExoPlayer item through the videochaine view.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

public class LectureChaineLiveTest extends AppTest {

    private LectureChaineLive screen;
    private ActivityController<LectureChaineLive> controller;

    /**
     * A test may call this several times; each call replaces screen and controller, and the
     * earlier activity is left as it was.
     */
    private LectureChaineLive play(Intent extras) {
        signedIn("demo", "demo");
        controller = Robolectric.buildActivity(LectureChaineLive.class,
                extras.setClass(RuntimeEnvironment.getApplication(), LectureChaineLive.class)).setup();
        screen = controller.get();
        return screen;
    }

    /** The extras ListChaines gives a channel of a bouquet. */
    private Intent channel(String id, String idepg, String lien, int replay) {
        // HASREPLAY and REPLAY both take replay. libVLC is asserted to play a live/…ts link rather
        // than this .m3u8 extra, while ExoPlayer plays this extra unchanged.
        return new Intent().putExtra("HASREPLAY", replay).putExtra("REPLAY", replay)
                .putExtra("lien", standIn.baseUrl() + "live/" + lien + ".m3u8").putExtra("IDEPG", idepg)
                .putExtra("Radio", false).putExtra("LOGO", "https://www.streamhost.example/logos/" + lien + ".png")
                .putExtra("ID", id).putExtra("Pays", "France");
    }

    private String vlc() {
        return vlcLink(screen);
    }

    private MediaPlayer vlcPlayer() {
        return ReflectionHelpers.getField(screen, "mMediaPlayer");
    }

    private List<String> vlcOptions() {
        return vlcPlayer().getMedia().getOptions();
    }

    private long exoPosition() {
        return ((StyledPlayerView) screen.findViewById(R.id.videochaine)).getPlayer().getCurrentPosition();
    }

    private String exo() {
        return exoLink(screen.findViewById(R.id.videochaine));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void itPlaysTheChannelAndShowsItsNumberAndProgrammes() {
        // Asks the service for the same current-and-next guide the screen shows: entry 0 is the
        // programme on now and entry 1 the next one.
        JSONArray guide = new WebService().ListEPGChaine("tf1.fr", false, "");
        play(channel("1", "tf1.fr", "tf1", 1));

        // Waits for both the VLC media and the "A suivre" line, since they come from separate
        // answers.
        waitFor(() -> vlc() != null && text(R.id.txASuivre).length() > 0);
        assertEquals(standIn.baseUrl() + "live/tf1.ts", vlc());
        // A live channel starts at time 0, unlike a film, which starts from its saved position.
        assertTrue(vlcOptions().contains(":start-time=0"));
        assertEquals("Canal n° :1", text(R.id.txLibCanal));
        assertEquals(guide.optJSONObject(0).optString("TITRE"), text(R.id.txTitre));
        assertEquals("A suivre : " + guide.optJSONObject(1).optString("TITRE"), text(R.id.txASuivre));
    }

    @Test
    public void theFavouriteButtonTogglesAtTheServiceAndItsLabelAndStarFollow() {
        play(channel("1", "tf1.fr", "tf1", 1));
        String remove = screen.getString(R.string.removeFavoris);
        // Channel 1 is already in demo's favourites, so the button first offers removal and the
        // star shows.
        waitFor(() -> text(R.id.btFavoris).equals(remove));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imFavoris).getVisibility());

        screen.findViewById(R.id.btFavoris).performClick();
        waitFor(() -> text(R.id.btFavoris).equals(screen.getString(R.string.addFavoris)));
        assertEquals(View.GONE, screen.findViewById(R.id.imFavoris).getVisibility());
        // After the toggle, demo's favourites in the standIn data are ["5"], which shows the
        // service removed channel 1.
        assertEquals("[\"5\"]", standIn.data().getAsJsonObject("favoris").get("demo").toString());
    }

    @Test
    public void aFavouriteCheckThatFailsLeavesTheButtonAsItIs() {
        // Per the inline note, replacing the favourites object with an array makes the service
        // answer with an error status; the button then keeps its add label.
        standIn.data().add("favoris", new JsonArray()); // the service answers the favourites with an error status
        play(channel("1", "tf1.fr", "tf1", 1));
        waitFor(() -> text(R.id.txASuivre).length() > 0);
        assertEquals(screen.getString(R.string.addFavoris), text(R.id.btFavoris));
    }

    @Test
    public void aChannelThatTheServiceNoLongerHasPlaysNothing() {
        // ID 9 with no EPG id: per the inline note, the service has no link for it.
        play(channel("9", "", "old", 1)); // an id the service doesn't know: its link answer is empty
        ListView list = screen.findViewById(R.id.lstChaines);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Channel 2 is removed from the data before row 1, which is channel 2, is clicked, so its
        // link lookup also finds nothing.
        standIn.data().getAsJsonArray("chaines").remove(find("chaines", "ID", "2"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // A time-based waitFor: the main looper keeps running for about one second so any late
        // link answer could still start playback before the null check.
        long end = System.currentTimeMillis() + 1000; // time for the link answers to arrive
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(vlc());
    }

    @Test
    public void closingThePlayerCancelsItsTimer() {
        play(channel("1", "tf1.fr", "tf1", 1));
        controller.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so
        // the throw shows destroy cancelled myTimerMessage.
        assertThrows(IllegalStateException.class, () -> screen.myTimerMessage.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void theChannelListAndTypedNumbersZapAndTheFavouriteFollowsTheChannelPlaying() {
        play(channel("1", "tf1.fr", "tf1", 1));
        ListView list = screen.findViewById(R.id.lstChaines);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // Releasing DPAD_CENTER opens the channel list (lnchaine).
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnchaine).getVisibility());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> text(R.id.txLibCanal).equals("Canal n° :2"));
        assertEquals(standIn.baseUrl() + "live/france2.ts", vlc());

        // Pressing the digit 4 zaps to channel number 4, which plays live/arte.ts.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        waitFor(() -> text(R.id.txLibCanal).equals("Canal n° :4"));
        assertEquals(standIn.baseUrl() + "live/arte.ts", vlc());

        // Channel 4 is not a favourite, so the click adds it, and it is appended last:
        // ["1","5","4"].
        waitFor(() -> text(R.id.btFavoris).equals(screen.getString(R.string.addFavoris)));
        screen.findViewById(R.id.btFavoris).performClick();
        waitFor(() -> text(R.id.btFavoris).equals(screen.getString(R.string.removeFavoris)));
        assertEquals("[\"1\",\"5\",\"4\"]", standIn.data().getAsJsonObject("favoris").get("demo").toString());
    }

    @Test
    public void withExoPlayerItPlaysTheLinkFromNowAndAFilmFromWhereItStopped() {
        // With "playernatif" false the screen plays through ExoPlayer instead of libVLC.
        preferences.edit().putBoolean("playernatif", false).commit();
        play(channel("1", "tf1.fr", "tf1", 1));
        waitFor(() -> exo() != null);
        assertEquals(standIn.baseUrl() + "live/tf1.m3u8", exo());
        assertEquals(0, exoPosition());

        // Film 101 starts at 1500000 ms, which is 1500 s, the same position given to libVLC as
        // ":start-time=1500".
        play(new Intent().putExtra("lien", standIn.baseUrl() + "films/101.m3u8").putExtra("typefilm", "films").putExtra("ID", "101"));
        assertEquals(1500000, exoPosition());
    }

    @Test
    public void theDelayedLiveStopsTheVlcStreamAndPlaysTheTimeshiftFromItsSeek() {
        // "livediff" true with "valdecalage" 5, together with MainActivity.liveDiffere, shows the
        // delayed-live button; 5 is traced below as 5 × 3600 × 1000 = 18000000 ms of seek.
        preferences.edit().putBoolean("livediff", true).putInt("valdecalage", 5).commit();
        MainActivity.liveDiffere = true;
        play(channel("1", "tf1.fr", "tf1", 1));
        waitFor(() -> vlc() != null);

        View delayed = screen.findViewById(R.id.btLiveDiff);
        assertEquals(View.VISIBLE, delayed.getVisibility());
        delayed.performClick();
        assertEquals(standIn.baseUrl() + "replay/tf1/timeshift.m3u8", exo());
        assertEquals(5 * 3600 * 1000, exoPosition());
        // Switching to the timeshift stops the VLC stream and hides its view, so only ExoPlayer
        // plays.
        assertFalse(vlcPlayer().isPlaying());
        assertEquals(View.GONE, screen.findViewById(R.id.videovlc).getVisibility());
    }

    @Test
    public void theProgrammeReplayAndMosaicButtonsOpenTheirScreens() {
        // accesMosaique must be true for the mosaic button to open LectureMosaique.
        MainActivity.accesMosaique = true;
        play(channel("5", "sport1.fr", "sport1", 1).putExtra("Pays", "Sport"));

        screen.findViewById(R.id.btProgramme).performClick();
        Intent programmes = nextStarted();
        assertEquals(ListProgrammeChaine.class.getName(), programmes.getComponent().getClassName());
        assertEquals("sport1.fr", programmes.getStringExtra("IDCHAINE"));
        // The programme screen gets today's date as yyyy-MM-dd, the format of the DateReplay
        // extra.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), programmes.getStringExtra("DateReplay"));

        screen.findViewById(R.id.btMosaique).performClick();
        Intent mosaic = nextStarted();
        assertEquals(LectureMosaique.class.getName(), mosaic.getComponent().getClassName());
        assertEquals("Sport", mosaic.getStringExtra("Pays"));

        View replay = screen.findViewById(R.id.btReplay);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        Intent days = nextStarted();
        assertEquals(ListDateReplay.class.getName(), days.getComponent().getClassName());
        // The replay-days screen gets the channel's ID and its EPG id from the extras of play().
        assertEquals("5", days.getStringExtra("ID"));
        assertEquals("sport1.fr", days.getStringExtra("IDEPG"));
    }

    @Test
    public void radiosFilmsAndReplaysPlayWhatTheirCallersAskFor() {
        // With "playernatif" unset, a radio (Radio true) plays in ExoPlayer, while the film and
        // the replay below play in libVLC.
        play(new Intent().putExtra("REPLAY", 0).putExtra("lien", standIn.baseUrl() + "radio/popfm.mp3")
                .putExtra("Radio", true).putExtra("NOM", "Pop FM").putExtra("ID", "501").putExtra("Pays", ""));
        waitFor(() -> exo() != null);
        assertEquals(standIn.baseUrl() + "radio/popfm.mp3", exo());

        play(new Intent().putExtra("lien", standIn.baseUrl() + "films/101.mp4").putExtra("typefilm", "films").putExtra("ID", "101"));
        assertEquals(standIn.baseUrl() + "films/101.mp4", vlc());
        assertTrue(vlcOptions().contains(":start-time=1500"));

        // Replay dates use yyyyMMdd, both in the extra and in the .ts file name.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        play(new Intent().putExtra("IDEPG", "tf1.fr").putExtra("HEUREDEBUT", "20:00:00").putExtra("DATEREPLAY", today)
                .putExtra("REPLAY", true));
        assertEquals(standIn.baseUrl() + "replay/tf1/" + today + ".ts", vlc());
        // HEUREDEBUT 20:00:00 becomes a start time in seconds: 20 × 3600 = 72000.
        assertTrue(vlcOptions().contains(":start-time=72000"));
    }
}
