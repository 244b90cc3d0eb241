// The phone's side of a run or test on Robolectric: an SD card folder registered as the mounted
// removable volume, the storage permission granted through the host, the documents provider
// stand-in, and media info for Robolectric's MediaPlayer. No app logic.
package phonehost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;

import com.android.externalstorage.SdCardDocumentsProvider;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

public final class PhoneHost {

    public static final int MEDIA_DURATION_MS = 60000;

    private PhoneHost() {
    }

    /** A new, empty SD card folder directly under /tmp, like /storage/ABCD-1234. */
    public static File newCard() throws IOException {
        return Files.createTempDirectory(Paths.get("/tmp"), "SD-").toFile();
    }

    /** Inserts the card into the phone; answers the tree URI of its root, as the picker gives it. */
    public static Uri insert(File card, boolean grant_storage_permission) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(card.getName(), card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        if (grant_storage_permission) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        // As on a phone for an app that targets API 24 or newer, a file:// URI sent in an intent
        // throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        return SdCardDocumentsProvider.register(card);
    }

    /** Writes a file of the given size below the card, making its folders. */
    public static File write(File card, String relative_path, int size) throws IOException {
        File file = new File(card, relative_path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        file.delete();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
