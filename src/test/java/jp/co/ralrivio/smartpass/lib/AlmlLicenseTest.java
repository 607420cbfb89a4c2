/*
 * Checks AlmlLicense's callbacks to a Recorder on the main looper, with time advanced by
 * Robolectric's idleFor. The expected lines fix the exact error codes and messages the Unity side
 * receives, so any change in wording breaks these tests. The timeout test starts
 * AlmlLicense.TimeoutTimer directly with five minutes, and shows that it fires only at the full
 * duration and stays silent once the activity is finishing.
 */
package jp.co.ralrivio.smartpass.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.plugin.Recorder;
import com.google.android.gms.plugin.UnityNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlmlLicenseTest {

    private static final Duration FIVE_MINUTES = Duration.ofMinutes(5);

    private final UnityNativePluginActivity activity =
            Robolectric.buildActivity(UnityNativePluginActivity.class).setup().get();
    private final Recorder game = new Recorder(false);

    @Test
    public void requestIsRefusedOnceWithoutALaterTimeout() {
        new AlmlLicense(true, activity, game).requestLicense("public-key-of-the-game");
        // Idling past five minutes shows that the refusal, code -2, is the only call and no
        // timeout follows it.
        shadowOf(Looper.getMainLooper()).idleFor(FIVE_MINUTES.plusSeconds(1));
        assertEquals(List.of("onAuthorizationError false -2 au Marketが一時的に利用できません。\n"
                + "しばらくお待ちいただき再度お試しください。(AL-2)"), game.calls);
    }

    @Test
    public void clearCacheReportsSuccess() {
        new AlmlLicense(false, activity, game).clearCache();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onClearCacheSuccess"), game.calls);
    }

    @Test
    public void unansweredRequestTimesOutAfterFiveMinutesUnlessFinishing() {
        AlmlLicense license = new AlmlLicense(true, activity, game);
        new AlmlLicense.TimeoutTimer(FIVE_MINUTES.toMillis(), game, license).start();
        // One millisecond short of five minutes nothing may fire; the last millisecond brings the
        // -101 timeout.
        shadowOf(Looper.getMainLooper()).idleFor(FIVE_MINUTES.minusMillis(1));
        assertEquals(List.of(), game.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("onAuthorizationError false -101 長時間応答がなかったため、"
                + "auスマートパス会員認証に失敗しました。\n再度お試しください。(AL-TO)"), game.calls);

        activity.finish();
        // With the activity finishing, a second timer must not call the listener, so the count
        // stays at one.
        new AlmlLicense.TimeoutTimer(FIVE_MINUTES.toMillis(), game, license).start();
        shadowOf(Looper.getMainLooper()).idleFor(FIVE_MINUTES);
        assertEquals(1, game.calls.size());
    }
}
