/*
 * Checks the main map screen under Robolectric, mostly without a server. The tests cover the
 * wiring of the map view and its listeners; panning, flinging, pinch zoom and long press on
 * MyView; and the tap panel and its tie to Downloder.busy. They also cover the label that tells
 * the age of the data, the GPS button and position marker, and stopping the timer and GPS updates
 * on destroy. Time-based checks sleep and then idle the main looper, so that the repeating update
 * has run.
 */
package jaldador.jaldador;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainactivtyTest {

  @Test
  public void launcherOpensTheWiredMapScreen() throws Exception {
    Mainactivty main = App.start();
    assertSame(main.findViewById(R.id.map), main.mMyView);
    assertSame(main, shadowOf(main.mMyView).getOnTouchListener());
    assertTrue(main.findViewById(R.id.touchview).hasOnClickListeners());
    // Right after launch, before any settle, the progress view is up and the news button hidden.
    assertEquals(VISIBLE, main.findViewById(R.id.progressview).getVisibility());
    assertEquals(INVISIBLE, main.findViewById(R.id.Newsbtn).getVisibility());
  }

  /**
   * Builds an event with one pointer for each (x, y) pair, with ids 0, 1, … in order.
   */
  private static MotionEvent touch(int action, float... xy) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
    for (int i = 0; i < properties.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void gesturesPanAndZoomWithinTheBitmap() throws Exception {
    Mainactivty main = App.start();
    MyView map = main.mMyView;
    // A 5000 px scroll goes far past the edge. The draw clamps left to getWidth() - 1024 and top
    // to getHeight() - 768, so the bitmap's far corner meets the view's. The test expects vx to be
    // 0 after the fling and the draw.
    main.onScroll(null, null, 5000, 5000);
    main.onFling(null, null, -900, -900);
    map.draw(new android.graphics.Canvas());
    assertEquals(map.getWidth() - 1024, map.left, 0);
    assertEquals(map.getHeight() - 768, map.top, 0);
    assertEquals(0, map.vx, 0);
    // Scrolling back as far clamps the origin to (0, 0).
    main.onScroll(null, null, -5000, -5000);
    map.draw(new android.graphics.Canvas());
    assertEquals(0, map.left, 0);
    assertEquals(0, map.top, 0);

    // Two fingers about (150, 100) spread from 300 px apart to 600: zoom 2 keeps that point.
    View v = map;
    main.onTouch(v, touch(MotionEvent.ACTION_DOWN, 0, 100));
    // The pointer index, 1, is shifted into the action's pointer-index bits.
    main.onTouch(v, touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, 100, 300, 100));
    main.onTouch(v, touch(MotionEvent.ACTION_MOVE, -50, 100, 350, 100));
    main.onTouch(v, touch(MotionEvent.ACTION_MOVE, -250, 100, 550, 100));
    assertEquals(2, map.Zoom, 0.001);
    // The fingers end with their midpoint at (150, 100). With zoom 2, left = 150 - 2 * 150 = -150
    // and top = 100 - 2 * 100 = -100, so bitmap point (150, 100) stays under them.
    assertEquals(-150, map.left, 0.5);
    assertEquals(-100, map.top, 0.5);
    // Asked for 10, the zoom is expected to stop at 8.
    map.ReZoom(150, 100, 10);
    assertEquals(8, map.Zoom, 0);

    // A long press returns to zoom 1 with the bitmap at the origin.
    main.onLongPress(touch(MotionEvent.ACTION_DOWN, 150, 100));
    assertEquals(1, map.Zoom, 0);
    assertEquals(0, map.left, 0.01);
    assertEquals(0, map.top, 0.01);
  }

  @Test
  public void tapShowsThePanelAndClickHidesIt() throws Exception {
    Mainactivty main = App.start();
    View panel = main.findViewById(R.id.touchview);
    View progress = main.findViewById(R.id.progressview);
    // A click on the panel hides both the panel and the progress view; a single tap shows the
    // panel again.
    panel.performClick();
    assertEquals(INVISIBLE, panel.getVisibility());
    assertEquals(INVISIBLE, progress.getVisibility());
    main.onSingleTapUp(null);
    assertEquals(VISIBLE, panel.getVisibility());

    progress.setVisibility(VISIBLE);
    // While a download runs, the click hides the panel but must leave the progress view up. busy
    // is static, so it is reset in finally to keep later tests clean.
    Downloder.busy = true;
    try {
      panel.performClick();
    } finally {
      Downloder.busy = false;
    }
    assertEquals(INVISIBLE, panel.getVisibility());
    assertEquals(VISIBLE, progress.getVisibility());
  }

  @Test
  public void labelTellsTheAgeOfTheData() throws Exception {
    Mainactivty main = App.start();
    TextView upd = main.findViewById(R.id.upd);
    Thread.sleep(450);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(VISIBLE, upd.getVisibility());
    // With no update yet, the label asks for a reload.
    assertEquals(Farsi.Convert(main.getString(R.string.please_reload)), upd.getText().toString());

    main.lastupdate = System.currentTimeMillis();
    Thread.sleep(450);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(INVISIBLE, upd.getVisibility());

    // 93784000 ms is 1 day, 2 hours, 3 minutes and 4 seconds, hence the "1D :2:3:" start.
    main.lastupdate = System.currentTimeMillis() - 93784000L;
    Thread.sleep(450);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(VISIBLE, upd.getVisibility());
    assertTrue(upd.getText().toString().startsWith("1D :2:3:"));
  }

  @Test
  public void gpsMarksThePositionAndTheButtonOpensTheSettings() throws Exception {
    LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    // With GPS off, the button shows and opens the location settings action.
    shadowOf(locations).setProviderEnabled(GPS_PROVIDER, false);
    Mainactivty main = App.start();
    View gps = main.findViewById(R.id.relodbtn2);
    assertEquals(VISIBLE, gps.getVisibility());
    gps.performClick();
    assertEquals(Arrays.asList("android.settings.LOCATION_SOURCE_SETTINGS"), App.started(main));

    shadowOf(locations).setProviderEnabled(GPS_PROVIDER, true);
    // Returning from settings rechecks the provider, and with GPS now on the button hides.
    main.onActivityResult(0, 0, null);
    assertEquals(INVISIBLE, gps.getVisibility());

    // 10.5 pixels east and north of the map's reference point (658, 346).
    Location fix = new Location(GPS_PROVIDER);
    // The factors are degrees per map pixel: latitude rises northward as y falls, and longitude
    // rises eastward with x.
    fix.setLatitude(35.701969 + 10.5 * 0.0003228466666666918);
    fix.setLongitude(51.44817 + 10.5 * 0.00041983832335328866);
    shadowOf(locations).simulateLocation(fix);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(fix.getLatitude(), FileData.Latitude, 0);
    assertEquals(fix.getLongitude(), FileData.Longitude, 0);
    MyView map = main.mMyView;
    map.Zoom = 2;
    // The marker is expected at bitmap pixel (668, 336). With zoom 2, screen x = left + 2 * 668 =
    // width - 20 and y = -400 + 672 = 272, and the rectangle spans 16 px around that point.
    map.left = map.getWidth() - 20 - 668 * 2;
    map.top = -400;
    int x = map.getWidth() - 20, y = 336 * 2 - 400;
    assertEquals(new Rect(x - 16, y - 16, x + 16, y + 16), map.GetChRecC(16));
    // Just right of the shown part.
    map.left += 40;
    assertNull(map.GetChRecC(16));
  }

  @Test
  public void destroyStopsTheTimerAndTheGps() throws Exception {
    Mainactivty main = App.start();
    // Destroyed through the controller. The short sleep lets any tick already running finish, so
    // an unchanged t over the next 450 ms shows the timer stopped.
    App.launched.destroy();
    Thread.sleep(100);
    int t = main.mMyView.t;
    Thread.sleep(450);
    assertEquals(t, main.mMyView.t);
    LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
  }
}
