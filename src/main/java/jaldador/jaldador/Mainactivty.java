/*
 * Shows a pannable, zoomable map bitmap held by MyView, with a GPS position marker and a label
 * showing how long ago the data was last rendered. onCreate wires the touch gestures to MyView's
 * public left, top, Zoom, vx and vy fields, starts a 200 ms UpdateBallTask, registers for GPS
 * updates and then runs a LongOperation. That LongOperation renders the stored data first and then
 * downloads fresh data. Background work reaches the views only through runOnUiThread, and a failed
 * pass opens the khata screen. The timer task reads lastupdate, which LongOperation writes;
 * onPause and onResume toggle the label refresh, and onDestroy cancels the timer and the location
 * updates.
 */
package jaldador.jaldador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Mainactivty extends Activity
  implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener
{

  /**
   * Returns the Wi-Fi MAC address from the current connection info, or the literal text "null"
   * when the manager or the info is missing. onCreate stores the result in PhoneID, which each
   * online pass sends to Downloder.DownloadData.
   */
  public String returnNumber() {
          WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
          if(wifiManager != null){
          WifiInfo wInfo = wifiManager.getConnectionInfo();
          if(wInfo != null)
              return wInfo.getMacAddress();
          else
              return "null";
          }
          return "null";
  }

  private GestureDetector mGestureDetector;
  public MyView mMyView;
  private TranslateAnimation anim;
  private ViewGroup mViewGroup;
  private ImageView NewsBtn;
  private ImageView FPSBtn;
  private ProgressBar mProgressBar;
  private LocationManager mlocManager;
  private ViewGroup mProgressBarGroup;
  private ScaleGestureDetector mScaleDetector;
  /**
   * Timer task whose updaterison flag is switched off in onPause and on in onResume.
   */
  private UpdateBallTask updateBall;
  private Timer timer;
  private LocationListener mlocListener;
  /**
   * Set on the background thread by each LongOperation pass and read right after in the same pass.
   */
  protected boolean dataready;
  /**
   * Holds -1 until the first successful render; while it is -1, UpdateBallTask shows the
   * please-reload text.
   */
  long lastupdate=-1;
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      pakagename = getApplicationContext().getPackageName();
      // If the package lookup fails, version falls back to "1".
      try {
	version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
} catch (PackageManager.NameNotFoundException e) {
version="1";
} 
      PhoneID = returnNumber();
    mGestureDetector = new GestureDetector(this, this);
    mMyView = (MyView)findViewById(R.id.map);
    findViewById(R.id.map).setOnTouchListener(this);
    mViewGroup = (ViewGroup)findViewById(R.id.touchview);
    mViewGroup.setOnClickListener(this);
    // One animation instance is shared by the touch panel and the progress panel.
    anim = (TranslateAnimation)AnimationUtils.loadAnimation(this, R.anim.anim);

    this.mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

    mProgressBarGroup = (ViewGroup)findViewById(R.id.progressview);
    downtext = (TextView)findViewById(R.id.downtxt);
    updtext = (TextView)findViewById(R.id.upd);
    NewsBtn = ((ImageView)findViewById(R.id.Newsbtn));
    FPSBtn = ((ImageView)findViewById(R.id.relodbtn2));
    mProgressBar = ((ProgressBar)findViewById(R.id.lodingbar));
    timer = new Timer();
    updateBall = new UpdateBallTask();
    updateBall.updaterison=true;
    // Fires at once and then every 200 ms on the timer's own thread.
    timer.scheduleAtFixedRate(updateBall, 0, 200);

    mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    mlocListener = new MyLocationListener();
    if (mlocManager != null){
    	mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

    mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
    // showgps decides whether MyView draws the position arcs, and FPSBtn is hidden when the
    // provider is already on; onActivityResult repeats this check after the settings screen
    // returns.
    mMyView.showgps = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    if(mMyView .showgps ) FPSBtn.setVisibility(View.INVISIBLE);
    }
    // Seeds FileData with the last known fix so the marker can be placed before the first location
    // update arrives.
    Location loc = mlocManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
    if(loc!=null){
    	FileData.Latitude  = loc.getLatitude();
    	FileData.Longitude = loc.getLongitude();
	}
    // An offline pass first renders whatever data is already stored, and then an online pass
    // downloads new data and renders it again.
    new LongOperation().execute("ofline online", "33", "10");
	System.err.println("haaaa");
  }


  /**
   * Only the label refresh stops here; the timer keeps running and still advances the marker
   * animation.
   */
  protected void onPause() {

		updateBall.updaterison=false;
		super.onPause();
	}

	@Override
	protected void onResume() {

		updateBall.updaterison=true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops UpdateBallTask from posting view updates after the activity
		// is gone.
		timer.cancel();
		if (mlocManager != null) mlocManager.removeUpdates(mlocListener);
		super.onDestroy();
	}

	private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return  (activeNetworkInfo != null) ?activeNetworkInfo.isConnected()  :false;
		}


  /**
   * Resets the download text and shows the progress panel with the slide animation. When
   * connected, it starts a single online pass with a 10 ms pause; otherwise it opens khata without
   * trying to download.
   */
  public void reloadd(View v){
  	downtext.setText("   0KByte");
      mProgressBar.setVisibility(View.VISIBLE);
      mProgressBarGroup.setVisibility(View.VISIBLE);
      mProgressBarGroup.startAnimation(this.anim);
      if(isNetworkAvailable())
      new LongOperation().execute("online",  "10");
      else{
  		  Intent conv = new Intent(Mainactivty.this, khata.class);
  		  startActivity(conv);
      }

  }

  /**
   * Runs when the location settings screen started by changegpsmode returns; the request and
   * result codes are ignored and the GPS provider state is read again.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
	  	LocationManager manager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
	  	if(manager != null ){
	    mMyView.showgps = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	    if(mMyView .showgps ) FPSBtn.setVisibility(View.INVISIBLE);
	  	}
	  }
  

  /**
   * Opens the system location settings only while the GPS provider is off, so onActivityResult can
   * pick up the new state.
   */
  public void changegpsmode(View v){
  	LocationManager manager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
  	if(manager != null )
  	if(!manager .isProviderEnabled( LocationManager.GPS_PROVIDER ))
  	startActivityForResult(new  Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);

  	 }

  public void showtozihat(View v){
	  
	  Intent conv = new Intent(Mainactivty.this, Menuactivty.class);
	  		  startActivity(conv);
	  }

  public void shownews(View v){
	  
	  Intent conv = new Intent(Mainactivty.this, tazeha.class);
	  		  startActivity(conv);
	  }

  /**
   * Tapping the touch panel hides it; the progress panel stays visible while Downloder.busy is
   * true.
   */
  public void onClick(View v) { this.mViewGroup.setVisibility(View.INVISIBLE);

  if(!Downloder.busy)
  this.mProgressBarGroup .setVisibility(View.INVISIBLE);

  }

  public boolean onTouch(View v, MotionEvent event)
  {
	  // Every event goes to the pinch detector and then to the gesture detector, and any touch
	  // clears the fling velocity stored in MyView.
	  this.mScaleDetector.onTouchEvent(event);
	  mMyView.vx = mMyView.vy  =0;
    return this.mGestureDetector.onTouchEvent(event);
  }

  public boolean onDown(MotionEvent e)
  {
    return true;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    // Stores the fling velocity in MyView and returns false.
    this.mMyView.vx = velocityX;
    this.mMyView.vy = velocityY;
    return false;
  }

  public void onLongPress(MotionEvent e)
  {
	  // A negative factor is below 0.01, so ReZoom resets Zoom to 1 (subject to its clamps) around
	  // the pressed point.
	  mMyView.ReZoom(e.getX(), e.getY(), -1);
	  mMyView.invalidate(); }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // distanceX and distanceY are the previous position minus the current one, so subtracting
    // moves the map with the finger; MyView.updateview clamps the offset on the next draw.
    mMyView.left -= distanceX;
    mMyView.top -= distanceY;
	  mMyView.invalidate();
    return false;
  }

  public void onShowPress(MotionEvent e) {  }

  public boolean onSingleTapUp(MotionEvent e) {
	  // A single tap brings the touch panel back with the shared slide animation.
	  this.mViewGroup.setVisibility(View.VISIBLE);
    this.mViewGroup.startAnimation(this.anim);

    return true;
  }
  public int downloaded ;

  /**
   * Each pass either renders the stored data on the UI thread or, when the pass fails, opens
   * khata.
   */
  private class LongOperation extends AsyncTask<String, Void, String>
  {
    protected String doInBackground(String[] params) {
      String[] modes = params[0].split(" ");
      // The first parameter lists the modes separated by spaces, and params[i+1] is the sleep
      // time in ms for mode i. params must hold one more entry than there are words, each entry
      // a parseable int. For example {"ofline online","33","10"} runs an offline pass sleeping 33
      // ms, then an online pass sleeping 10 ms.
      for (int i =0; i<modes.length; i++) {
	       // dataready is reset on every pass. An "ofline" pass leaves it true, so the stored data
	       // is rendered without downloading.
	       dataready = true;
	        int sleeptime = Integer.parseInt(params[i+1]);
	  	  if (modes[i].compareTo("ofline")!=0)
	  	 	dataready = Downloder.DownloadData(Mainactivty.this, PhoneID);
          
	  	  try {
	  	    // The pause comes after the download and before rendering.
	  	    Thread.sleep(sleeptime);
	  	  } catch (InterruptedException e) {
	  	    e.printStackTrace();
	  	  }
	  	  if (dataready)
	  	  {
	  		
	        // Stamped on the background thread; UpdateBallTask measures the age of the data from
	        // this value.
	        lastupdate =System.currentTimeMillis();
	        runOnUiThread(new Runnable()
				   {
				     public void run()
				     {
					       // With showkhata set to 1, loadBMP2 rereads the stored file and
					       // rebuilds the bitmap, and the view is redrawn only when it returns
					       // true.
					       if (mMyView.loadBMP2(Mainactivty.this,1)){
					         mMyView.invalidate();
					       	}

				       // lastchar is the final byte of the stored data. When it is 'A', the news
				       // button appears and the progress bar is left as it is; any other value
				       // hides the progress bar.
				       if(mMyView.lastchar=='A')	   
					       NewsBtn.setVisibility(View.VISIBLE);
	 		    		else
	  		    			  mProgressBar.setVisibility(View.INVISIBLE);

				     }

				   });
	  	  }else
	  	 runOnUiThread(new Runnable()
			   {
			     public void run()
			     {

	  		    			  Intent conv = new Intent(Mainactivty.this, khata.class);
	  		    			  startActivity(conv);

			     }

			   });

      }
      // The result is unused and the other callbacks are empty.
      return null;
    }

    protected void onPostExecute(String result)
    {
    }

    protected void onPreExecute()
    {
    }

    protected void onProgressUpdate(Void[] values)
    {
    }
  }
  /**
   * Saves each new fix through FileData.setlatlong and redraws MyView. Provider enable and disable
   * events are ignored, so showgps changes only in onCreate and onActivityResult.
   */
  public class MyLocationListener implements LocationListener
	{
	  	@Override
	  	public void onLocationChanged(Location loc)
	  	{
	  		if(loc != null){
	    	FileData.setlatlong(Mainactivty.this, loc.getLatitude(), loc.getLongitude());
	    	mMyView.OnChangeLoc();
	  		}
	  	}

	  @Override
	  public void onProviderDisabled( String provider )
	  {}

	  @Override
	  public void onProviderEnabled( String provider )
	  {}

	  @Override
	  public void onStatusChanged( String provider, int status, Bundle extras )
	  {}

	}

  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {
    public boolean onScale(ScaleGestureDetector detector)
    {
      // Scales around the pinch focus so the map point under the fingers stays in place.
      Mainactivty.this.mMyView.ReZoom(detector.getFocusX(), detector.getFocusY(),detector.getScaleFactor());
      Mainactivty.this.mMyView.invalidate();
      return true;
    }
  }
  
  /**
   * Runs on the timer thread every 200 ms, reads MyView fields directly and changes views only
   * through runOnUiThread.
   */
  class UpdateBallTask extends TimerTask {

		public  boolean updaterison;

			String timeText;
		  @Override
		  public void run()
		  {

			  // While gpsshowmode is -1, it advances the arc rotation step t and repaints only a
			  // 32 px square around the marker. Nothing is repainted when the marker is off-screen
			  // and GetChRecC returns null.
			  if(gpsshowmode ==-1 ){
			  mMyView.t++;
			  final Rect chr =  mMyView.GetChRecC(16);
			   if(chr != null)
			  runOnUiThread(new Runnable() {
				     public void run()
				     {
				    	 mMyView.invalidate(chr);	    
				     }

				   });
			  }

	       if(updaterison){
	    	   long upd= (System.currentTimeMillis() - lastupdate )/1000;
	    	   final long updb  = upd;
	    	   // Default text used until the first render sets lastupdate.
	    	   timeText =Farsi.Convert(getResources().getString(R.string.please_reload));
	    	   // Example: 90061 s exceeds 86400, giving "1D :"; the remainder of 3661 s gives
	    	   // "1:", then 61 s gives "1:" and "1", for "1D :1:1:1".
	    	   if(lastupdate != -1){
	    	   timeText  = "";
    	   if(upd > 24L*3600) 
    	   		timeText +=   (upd/(24L*3600)) + "D :";
    	   upd %= 24L*3600;
    	   timeText +=  (upd/3600) + ":";
    	   upd %= 3600;
    	   timeText  +=  (upd/60)+ ":";
    	   upd %= 60;
    	   timeText  +=  upd;
	    	   }
	    	   
	    	   // The label shows only after more than 300 s. While lastupdate is -1 the difference
	    	   // is huge, so the please-reload text appears.
	    	   if(updb>5*60)
	    	   runOnUiThread(new Runnable() {
					     public void run() {
					    	  updtext.setVisibility(View.VISIBLE);
					    	  updtext.setText(timeText);
					     }
					   });
					else
					runOnUiThread(new Runnable() {
						     public void run() {
						    	  updtext.setVisibility(View.INVISIBLE);
						     }
						   });
			  }
		    
		  }
		 
		}
  TextView downtext;
  private TextView updtext;
  public float mScaleFactor = 1.0F;
  /**
   * At -1, the default, UpdateBallTask animates the marker.
   */
  public int gpsshowmode = -1;
  public String pakagename;
  public String version;
  private String PhoneID;
  static {
      // Loads the native library "ziper" when this class is initialised; MyView's native CreateBMP
      // can only run once its library is loaded.
      System.loadLibrary("ziper");
}
}
