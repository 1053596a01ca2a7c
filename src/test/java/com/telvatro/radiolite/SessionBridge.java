/*
 * Replaces, by reflection, the binders inside a framework MediaSession with two dynamic proxies.
 * The proxies share a list of controller callbacks and a map of published values. The
 * ISessionController proxy turns each controller command into a call on the session's callback
 * stub, adding the process id and uid, and answers getMetadata, getPlaybackState and getExtras
 * from the map. The ISession proxy stores what the session sets in that map. It then posts the
 * matching on…Changed or onEvent call to each registered controller callback on the main looper.
 * install must run once the service's session exists, or the cast yields null and bridge fails.
 */
package com.telvatro.radiolite;

import android.content.Intent;
import android.media.session.MediaController;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the system's media session service does between a MediaSession and its MediaControllers,
 * which Robolectric lacks (its session binders swallow every call): a controller's commands reach
 * the session's callback, and the session's playback state, metadata, extras and events reach the
 * controllers' callbacks (posted to the main looper, as IPC would arrive).
 */
public final class SessionBridge {

    /** Robolectric's own MediaController stand-in never talks to a session: the real class runs. */
    @Implements(MediaController.class)
    public static class RealMediaController {
    }

    private SessionBridge() {
    }

    /** Bridges the media session of the given service (its field mediaSession). */
    static void install(Object service) {
        try {
            // The field must be declared on the service's own class and already hold the session.
            // A missing field is rethrown as IllegalStateException.
            bridge((MediaSessionCompat) get(service, "mediaSession"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds both proxies. It then points the session's own binder, its token's binder, its
     * framework controller and the compat wrapper's controller at them, so traffic in both
     * directions goes through the proxies.
     */
    private static void bridge(MediaSessionCompat compat) throws ReflectiveOperationException {
        Object session = compat.getMediaSession();
        // The stub's on… methods take the caller's package, pid and uid ahead of the command's own
        // arguments.
        Object sessionCallback = get(session, "mCbStub");
        List<Object> controllerCallbacks = new ArrayList<>();
        // Keyed by the getter or setter name minus its first three letters, so setExtras and
        // getExtras both use "Extras".
        Map<String, Object> published = new HashMap<>();
        Handler main = new Handler(Looper.getMainLooper());
        String packageName = RuntimeEnvironment.getApplication().getPackageName();

        Class<?> controllerType = Class.forName("android.media.session.ISessionController");
        Binder controllerToken = new Binder();
        Object controllerBinder = Proxy.newProxyInstance(controllerType.getClassLoader(), new Class<?>[]{controllerType}, (p, m, a) -> {
            String name = m.getName();
            switch (name) {
                case "asBinder": return controllerToken;
                case "getPackageName": return packageName;
                // The callback is the second argument; unregisterCallback later removes it by
                // passing the callback alone.
                case "registerCallback": controllerCallbacks.add(a[1]); return null;
                case "unregisterCallback": controllerCallbacks.remove(a[0]); return null;
                case "getMetadata": case "getPlaybackState": case "getExtras": return published.get(name.substring(3));
                case "sendMediaButton":
                    // A key event is wrapped in an ACTION_MEDIA_BUTTON intent and delivered as
                    // mediaButtonFromController.
                    a = new Object[]{a[0], new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (android.os.Parcelable) a[1])};
                    name = "mediaButtonFromController";
                    break;
                case "sendCustomAction": name = "customAction"; break;
                case "sendCommand": name = "command"; break;
            }
            // play(pkg) -> onPlay(pkg, pid, uid), seekTo(pkg, pos) -> onSeekTo(pkg, pid, uid, pos), ...
            String target = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method t : sessionCallback.getClass().getMethods()) {
                // A call with n arguments matches an on… method with n + 2 parameters. For
                // example, seekTo(pkg, pos) has 2 arguments and matches onSeekTo(pkg, pid, uid,
                // pos) with 4. Calls with no arguments never match and fall through to the default
                // value.
                if (a != null && t.getName().equals(target) && t.getParameterCount() == a.length + 2) {
                    Object[] args = new Object[a.length + 2];
                    args[0] = a[0];
                    args[1] = Process.myPid();
                    args[2] = Process.myUid();
                    System.arraycopy(a, 1, args, 3, a.length - 1);
                    t.invoke(sessionCallback, args);
                    // Matched commands with a boolean return report success; the others return
                    // null.
                    return m.getReturnType() == boolean.class ? true : null;
                }
            }
            // Any other call gets 0, false or null.
            return defaultValue(m.getReturnType());
        });

        Class<?> sessionType = Class.forName("android.media.session.ISession");
        Binder sessionToken = new Binder();
        Object sessionBinder = Proxy.newProxyInstance(sessionType.getClassLoader(), new Class<?>[]{sessionType}, (p, m, a) -> {
            String name = m.getName();
            switch (name) {
                case "asBinder": return sessionToken;
                case "getController": return controllerBinder;
                case "setMetadata": case "setPlaybackState": case "setExtras":
                    published.put(name.substring(3), a[0]);
                    // For example, setPlaybackState is stored for getPlaybackState and then
                    // becomes onPlaybackStateChanged on each controller callback.
                    post(main, controllerCallbacks, "on" + name.substring(3) + "Changed", a[0]);
                    return null;
                case "sendEvent":
                    post(main, controllerCallbacks, "onEvent", a[0], a[1]);
                    return null;
            }
            return defaultValue(m.getReturnType());
        });

        set(session, "mBinder", sessionBinder);
        set(get(session, "mSessionToken"), "mBinder", controllerBinder);
        set(get(session, "mController"), "mSessionBinder", controllerBinder);
        set(compat.getController().getMediaController(), "mSessionBinder", controllerBinder);
    }

    /**
     * Iterates over a copy, so a callback that registers or unregisters during delivery doesn't
     * disturb the loop. Every public method with the right name and argument count is called.
     */
    private static void post(Handler main, List<Object> callbacks, String method, Object... args) {
        main.post(() -> {
            for (Object callback : new ArrayList<>(callbacks)) {
                for (Method t : callback.getClass().getMethods()) {
                    if (t.getName().equals(method) && t.getParameterCount() == args.length) {
                        try {
                            t.invoke(callback, args);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * A proxy method with a primitive return type can't return null without a
     * NullPointerException, so these four types get zero values.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Looks only at the runtime class itself, not its superclasses, and lifts access checks.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Object target, String name) throws ReflectiveOperationException {
        return field(target.getClass(), name).get(target);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        field(target.getClass(), name).set(target, value);
    }
}
