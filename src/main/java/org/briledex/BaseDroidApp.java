package org.briledex;

import android.app.Application;
import android.os.Build;

import java.io.File;

/**
 * Application base: works out, once the process starts, where the application keeps its own files
 * and whether it runs on an emulator. The values are static so that static helpers (fonts, caches)
 * can read them.
 */
public class BaseDroidApp extends Application {

    /**
     * True when the platform reports an emulator build (generic fingerprint, "sdk" product or
     * the goldfish/ranchu virtual hardware).
     */
    public static boolean IS_EMULATOR;

    /**
     * Folder for the application's own data: the app's folder on external storage when that is
     * mounted, its internal files folder otherwise.
     */
    public static File APP_STORAGE;

    @Override
    public void onCreate() {
        super.onCreate();
        IS_EMULATOR = isEmulator();
        APP_STORAGE = getAppStorage();
    }

    private static boolean isEmulator() {
        final String fingerprint = String.valueOf(Build.FINGERPRINT);
        final String product = String.valueOf(Build.PRODUCT);
        final String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || product.equals("sdk")
                || product.startsWith("sdk_") || product.endsWith("_sdk") || hardware.equals("goldfish")
                || hardware.equals("ranchu");
    }

    private File getAppStorage() {
        final File dir = getExternalFilesDir(null);
        return dir != null ? dir : getFilesDir();
    }
}
