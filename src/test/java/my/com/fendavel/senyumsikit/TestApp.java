package my.com.fendavel.senyumsikit;

import com.facebook.soloader.SoLoader;

/**
 * Stand-in for the phone's part: Robolectric uses this class instead of App. SoLoader reads
 * ApplicationInfo.nativeLibraryDir, which Robolectric leaves null, so it is put in test mode before
 * App.onCreate initializes Fresco.
 */
public class TestApp extends App {
    @Override public void onCreate() {
        // Must come before super.onCreate, because that call initializes Fresco.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
