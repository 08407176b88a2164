package jaldador.jaldador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as Android does, and the traffic server's stand-in, for the tests and Start. */
class App {

  static final PausedExecutorService background = new PausedExecutorService();
  static ActivityController<? extends Activity> launched;

  /** The manifest's launcher activity, created and shown; its AsyncTask waits for settle(). */
  static Mainactivty start() throws Exception {
    ShadowPausedAsyncTask.overrideExecutor(background);
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    launched = Robolectric.buildActivity(launcher, launch).setup();
    return (Mainactivty) launched.get();
  }

  /** Runs the queued background work, then what it handed to the UI thread. */
  static void settle() {
    background.runAll();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The class names of the activities that a has started since the last call. */
  static List<String> started(Activity a) {
    List<String> names = new ArrayList<>();
    for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
      names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
    return names;
  }

  static Process server(String... args) throws Exception {
    List<String> command = new ArrayList<>(
        Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/TrafficServer.java"));
    command.addAll(Arrays.asList(args));
    Process server = new ProcessBuilder(command).redirectOutput(new File("target/stand-in.log"))
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    for (int i = 0; i < 200; i++) {
      try (Socket s = new Socket("localhost", 8080)) {
        return server;
      } catch (IOException e) {
        Thread.sleep(100);
      }
    }
    throw new IOException("the stand-in did not start");
  }

  static int[] pixels(MyView map) throws Exception {
    Field field = MyView.class.getDeclaredField("mBitmap");
    field.setAccessible(true);
    int[] pixels = new int[1024 * 768];
    ((Bitmap) field.get(map)).getPixels(pixels, 0, 1024, 0, 0, 1024, 768);
    return pixels;
  }
}
