/*
 * Application subclass that starts the Fresco image pipeline when the process starts. It also
 * gives the rest of the app static logging helpers under two fixed tags, and one error handler
 * that both logs an exception and shows its message in an alert on the given activity.
 */
package my.com.fendavel.senyumsikit;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.dalvelor.UIUtils;

public class App extends Application {

    public static final String LOGTAGINFO = "SenyumSikitInf";
    public static final String LOGTAGERROR = "SenyumSikitErr";

    public static final String URL_TELEGRAM_ADDSTICKERS = "https://t.me/addstickers/senyumsikit2020";

    public static void logInfo(String msg) {
        Log.i(LOGTAGINFO, msg);
    }

    public static void logError(String msg, Exception ex) {
        Log.e(LOGTAGERROR, msg, ex);
    }

    public static void handleException(final Activity activity, final Exception ex) {
        // logs an unexpected exception and shows it to the user
        logError(ex.getMessage(), ex);
        UIUtils.alert(activity, "Unexpected Error", ex.getMessage());
    }

    @Override public void onCreate() {
        super.onCreate();
        // Runs before any activity exists, so every SimpleDraweeView, such as the sticker
        // previews, finds Fresco ready.
        Fresco.initialize(this);
    }

}
