/*
 * Stand-in for the Background Service plugin's base class, which no registry serves: only what
 * EmpireUniverseService needs. It keeps the latest result, refreshed by doWork() on a timer, and
 * hands the start intent's "config" extra to setConfig().
 */
package com.red_folder.phonegap.plugin.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BackgroundService extends Service {

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private JSONObject latestResult;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            latestResult = doWork();
            handler.postDelayed(this, TICK_MS);
        }
    };

    protected abstract JSONObject initialiseLatestResult();

    protected abstract JSONObject doWork();

    protected abstract JSONObject getConfig();

    protected abstract void setConfig(JSONObject config);

    public JSONObject getLatestResult() {
        return latestResult;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        latestResult = initialiseLatestResult();
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String config = intent == null ? null : intent.getStringExtra("config");
        if (config != null) {
            try {
                setConfig(new JSONObject(config));
            } catch (JSONException e) {
                Log.e("BackgroundService", "config is not JSON: " + e.getMessage());
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields null in this stub, so no client can bind; the plugin's base class returns
        // a binder for its API.
        return null;
    }
}
