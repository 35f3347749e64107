// Stand-in for Firebase Remote Config, whose SDK is not served here. Its server side holds the parameters
// that a run publishes: fetch(cacheExpirationSeconds) takes them as the fetched set, or fails while nothing
// is published (the server is unreachable); within cacheExpirationSeconds of the last fetch it succeeds
// from the cache and takes nothing new. activateFetched() puts the fetched set in force for the getters.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static Map<String, String> published;

    private Map<String, String> fetched;
    private Long fetchedAt;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The server side: the parameters that later fetches receive; null leaves the server unreachable.
     */
    public static void publish(Map<String, String> parameters) {
        published = parameters;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        if (fetchedAt != null && SystemClock.elapsedRealtime() - fetchedAt < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        if (published == null) {
            return Tasks.forException(new IOException("The Remote Config server is unreachable"));
        }
        fetched = new HashMap<>(published);
        fetchedAt = SystemClock.elapsedRealtime();
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true; Firebase also accepts values such as 1, yes and
        // on.
        return Boolean.parseBoolean(active.get(key));
    }

    public double getDouble(String key) {
        // A value that does not parse throws here and in getLong; Firebase gives the default
        // instead.
        return active.containsKey(key) ? Double.parseDouble(active.get(key)) : 0.0;
    }

    public long getLong(String key) {
        return active.containsKey(key) ? Long.parseLong(active.get(key)) : 0L;
    }

    public String getString(String key) {
        return active.containsKey(key) ? active.get(key) : "";
    }
}
