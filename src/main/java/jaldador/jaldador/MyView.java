/*
 * Holds a 1024x768 bitmap that a native routine renders from a bundled dictionary resource and a
 * stored data file, and draws the visible part of it scaled by Zoom and offset by left and top.
 * The activity writes left, top, Zoom, vx, vy and t directly from its gesture and timer callbacks.
 * updateview clamps the offset before each draw so the bitmap keeps covering the view. The
 * FileData coordinates are mapped linearly to bitmap pixels and marked with rotating arcs when
 * showgps is set.
 */
package jaldador.jaldador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyView extends View
{

  /**
   * Fills the bitmap from the dictionary bytes and the data bytes, using the lengths passed in.
   */
  private native static  void CreateBMP(Bitmap bitmap, byte[] zipdic, int zipdic_length, byte[] data,int data_length);

	private Bitmap mBitmap = null;
	private byte[] zipdic;
	private byte[] data;
	public float vx;
	public float vy;
	public float top = 0;
	public float left = 0;
	/**
	 * Screen pixels per bitmap pixel; ReZoom caps it at 8.
	 */
	public float Zoom =1;
	  public boolean showgps;
	  /**
	   * Rotation step advanced by UpdateBallTask; onDraw turns the arcs 22 degrees per step.
	   */
	  public int t;

  public MyView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

  }

  public MyView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public MyView(Context context)
  {
    super(context);

  }

  public void OnChangeLoc() {
  invalidate();
  }
  /**
   * Maps longitude linearly to a bitmap column: longitude 51.44817 gives column 658, and each
   * 0.00041983832335328866 degrees adds one column. For example, 0.0042 degrees further east gives
   * 658 + 10 = 668.
   */
  public int getpixleft(){
	    int wx = (int)((FileData.Longitude - 51.44817d)/( 0.00041983832335328866d));
	    wx = 658 + wx ;
	    return wx;
  }

	  /**
	   * Maps latitude to a bitmap row and inverts it because rows grow downward: latitude
	   * 35.701969 gives row 346, and higher latitudes give smaller rows.
	   */
	  public int getpixtop(){
		    int wy =  (int)((FileData.Latitude -35.701969d)/( 0.0003228466666666918d));
		    wy = 346  - wy ;
		    return wy;
 
  }
  /**
   * Reads the whole zipdic resource and the private file "data" into memory. Only data longer than
   * 256 bytes is rendered; its last byte is kept as lastchar and left out of the length passed to
   * CreateBMP. Shorter data opens khata when showkhata is 1. It returns true unless an exception
   * escapes, even when nothing was rendered.
   */
  public boolean loadBMP2(Context cnx, int showkhata)
  {
	boolean tof=false; 
	try {

      if (mBitmap == null) {
        // Allocated once and reused on later loads.
        mBitmap = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
      }

      InputStream is = getResources().openRawResource(R.raw.zipdic);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] b = new byte[1024];
      
      try
      {
        int bytesRead;
        while ((bytesRead = is.read(b)) != -1)
          bos.write(b, 0, bytesRead);
        is.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      zipdic = bos.toByteArray();
      
      ByteArrayOutputStream  bos2  = new ByteArrayOutputStream();

     try { 
    	 FileInputStream is2 = cnx.openFileInput("data");
        int bytesRead;
        while ((bytesRead = is2.read(b)) != -1)
          bos2.write(b, 0, bytesRead);
        is2.close();
     }catch(IOException e){
    	 // A missing or unreadable file becomes one zero byte, which falls into the short-data
    	 // branch.
    	 bos2.write(0);
    	 }

      data = bos2.toByteArray();
      if(data.length > 256){
    	             lastchar = (char)data[data.length-1];
    	  CreateBMP(mBitmap, zipdic, zipdic.length, data, data.length-1);
              }
      else  if(showkhata==1) {
    	  Intent conv = new Intent(cnx, khata.class);
	  	  cnx.startActivity(conv);
    	   }
		tof =  true;
    } catch (Exception e) {
    }
    return tof;
  }
  long lastshow;
  char lastchar;
  /**
   * Clamps left to the range [width - Zoom*1024, 0], and likewise top, zeroing the velocity at an
   * edge. For example, a width of 1080 at Zoom 2 allows left from -968 to 0. The upper bound is
   * applied last, so a bitmap narrower than the view ends at 0.
   */
  public void updateview(float dt){
    if (left < getWidth() - Zoom* 1024.0F){
      left = getWidth() - Zoom* 1024.0F;
      vx = 0.0F;
    }
    if (top < getHeight() - Zoom* 768.0F) {
      top = getHeight() - Zoom* 768.0F;
      vy = 0.0F;
    }

    if (left > 0.001) {
      left = 0.0F;
      vx = 0.0F;
    }
    if (top > 0.001) {
      top = 0.0F;
      vy = 0.0F;
    }
  }

 /**
  * Returns the screen square of half-side radius centred on the marker, or null when the marker's
  * bitmap pixel lies outside the visible region computed by GetBMPRact.
  */
 public Rect GetChRecC(int radius)
  {

	    int x = getpixleft();
	    int y = getpixtop();
  	  if(x > -(int)(left/Zoom) && y > -(int)(top/Zoom)&&
	    		x < (int)((-left+getWidth())/Zoom) && y<(int)((-top+getHeight())/Zoom))
  	  return new Rect( (int)(x * Zoom + left -radius) ,(int)(y * Zoom + top -radius) ,(int)(x * Zoom + left+radius),(int)(y * Zoom + top+radius));
 	  else 
 		  return  null;

  }

  private RectF GetChRectF(int radius)
  {
  	    int x = getpixleft();
	    int y = getpixtop();

   	  if(x > -(int)(left/Zoom) && y > -(int)(top/Zoom)&&
 	   		x < (int)((-left+getWidth())/Zoom) && y<(int)((-top+getHeight())/Zoom))
  	  return new RectF( x * Zoom + left -radius ,y * Zoom + top -radius ,x * Zoom + left+radius,y * Zoom + top+radius);
 	  else 
 		  return  null;

  }


  /**
   * Maps the view's corners back to bitmap pixels with (screen - offset) / Zoom.
   */
  private Rect GetBMPRact()
  {
    return new Rect((int)(-left/Zoom), (int)(-top/Zoom),
    		(int)((-left+getWidth())/Zoom), (int)((-top+getHeight())/Zoom));
  }

  protected void onDraw(Canvas canvas)
  {
    updateview((System.currentTimeMillis() - lastshow) / 1000.0F);
    lastshow = System.currentTimeMillis();
    if (mBitmap != null) {
      canvas.drawBitmap(mBitmap, GetBMPRact(), new Rect(0, 0, getWidth(), getHeight()), new Paint());
    }

      // Draws three rings with radii 7, 10 and 13. Each ring has two opposite 60-degree arcs whose
      // start angle moves with t, and all are drawn only while the marker is visible.
      if(showgps){
    	  Paint paint = new Paint();
    	  paint.setColor(Color.BLUE);
    	  paint.setStrokeWidth(2);
    	  paint.setAntiAlias(true);
    	  paint.setStrokeCap(Paint.Cap.ROUND);
    	  paint.setStyle(Paint.Style.STROKE);
     	  int sp = 22;
     	  int tul = 60;
     	 RectF Rectf7 = GetChRectF(  7);
     	 RectF Rectf10 = GetChRectF(10);
     	 RectF Rectf13 = GetChRectF(13);

    	  if(Rectf10 != null )
        	  if(Rectf7 != null )
            	  if(Rectf13 != null ){
       	  canvas.drawArc(GetChRectF(  7), t*sp+30,tul, false, paint);
   	  canvas.drawArc(GetChRectF(  7), t*sp+180+30,tul, false, paint);
   	  canvas.drawArc(GetChRectF( 10), t*sp+30,tul, false, paint);
   	  canvas.drawArc(GetChRectF( 10), t*sp+180+30,tul, false, paint);
   	  canvas.drawArc(GetChRectF( 13), t*sp+30,tul, false, paint);
   	  canvas.drawArc(GetChRectF( 13), t*sp+180+30,tul, false, paint);
            	  } 
      }
  }
  /**
   * A factor below 0.01 resets Zoom to 1. When the bitmap would be smaller than the view in both
   * dimensions, Zoom is raised to the smaller fit ratio; for a 1080x1920 view at Zoom 1, that is
   * min(1.0547, 2.5).
   */
  public void ReZoom(float focusX, float focusY, float factor)
  {
	 float bZ = Zoom ;
				  if(factor < 0.01){
					  Zoom = 1;
                   }
					  else
	 Zoom *= factor;
				  if(Zoom > 8) Zoom = 8;
					  if (Zoom * 1024.0F < getWidth() && Zoom * 768.0F < getHeight())
			    	      {
			    	        Zoom = Math.min(getWidth() / 1024.0F, getHeight() / 768.0F);
			    	      }
		  
					  float Zn =  Zoom/bZ;
					  
					 // Rescales the offset so the bitmap point under the focus stays fixed. For
					 // example, left -100, focus 200 and Zoom going from 1 to 2 give left -400,
					 // and bitmap x stays at (200+100)/1 = (200+400)/2 = 300.
					 left *= Zn;
					 left -= (Zn -1) * focusX;

					 top *= Zn;
					 top -=	 (Zn -1) * focusY;

  }
}
