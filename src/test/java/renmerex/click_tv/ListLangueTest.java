/*
 * Opens ListLangue once per language in the order French, English, Portuguese. Each round checks
 * the row label at that index, clicks it, and expects the default Locale's language to change and
 * the screen to finish.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListLangueTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void pickingALanguageSwitchesTheLocaleAndCloses() {
        String[] names = {"English", "French", "Portuguese"};
        String[] locales = {"en", "fr", "pt"};
        // The order 1, 0, 2 means no pick repeats the language set by the pick before it.
        for (int i : new int[] {1, 0, 2}) {
            ListLangue screen = Robolectric.buildActivity(ListLangue.class).setup().get();
            ListView list = screen.findViewById(R.id.lstLangue);
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.txLangue)).getText().toString());

            shadowOf(list).performItemClick(i);
            assertEquals(locales[i], Locale.getDefault().getLanguage());
            assertTrue(screen.isFinishing());
        }
    }
}
