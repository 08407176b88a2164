package jaldador.jaldador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  @Test
  public void farsiJoinsEachLetterByItsPlaceInTheWord() {
    // سلام: first, middle, alef that joins no further, then a lone meem.
    assertEquals("\uFEB3\uFEE0\uFE8E\uFEE1", Farsi.Convert("\u0633\u0644\u0627\u0645"));
    // من: a joined last letter; Latin text and line breaks pass unchanged.
    assertEquals("GPS\n\uFEE3\uFEE6", Farsi.Convert("GPS\n\u0645\u0646"));
    // پچژ گکی: the Persian letters outside the Arabic forms block, split by a space.
    assertEquals("\uFB58\uFB7D\uFB8B \uFB94\uFB91\uFBFD", Farsi.Convert("\u067E\u0686\u0698 \u06AF\u06A9\u06CC"));
    // در: a non-joining letter inside a word leaves the next one unjoined.
    assertEquals("\uFEA9\uFEAD", Farsi.Convert("\u062F\u0631"));
  }

  private static void assertShapedAndClosable(Activity screen, int text) {
    TextView shown = screen.findViewById(R.id.tozihat);
    String expected = Farsi.Convert(screen.getString(text).replace("newline", "\n"));
    assertEquals(expected, shown.getText().toString());
    assertTrue(expected.contains("\n") && !expected.contains("newline"));
    screen.findViewById(R.id.Menubtn).performClick();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void helpButtonOpensTheShapedHelpScreen() throws Exception {
    Mainactivty main = App.start();
    App.started(main);
    main.findViewById(R.id.Tozihatbtn).performClick();
    assertShapedAndClosable(
        Robolectric.buildActivity(Menuactivty.class, shadowOf(main).getNextStartedActivity()).setup().get(),
        R.string.tozihat);
  }

  @Test
  public void khataShowsTheShapedNetworkError() {
    assertShapedAndClosable(Robolectric.buildActivity(khata.class).setup().get(), R.string.khatayeNet);
  }
}
