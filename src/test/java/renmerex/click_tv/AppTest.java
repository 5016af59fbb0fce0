package renmerex.click_tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.TextView;

import clicktv.WebServiceStandIn;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

/**
 * Runs the app against the web-service stand-in on this machine, pointed at it by Login.URLClick
 * as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected WebServiceStandIn standIn;
    protected SharedPreferences preferences;

    @Before
    public void startStandIn() {
        // The VM name that Android reports: Retrofit then hands its answers to the main looper,
        // as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        standIn = WebServiceStandIn.start(0, "stubs/webservice/data.json");
        Login.URLClick = standIn.baseUrl();
        Login.login = "";
        Login.password = "";
        Login.device_id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        MainActivity.login = null;
        MainActivity.User = null;
        MainActivity.accesMosaique = false;
        MainActivity.liveDiffere = false;
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("CLICKTV", 0);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        Login.URLClick = "";
    }

    /** The state that a sign-in on Login leaves. */
    protected void signedIn(String login, String password) {
        preferences.edit().putString("login", login).putString("password", password)
                .putString("loginconnect", login).putString("passconnect", password)
                .putString("loginpayant", login).commit();
        Login.login = login;
        Login.password = password;
        MainActivity.login = login;
    }

    protected JsonObject find(String list, String key, String value) {
        for (JsonElement item : standIn.data().getAsJsonArray(list)) {
            if (value.equals(item.getAsJsonObject().get(key).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError(list + " has no " + key + " " + value);
    }

    /** A tab as MainActivity's tab host shows it: the fragment, with its argument when key is set. */
    protected static FragmentActivity tab(Fragment fragment, String key, String value) {
        if (key != null) {
            Bundle arguments = new Bundle();
            arguments.putString(key, value);
            fragment.setArguments(arguments);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** What the live player asked the libVLC stand-in to play, or null. */
    protected static String vlcLink(LectureChaineLive player) {
        MediaPlayer vlc = ReflectionHelpers.getField(player, "mMediaPlayer");
        return vlc.getMedia() == null ? null : vlc.getMedia().getUri().toString();
    }

    /** The link that the ExoPlayer of that view has, or null. */
    protected static String exoLink(StyledPlayerView view) {
        return view.getPlayer() == null ? null : view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** The "NOM" of each row of a list or grid, comma-separated. */
    protected static String names(AdapterView<?> list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i > 0 ? "," : "").append(((Map<?, ?>) list.getAdapter().getItem(i)).get("NOM"));
        }
        return names.toString();
    }

    /** The text of view id in the row at position of a list or grid. */
    protected static String text(AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds, while background threads and the stand-in work. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The next activity started by the app, waiting for it. */
    protected static Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
