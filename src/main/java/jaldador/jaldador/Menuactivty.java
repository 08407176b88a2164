/*
 * Shows the help text, each "newline" in the string turned into a line break and the Persian
 * letters put in their joined forms, and closes on Done.
 */
package jaldador.jaldador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Menuactivty extends Activity {

	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		mTextView = (TextView)  findViewById(R.id.tozihat);
		// The markers are replaced before shaping, and Farsi.Convert passes the line breaks
		// through unchanged.
		mTextView.setText(Farsi.Convert(getResources().getString(R.string.tozihat).replace("newline", "\n")));
	}

	public void Done(View v){ this.finish(); }
}
