package app.garveLin.torqueMotors;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application. Counts the started activities and tells its listener true when the last one
 * stops (the app went to the background) and false when one starts again. Holds the app's one
 * Volley request queue, which every screen and the backup job share.
 */
public class AppController extends Application implements Application.ActivityLifecycleCallbacks {

    public interface ValueChangeListener {
        void onChanged(Boolean value);
    }

    private static AppController instance;
    private ValueChangeListener listener;
    private int started;
    private RequestQueue requestQueue;

    public static AppController getInstances() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public void setOnVisibilityChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && listener != null) {
            listener.onChanged(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0 && listener != null) {
            listener.onChanged(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
