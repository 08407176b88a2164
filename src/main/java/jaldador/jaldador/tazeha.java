/*
 * Opens a screen whose web view loads the news page of the server named in the app's server string
 * resource.
 */
package jaldador.jaldador;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class tazeha extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tazeha);

		// The traffic server's news page.
		((WebView) findViewById(R.id.webtazeha)).loadUrl(getResources().getString(R.string.server) + "news");
	}
}
