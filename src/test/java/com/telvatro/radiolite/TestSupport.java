package com.telvatro.radiolite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import com.sun.net.httpserver.HttpServer;
import com.telvatro.radiolite.managers.AdsManager;
import com.telvatro.radiolite.managers.LoadCallback;
import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.PodcastDownloader;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.service.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the sample data, a catalogue loaded as the splash loads it, a stream server. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Fresh singletons, and the database stand-in reading the given file of stubs/ or src/test/resources/. */
    public static void useDatabase(String path) throws Exception {
        for (Class<?> c : new Class<?>[]{RadioManager.class, PodcastManager.class, AdsManager.class,
                PlaybackController.class, NewsManager.class, SettingsManager.class, PodcastDownloader.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.setProperty("firebase.database.file", new File(path).getAbsolutePath());
    }

    /** The catalogue loaded as the splash loads it, so screens start behind it. */
    public static void loadCatalogue(Context context) throws Exception {
        useDatabase("stubs/sample-database.json");
        LoadCallback ignored = new LoadCallback() {
            public void onLoaded() { }
            public void onEmpty() { }
            public void onError() { }
        };
        RadioManager.getInstance().loadConfig(context, 1, ignored);
        PodcastManager.getInstance().refreshConfig(context, 1, ignored);
        AdsManager.getInstance().refreshAdsConfig(context, 1, ignored);
        idleUntil(() -> PlaybackController.getInstance().isReadyToPlay());
        PlaybackController.getInstance().resetPromptTimer();
    }

    /** MediaBrowserCompat.connect() binds RadioService; Robolectric hands out its binder only when told. */
    public static void bindRadioService() {
        Application app = RuntimeEnvironment.getApplication();
        RadioService service = Robolectric.setupService(RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /** Work posted from other threads (Glide, coroutines, players) reaches the main looper in time. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * An HTTP server on 127.0.0.1: /tone.wav is a 16-bit PCM WAV of the given seconds, /stream sends
     * bytes until the client goes, any other path is 404. Returns the base URL.
     */
    public static String startStreamServer(int seconds) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/tone.wav")) {
                    byte[] wav = wav(seconds);
                    exchange.getResponseHeaders().add("Content-Type", "audio/wav");
                    exchange.sendResponseHeaders(200, wav.length);
                    out.write(wav);
                } else if (path.equals("/stream")) {
                    exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                    exchange.sendResponseHeaders(200, 0);
                    byte[] chunk = new byte[4096];
                    while (true) {
                        out.write(chunk);
                        out.flush();
                        Thread.sleep(50);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (IOException | InterruptedException gone) {
                // the client stopped reading
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return b.array();
    }
}
