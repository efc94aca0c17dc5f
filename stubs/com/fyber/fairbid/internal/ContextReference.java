/* Stand-in for the mediation host. */
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/** The application and the foreground activity; listeners in d hear of each new foreground activity. */
public class ContextReference {
    public final Collection<a_2> d = new CopyOnWriteArrayList<>();
    private final Application app;
    private Activity foregroundActivity;

    public ContextReference(Application app, Activity foregroundActivity) {
        this.app = app;
        this.foregroundActivity = foregroundActivity;
    }

    public Application getApp() {
        return app;
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public void setForegroundActivity(Activity activity) {
        foregroundActivity = activity;
        for (a_2 listener : d) {
            listener.a(this, activity);
        }
    }

    public interface a_2 {
        void a(ContextReference contextReference, Activity activity);
    }
}
