/*
 * Collects OpenGL ES capabilities by showing a short-lived GL surface. onCreate records the
 * display size from DisplayMetrics and installs a GLSurfaceView whose renderer stores the
 * extension string and finishes the activity once the surface exists. Results live in static
 * fields, so other code reads them through the static getters after this activity has run.
 * onSurfaceChanged may overwrite the size with the real surface size when it passes isValidSize.
 * Analytics sessions are opened in onStart and closed in onStop.
 */
package it.ralletix.BLA;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class glCaps extends Activity {
	class CapsRenderer implements GLSurfaceView.Renderer{
		public void onSurfaceCreated(GL10 gl, EGLConfig config){
			// The extension string can only be read with a current GL context, which this renderer
			// callback has; the activity is finished right away since nothing is drawn.
			s_szCaps = gl.glGetString(GL10.GL_EXTENSIONS);
            s_oInstance.finish();
		}
		public void onSurfaceChanged(GL10 gl, int w, int h){
			if(isValidSize(w,h)){
				s_iScreenHeight = h;
				s_iScreenWidth = w;
			}
		}
		public void onDrawFrame(GL10 gl){
			
		}
	}
	
	class CapsGLSurfaceView extends GLSurfaceView{
		CapsRenderer mRenderer;
		public CapsGLSurfaceView(Context context){
            super(context);
            // false asks for a config without a depth buffer, which is enough for reading strings.
            setEGLConfigChooser(false);
            mRenderer = new CapsRenderer();
            setRenderer(mRenderer);
		}
	}
	
	public static String getCaps(){
		return s_szCaps;
	}
	
	public static boolean IsInit(){
		// s_szCaps starts as an empty string, so this stays false until the extension string has
		// been read.
		return(s_szCaps != null && s_szCaps.length() != 0);
	}
	
	public static boolean IsETCSupported(){
		// matches() must match the whole string, hence the leading and trailing .*; (?i) makes the
		// search case-insensitive.
		return(s_szCaps!= null && s_szCaps.matches("(?i).*_compressed_ETC1_RGB8_.*"));
	}
	
	public static boolean IsPVRTCSupported(){
		return(s_szCaps!= null && s_szCaps.matches("(?i).*_texture_compression_pvrtc.*"));
	}
	
	public static boolean IsIndex8Supported(){
		return(s_szCaps != null && s_szCaps.matches("(?i).*_compressed_paletted_texture.*"));
	}
	
	public static glCaps GetInstance(){
		return s_oInstance;
	}
	
	public static int getWidth(){
		return s_iScreenWidth;
	}
	
	public static int getHeight(){
		return s_iScreenHeight;
	}
	
	public static boolean isAlreadyCalled(){
		return s_bCalled;
	}
	
	public static void setAlreadyCalled(){
		s_bCalled = true;
	}
	
	// a size is valid when larger than half the known screen size
	public static boolean isValidSize(float w, float h){
		// Until a screen size is known (width still -1) every size passes. With an 800x480 screen,
		// 400x300 fails because 400 is not greater than 400.
		return (s_iScreenWidth > 0 ? (w > (s_iScreenWidth * 0.5f) && h > (s_iScreenHeight * 0.5f)) : true);
	}
	
	public static boolean restoreFromBundle(Bundle savedGameBundle){
		// The bundle is not read; the result only says whether capabilities were already collected
		// in this process.
		return IsInit();
	}
	
	public static void saveToBundle(Bundle savedGameBundle){
		
	}
	
	private static String s_szCaps = "";
	private static glCaps s_oInstance = null;
    private static boolean s_bCalled = false;
    private static int s_iScreenWidth = -1;
    private static int s_iScreenHeight = -1;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        s_oInstance = this;
       
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        s_iScreenHeight= displaymetrics.heightPixels;
        s_iScreenWidth= displaymetrics.widthPixels;
        
        CapsGLSurfaceView oGLView = new CapsGLSurfaceView(this);
        
        setContentView(oGLView);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, game.FLURRY);
	}
	
	@Override
    protected void onStop(){
		FlurryAgent.onEndSession(this);
    	super.onStop();
    }
	
	protected void onDestroy(){
		super.onDestroy();
		// The instance and the called flag are reset so a later launch starts fresh, while the
		// captured caps and screen size are kept.
		s_oInstance = null;
		s_bCalled = false;
	}
}
