/*
 * Shows the khatayeNet string, with each "newline" replaced by a line break and passed through
 * Farsi.Convert, and Done closes the screen.
 */
package jaldador.jaldador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class khata extends Activity {

	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		mTextView = (TextView)  findViewById(R.id.tozihat);
		mTextView.setText(Farsi.Convert(getResources().getString(R.string.khatayeNet).replace("newline", "\n")));
		
	}

	public void Done(View v){ this.finish(); }
}
