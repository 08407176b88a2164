/*
 * Checks the data path end to end under Robolectric. The app is launched with App.start and
 * settled with App.settle, with or without the local traffic server that App.server runs. The app
 * downloads the map data into the private file "data" and decodes it into the map bitmap. When the
 * server can't be reached it keeps the stored file and opens the khata screen. The tests check the
 * bitmap's pixels, the closing marker, the KByte label, the panel's visibility and the screens
 * started.
 */
package jaldador.jaldador;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

  /**
   * Compared with the class names that App.started returns.
   */
  private static final String KHATA = khata.class.getName();

  /** Opaque pixels of random colours, so that each byte's place in the data counts. */
  private static int[] pixels() {
    int[] pixels = new int[1024 * 768];
    // Seed 7 gives the same pixels on every run, so failures repeat.
    Random random = new Random(7);
    for (int i = 0; i < pixels.length; i++)
      pixels[i] = 0xff000000 | random.nextInt(1 << 24);
    return pixels;
  }

  /**
   * Writes the pixels as a 1024x768 PNG in a temporary file and returns its path, which App.server
   * hands to the server as its map image.
   */
  private static String map(int[] pixels) throws Exception {
    BufferedImage image = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, 1024, 768, pixels, 0, 1024);
    File png = File.createTempFile("map", ".png");
    ImageIO.write(image, "png", png);
    return png.getPath();
  }

  /** Stores what the server would send: the pixels deflated with zipdic, then the marker. */
  private static void store(Context context, int[] pixels, char marker) throws Exception {
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    // Each pixel becomes four bytes, high byte first (A, R, G, B), the layout the server sends;
    // for example 0xff123456 gives ff 12 34 56.
    for (int c : pixels)
      raw.write(new byte[] {(byte) (c >>> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    Deflater deflater = new Deflater();
    // The preset dictionary must be the same zipdic the server uses, or the stored stream won't
    // match a downloaded one.
    deflater.setDictionary(Files.readAllBytes(Paths.get("src/main/res/raw/zipdic")));
    deflater.setInput(raw.toByteArray());
    deflater.finish();
    try (FileOutputStream out = context.openFileOutput("data", Context.MODE_PRIVATE)) {
      byte[] b = new byte[65536];
      // Each deflate call fills at most 65536 bytes, so the loop runs until the whole stream is
      // out.
      while (!deflater.finished())
        out.write(b, 0, deflater.deflate(b));
      // The marker byte follows the zlib stream; the tests compare it with mMyView.lastchar.
      out.write(marker);
    }
  }

  private static byte[] data(Context context) throws Exception {
    try (InputStream in = context.openFileInput("data")) {
      return in.readAllBytes();
    }
  }

  @Test
  public void onlinePassDownloadsAndDrawsTheServersMap() throws Exception {
    int[] pixels = pixels();
    Process server = App.server(map(pixels));
    try {
      Mainactivty main = App.start();
      App.settle();
      // The drawn bitmap must match the server's map pixel for pixel.
      assertArrayEquals(pixels, App.pixels(main.mMyView));
      // The server was given no news page, so it closes the data with 'N'.
      assertEquals('N', main.mMyView.lastchar);
      // Every byte counted in downloaded reached the file, since Downloder writes the whole buffer
      // at once.
      assertEquals(main.downloaded, data(main).length);
      // The label shows whole kilobytes by integer division; for example, 5000 bytes gives "
      // 4KByte".
      assertEquals("   " + main.downloaded / 1024 + "KByte", main.downtext.getText().toString());
      assertTrue(main.downloaded > 1024);
      // The server prints each request URI to its log, so this proves the phone's id went out in
      // the query.
      assertTrue(new String(Files.readAllBytes(Paths.get("target/stand-in.log"))).contains("id=" + main.returnNumber()));
      assertEquals(INVISIBLE, main.findViewById(R.id.lodingbar).getVisibility());
      assertEquals(INVISIBLE, main.findViewById(R.id.Newsbtn).getVisibility());
    } finally {
      server.destroy();
      server.waitFor();
    }
  }

  @Test
  public void newsButtonOpensTheServersNewsPage() throws Exception {
    File news = File.createTempFile("news", ".html");
    // A news page as second argument makes the server end the data with 'A' and serve /news. The
    // all-zero pixel array gives a fully transparent map.
    Process server = App.server(map(new int[1024 * 768]), news.getPath());
    try {
      Mainactivty main = App.start();
      App.settle();
      // Drains the activities started during launch, so the next started activity is the one the
      // click opens.
      App.started(main);
      assertEquals(VISIBLE, main.findViewById(R.id.Newsbtn).getVisibility());
      main.findViewById(R.id.Newsbtn).performClick();
      tazeha page = Robolectric.buildActivity(tazeha.class, shadowOf(main).getNextStartedActivity()).setup().get();
      WebView web = page.findViewById(R.id.webtazeha);
      // The server string resource points at localhost:8080, where App.server listens.
      assertEquals("http://localhost:8080/news", shadowOf(web).getLastLoadedUrl());
    } finally {
      server.destroy();
      server.waitFor();
    }
  }

  @Test
  public void offlinePassDrawsStoredDataWhenTheServerIsAway() throws Exception {
    int[] pixels = pixels();
    // Stored before launch and with no server running, so only the offline pass can succeed.
    store(RuntimeEnvironment.getApplication(), pixels, 'A');
    byte[] stored = data(RuntimeEnvironment.getApplication());
    Mainactivty main = App.start();
    App.settle();
    assertArrayEquals(pixels, App.pixels(main.mMyView));
    assertEquals('A', main.mMyView.lastchar);
    assertEquals(VISIBLE, main.findViewById(R.id.Newsbtn).getVisibility());
    // After the failed download the loading bar stays shown.
    assertEquals(VISIBLE, main.findViewById(R.id.lodingbar).getVisibility());
    // The online pass finds no server: the khata screen opens and the stored data stays.
    assertFalse(Downloder.busy);
    assertEquals(Arrays.asList(KHATA), App.started(main));
    // Downloder returns on the failed connection before it opens the file, so the stored bytes
    // stay as they were.
    assertArrayEquals(stored, data(main));
  }

  @Test
  public void shortOrBrokenDataLeavesTheBitmap() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    try (FileOutputStream out = context.openFileOutput("data", Context.MODE_PRIVATE)) {
      // 256 zero bytes are no valid zlib stream. The test expects two khata screens, one more than
      // the case with valid stored data, and an untouched all-zero bitmap.
      out.write(new byte[256]);
    }
    Mainactivty main = App.start();
    App.settle();
    assertEquals(Arrays.asList(KHATA, KHATA), App.started(main));
    assertArrayEquals(new int[1024 * 768], App.pixels(main.mMyView));

    try (FileOutputStream out = context.openFileOutput("data", Context.MODE_PRIVATE)) {
      out.write(new byte[300]);
    }
    // With 300 zero bytes loadBMP2 still returns true, but it starts no screen and leaves the
    // bitmap as it was.
    assertTrue(main.mMyView.loadBMP2(main, 1));
    assertEquals(Collections.emptyList(), App.started(main));
    assertArrayEquals(new int[1024 * 768], App.pixels(main.mMyView));
  }

  @Test
  public void reloadDownloadsOnlyWithANetwork() throws Exception {
    Process server = App.server(map(new int[1024 * 768]));
    try {
      Mainactivty main = App.start();
      App.settle();
      App.started(main);
      ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Kept so the network can be restored after the reload without one.
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      shadowOf(connectivity).setActiveNetworkInfo(null);
      main.findViewById(R.id.relodbtn).performClick();
      // Even with no network the reload resets the label to 0 KByte, shows the progress view and
      // opens khata.
      assertEquals("   0KByte", main.downtext.getText().toString());
      assertEquals(VISIBLE, main.findViewById(R.id.progressview).getVisibility());
      assertEquals(Arrays.asList(KHATA), App.started(main));

      shadowOf(connectivity).setActiveNetworkInfo(network);
      // Deleting the file first makes the length check below prove that this reload wrote it.
      main.deleteFile("data");
      main.findViewById(R.id.relodbtn).performClick();
      // The reload's download sits on the paused background executor until settle runs it.
      App.settle();
      assertEquals(Collections.emptyList(), App.started(main));
      assertEquals(main.downloaded, data(main).length);
    } finally {
      // Waiting for the process to exit frees port 8080 for the next test's server.
      server.destroy();
      server.waitFor();
    }
  }
}
