/*
 * Draws frames for a GLSurfaceView by handing the work to native code. While a resize or a loading
 * request is pending, it shows a textured loading quad instead. Surface creation initialises the
 * native side and uploads the loading texture. A surface change records a landscape size and
 * starts a three-frame delay. Each draw frame then either shows the loading screen and counts both
 * delays down, applying the native resize when the resize delay reaches zero, or runs a native
 * frame and render unless paused. The pause flag is shared with setPause, which forwards changes
 * to native pause and resume.
 */
package it.ralletix.BLA;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class gameRenderer implements GLSurfaceView.Renderer
{
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
		nativeInit();
		nativeRenderResume();
		// Resume is sent first, then the pause state follows whether the activity is in the
		// background; setPause only reaches native code when the flag actually changes.
		setPause(game.getInstance().IsActivityInBackground());
		// Both counters start at zero, so frames go straight to native rendering until
		// onSurfaceChanged or ShowLoading sets a count.
		m_iResizeDelay = 0;
		m_iShowLoading = 0;
		initLoadingResources(gl);
	}

	public void onSurfaceChanged(GL10 gl, int r_iW, int r_iH){
		// always use landscape orientation
		if(r_iW < r_iH){
			int temp = r_iH;
			r_iH = r_iW;
			r_iW = temp;
		}
		
		// A size not larger than half the known screen in both dimensions is replaced by the
		// screen size held by glCaps.
		if(glCaps.isValidSize(r_iW,r_iH)){
			m_iResizeW = r_iW;
			m_iResizeH = r_iH;
		}
		else{
			m_iResizeW = glCaps.getWidth();
			m_iResizeH = glCaps.getHeight();
		}
		
		// the native resize is applied after a few loading frames
		m_iResizeDelay = 3;
	}

	public void onDrawFrame(GL10 gl) {
		// Both counters are decremented on every loading frame, so the one not in use goes
		// negative, and the > 0 checks treat that as idle. With a resize delay of 3, the loading
		// screen is drawn for three frames and nativeResize runs on the third, when the count hits
		// exactly 0.
		if (m_iResizeDelay > 0 || m_iShowLoading > 0) {
			showLoading(gl);
			--m_iResizeDelay;
			--m_iShowLoading;
			if (m_iResizeDelay == 0) {
				nativeResize(m_iResizeW, m_iResizeH);
			}
		} else {
			if (!m_bPause) {
				nativeFrame();
				// Checked again so that a pause set while nativeFrame runs skips the render for
				// this frame.
				if (!m_bPause) {
					nativeRender();
				}
			}
		}
	}

	
	private static native void nativeInit();
	private static native void nativeResize(int w, int h);
	private static native void nativeFrame();
	private static native void nativeRender();
	private static native void nativeRenderPause();
	private static native void nativeRenderResume();
	
	/**
	 * Native pause and resume are sent only when the value changes, so repeated calls with the
	 * same value do nothing.
	 */
	public void setPause(boolean i_bValue){
		if (i_bValue != m_bPause) {
			m_bPause = i_bValue;
			if (i_bValue) {
				nativeRenderPause();
			} else {
				nativeRenderResume();
			}
		}
	}
	public void ShowLoading(){
		// Requests two loading frames; if a resize delay is also running, the larger of the two
		// counts decides how long the loading screen shows.
		m_iShowLoading = 2;
	}
	private int m_iResizeW;
	private int m_iResizeH;
	private int m_iResizeDelay;
	private int m_iShowLoading;
	private int[] m_aiTxtLoadingId = null;
	private FloatBuffer m_avTexCoord = null;
	private FloatBuffer m_avPoint = null;
	private ShortBuffer m_aiIndices = null;
	private boolean m_bPause = false;
	
	/**
	 * The id array is created lazily, so a null array means no texture id has been generated yet.
	 */
	private boolean isTextureLoaded(){
		return(m_aiTxtLoadingId != null && m_aiTxtLoadingId[0] != -1);
	}
	
	/**
	 * Texture parameters and image are uploaded again on each call, while the id array and the
	 * three buffers are built only once and then reused.
	 */
	private void initLoadingResources(GL10 gl){
		if(!isTextureLoaded()){
			if(m_aiTxtLoadingId == null){
				m_aiTxtLoadingId = new int[1];
			}
			//generate ids
			gl.glGenTextures( 1 , m_aiTxtLoadingId, 0);
		 }
		
		//bind textures
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_aiTxtLoadingId[0]);
		
		//set texture parameters
		gl.glTexParameterf( GL10.GL_TEXTURE_2D,
	            GL10.GL_TEXTURE_MIN_FILTER,
	            GL10.GL_LINEAR);
		gl.glTexParameterf( GL10.GL_TEXTURE_2D,
		            GL10.GL_TEXTURE_MAG_FILTER,
		            GL10.GL_LINEAR);
		gl.glTexParameterf( GL10.GL_TEXTURE_2D,
		            GL10.GL_TEXTURE_WRAP_S,
		            GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf( GL10.GL_TEXTURE_2D,
		            GL10.GL_TEXTURE_WRAP_T,
		            GL10.GL_CLAMP_TO_EDGE);
		// The bitmap is recycled right after the upload because GL keeps its own copy of the
		// pixels.
		Bitmap oBmp = BitmapFactory.decodeResource(game.s_poGame.getApplicationContext().getResources(), R.drawable.loading);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, oBmp, 0);
		oBmp.recycle();
		
		//texture coords
		if(m_avTexCoord == null){
			float aTexCoord [] = new float[]{
		            0.0f, 0.0f,
		            1.0f, 0.0f,
		            0.0f, 1.0f,
		            1.0f, 1.0f,
		    };
			// Direct buffers in native byte order are needed because GL reads the data outside the
			// Java heap; each float takes 4 bytes.
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(aTexCoord.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        m_avTexCoord = byteBuf.asFloatBuffer();
	        m_avTexCoord .put(aTexCoord);
	        m_avTexCoord.position(0);
		}
		
		//default vertices
		if(m_avPoint == null){
			// A 128 by 128 unit square centred on the origin, listed in the same corner order as
			// the texture coordinates, so (-64,64) gets (0,0).
			float aPoint [] = new float[]{
		            -64.0f, 64.0f,
		             64.0f, 64.0f,
		            -64.0f, -64.0f,
		             64.0f, -64.0f,
		    };
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(aPoint.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        m_avPoint = byteBuf.asFloatBuffer();
	        m_avPoint.put(aPoint);
	        m_avPoint.position(0);
		}
		
		//indices
		if(m_aiIndices == null){
			// Two triangles that together cover the square from its four corners.
			short [] aiIndices = new short[]{
		            0 , 2, 1,
		            1 , 3, 2,
					};
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(aiIndices.length * 2);
			byteBuf.order(ByteOrder.nativeOrder());
			m_aiIndices = byteBuf.asShortBuffer();
			m_aiIndices.put(aiIndices);
			m_aiIndices.position(0);
		}
	}
	
	private void showLoading(GL10 gl){
		// Clears to black and turns off state that native rendering may have left on, so the quad
		// draws flat and unclipped.
		gl.glClearColorx( 0 , 0 , 0 , 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		//disable
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_BLEND); //TODO: restore also blend mode;
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_FOG);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_SCISSOR_TEST); //TODO: restore scissors and viewport;
		gl.glDisable(GL10.GL_STENCIL_TEST);
		//disable client state
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY );
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY );
		//enable client state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		//reset current color
		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
		
		//projection
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float fScale = 1.0f;
		float fWidth = m_iResizeW/2.0f;
		float fHeight = m_iResizeH/2.0f;
		// The projection spans the surface in pixels and is halved on surfaces at least 400 high,
		// which doubles the quad: for 800x480 the view is ±200 by ±120, so the 128-unit quad
		// covers 256x256 pixels.
		if(m_iResizeH >= 400){
			fWidth/=2.0f;
			fHeight/=2.0f;
		}
		gl.glOrthof( -fWidth * fScale
		           , fWidth * fScale
		           , -fHeight * fScale
		           , fHeight * fScale, -2.0f, 2.0f );
		//model view
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Without a texture the quad is drawn from the vertex array alone, as a plain white
		// square.
		if(isTextureLoaded()){
			//enable textures and client state
			gl.glEnable(GL10.GL_TEXTURE_2D );
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY );
			//texture coords
			gl.glTexCoordPointer( 2 , GL10.GL_FLOAT , 0 , m_avTexCoord);
			//bind textures
			gl.glBindTexture(GL10.GL_TEXTURE_2D,  m_aiTxtLoadingId[0]);
		}
		
		//vertices
    	gl.glVertexPointer(2,GL10.GL_FLOAT, 0, m_avPoint);
    	gl.glDrawElements(GL10.GL_TRIANGLES, m_aiIndices.capacity(), GL10.GL_UNSIGNED_SHORT, m_aiIndices);
		
    	if(isTextureLoaded()){
    		//disable client state
    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY );
    		gl.glDisable(GL10.GL_TEXTURE_2D);
    	}
    	
    	// Blending is left enabled when control returns to native rendering.
    	gl.glEnable(GL10.GL_BLEND);
	}
}
