/*
 * Keeps the running Application as a static singleton for code that has no Context, and sets up
 * the OneSignal SDK and a locale-wrapped base context at startup.
 */
package ondemand.store.common;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.onesignal.OneSignal;

public class ApplicationContext extends Application {
    private static ApplicationContext sInstance;

    public static ApplicationContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until this line runs, so getInstance callers in Constant need the Application
        // created first.
        sInstance = this;
        // ONESIGNAL
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR-ONESIGNAL-APP-ID");
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AppLanguageSupport.onAttach(base,"en"));
        MultiDex.install(this);
    }
}
