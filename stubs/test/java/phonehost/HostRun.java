// The README's start command (not part of the test run): starts the app on Robolectric as the
// phone would, from the manifest's launcher activity, with the SD card folder given as -Dcard
// inserted and the storage permission granted by the host. It runs the main looper through the
// splash, prints the screen that opened and its texts, and saves a PNG of it under target/.
package phonehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.externalstorage.ShadowDocumentsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneHost.insert(new File(System.getProperty("card")), true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash is not made visible: its keep-on-screen condition holds every frame back until
        // it goes away, which Robolectric would redraw without end.
        Activity screen = Robolectric.buildActivity(type(launch), launch).create().start().resume().get();
        System.out.println("Launched: " + screen.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(type(next), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> type(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
