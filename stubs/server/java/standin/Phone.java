// The phone's part that Robolectric leaves to the start and the tests: the stand-in server behind
// the proxy setting, the app's own MusicService created and its binder handed over, media info for
// MediaPlayer, and idling the main looper until a result arrives.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.obsalio.chineselisteningpodcast.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class Phone {
    private static StandInServer server;

    private Phone() {
    }

    /** Starts the stand-in server once and points the app's host names at it. */
    public static StandInServer server() throws IOException {
        if (server == null) {
            server = new StandInServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Storage is mounted; lessons play for 90 s once prepared; MusicService is there to bind. */
    public static MusicService prepare(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(90000, 10));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // A phone creates the service when it is bound; here every bindService to it gets this one
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    /** Idles the main looper until done holds or the timeout passes; returns done's last value. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
