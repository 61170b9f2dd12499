/*
 * GL surface view that draws through a gameRenderer with a depth-buffered EGL config and tells the
 * renderer about pause and resume before passing these on to GLSurfaceView. ShowLoading forwards
 * to the renderer.
 */
package it.ralletix.BLA;

import android.content.Context;
import android.opengl.GLSurfaceView;

class gameGLSurfaceView extends GLSurfaceView {	
	
	gameRenderer	mRenderer;	
	
	public gameGLSurfaceView(Context context) {
		super(context);

		setEGLConfigChooser(true);

		// Set the Renderer for drawing on the GLSurfaceView
		mRenderer = new gameRenderer();        
		setRenderer(mRenderer);
	}

	
	
	public void onPause () {
		// The renderer is flagged before super.onPause stops the GL thread.
		mRenderer.setPause(true);
		super.onPause();
	}
	
	public void onResume () {
		mRenderer.setPause(false);
		super.onResume();
	}	
	
	
	
	public void ShowLoading(){
		mRenderer.ShowLoading();	
	}	
}
