/*
 * Drives the replay screens in Robolectric: a channel grid opened in replay mode leads to a
 * channel's replay days, a day leads to its programmes, and a programme, or a day without a guide,
 * starts LectureChaineLive. The intent each click starts is taken with nextStarted() and builds
 * the next activity. The expected dates are computed from today, since the listed days and the
 * replay URLs follow the clock.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReplayTest extends AppTest {

    @Test
    public void aDayWithAGuideListsItsProgrammesAndOnePlaysItsReplay() {
        signedIn("demo", "demo");
        ListChaines chaines = Robolectric.buildActivity(ListChaines.class, new Intent().putExtra("pays", "France")
                .putExtra("typefilm", "0").putExtra("replay", "1")).setup().get();
        click(chaines.findViewById(R.id.gridViewChaines), 0);
        ListDateReplay days = Robolectric.buildActivity(ListDateReplay.class, nextStarted()).setup().get();
        AdapterView<?> lstDate = days.findViewById(R.id.lstDate);
        LocalDate yesterday = LocalDate.now().minusDays(1);

        assertEquals(7, lstDate.getAdapter().getCount());
        // Row 1 must show yesterday as dd/MM/yyyy; the URL check below expects the same day in
        // yyyyMMdd form.
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(lstDate, 1, R.id.txDate));
        click(lstDate, 1);
        ListProgrammeChaine progs = Robolectric.buildActivity(ListProgrammeChaine.class, nextStarted()).setup().get();
        AdapterView<?> lstProg = progs.findViewById(R.id.lstprog);
        assertEquals(6, lstProg.getAdapter().getCount());
        assertEquals("Le 13h", text(lstProg, 1, R.id.txTitre));

        click(lstProg, 1);
        Intent play = nextStarted();
        assertTrue(play.getBooleanExtra("REPLAY", false));
        // The player gets the programme's start time alongside the REPLAY flag: 12:00:00 for the
        // programme at row 1.
        assertEquals("12:00:00", play.getStringExtra("HEUREDEBUT"));
        // Only a prefix ending at the day is compared, so nothing the URL carries after the date
        // is pinned.
        assertTrue(vlcUri(play).startsWith(standIn.baseUrl() + "replay/tf1/"
                + yesterday.format(DateTimeFormatter.BASIC_ISO_DATE)));
    }

    @Test
    public void aDayWithoutGuidePlaysTheWholeDay() {
        signedIn("demo", "demo");
        ListDateReplay days = Robolectric.buildActivity(ListDateReplay.class, new Intent().putExtra("ID", "1")
                .putExtra("IDEPG", "tf1.fr").putExtra("LOGO", "https://www.streamhost.example/logos/tf1.png")
                .putExtra("lien", "").putExtra("Pays", "France")).setup().get();
        // Here ListDateReplay is built straight from a channel's extras, with no grid click before
        // it; position 4 is the day four days back, matching minusDays(4) below.
        click(days.findViewById(R.id.lstDate), 4);

        Intent play = nextStarted();
        assertEquals(LectureChaineLive.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("JOURNEE", false));
        assertTrue(vlcUri(play).startsWith(standIn.baseUrl() + "replay/tf1/"
                + LocalDate.now().minusDays(4).format(DateTimeFormatter.BASIC_ISO_DATE)));
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    /** What the libVLC stand-in of the player that intent starts was asked to play. */
    private static String vlcUri(Intent intent) {
        return vlcLink(Robolectric.buildActivity(LectureChaineLive.class, intent).setup().get());
    }
}
