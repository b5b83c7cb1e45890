// The start example: the short part that a phone would play. It starts the backend stand-in, launches the
// app's launcher activity.AppStartActivity in Robolectric with the app's own App, lets the app route itself,
// then prints the activity on screen with its visible texts and, where Robolectric's native graphics run
// (x86), saves a PNG of it as target/start-screen.png. Run it with: mvn -B -q test -Pstart
// -Dstart.phone=13800000000 first stores that master's login, as a phone that logged in before would hold it.
package com.elvevia.elvevia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvevia.elvevia.AppTestBase;
import com.elvevia.elvevia.activity.AppStartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) storeLogin(phone, System.getProperty("start.password", "123456"));
        Activity screen = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Follow the app's own routing until it rests on one screen.
        for (int quiet = 0; quiet < 50; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = open(next);
                quiet = 0;
            }
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("On screen: " + screen.getClass().getName());
        for (String text : texts(root)) System.out.println("  " + text);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen saved to " + out.getAbsolutePath());
        }
    }
}
