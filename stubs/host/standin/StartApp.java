/*
 * The README's start: Robolectric, the host here, launches the manifest's launcher activity with
 * the game-server stand-in running on 127.0.0.1, taps the views named in -Dstart.taps (view ids,
 * comma separated) following any activity they open, then saves a PNG of the screen shown
 * (-Dstart.screenshot, default target/screen.png) and prints that screen's texts.
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity screen = Host.launch();
        Host.run(500);
        for (String id : System.getProperty("start.taps", "").split(",")) {
            if (!id.trim().isEmpty()) {
                Host.tap(screen, id.trim());
                Activity next = Host.followNext(5000);
                screen = next == null ? screen : next;
            }
        }
        Host.run(1000);
        File png = new File(System.getProperty("start.screenshot", "target/screen.png"));
        Host.screenshot(screen, png);
        System.out.println("Screen " + screen.getClass().getName() + ", saved to " + png + ":");
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
