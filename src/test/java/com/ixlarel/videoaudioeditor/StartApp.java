package com.ixlarel.videoaudioeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.ixlarel.videoaudioeditor.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start (see README): the app in its host, Robolectric. The media stand-in is registered and
 * the storage and microphone permissions granted (AppTestBase); the files of the folder named by
 * -Dmedia, if any, are copied onto the emulated external storage; MainActivity is launched and a
 * PNG picture of the screen is written where -Dscreenshot says (target/home-screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media", "");
        File[] files = media.isEmpty() ? new File[0] : new File(media).listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(Environment.getExternalStorageDirectory(), file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File(System.getProperty("screenshot", "target/home-screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen picture: " + out);
    }
}
