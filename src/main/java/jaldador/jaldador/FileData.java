package jaldador.jaldador;

import android.content.Context;

public class FileData {

	// The last known GPS position. Until one is known both stay 0, which puts the marker off the map.
	public static double Latitude, Longitude;

	public static void setlatlong(Context cnx, double latitude, double longitude) {
		Latitude = latitude;
		Longitude = longitude;
	}
}
