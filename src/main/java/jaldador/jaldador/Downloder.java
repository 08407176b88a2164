package jaldador.jaldador;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Downloder {

	// True while a download runs; Mainactivty keeps the progress panel up meanwhile.
	public static boolean busy;

	/**
	 * Fetches the traffic data for this phone from the server and stores it as the private file
	 * "data". Returns false, keeping the stored data, when the server can't be reached or answers
	 * with an error.
	 */
	public static boolean DownloadData(Context cnx, String PhoneID) {
		final Mainactivty main = (Mainactivty) cnx;
		busy = true;
		try {
			InputStream is = new URL(cnx.getResources().getString(R.string.server) + "data?id=" + PhoneID
					+ "&v=" + main.version).openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int bytesRead;
			main.downloaded = 0;
			while ((bytesRead = is.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
				main.downloaded += bytesRead;
				main.runOnUiThread(new Runnable() {
					public void run() {
						main.downtext.setText("   " + main.downloaded / 1024 + "KByte");
					}
				});
			}
			is.close();
			FileOutputStream fos = cnx.openFileOutput("data", Context.MODE_PRIVATE);
			fos.write(bos.toByteArray());
			fos.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			busy = false;
		}
	}
}
