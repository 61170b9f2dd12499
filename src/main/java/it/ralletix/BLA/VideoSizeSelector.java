/*
 * Chooses which movie package to use for a screen size by measuring the screen's distance from
 * four reference resolutions, from low to extra high. Each index links one resolution to one zip
 * file name.
 */
package it.ralletix.BLA;

import android.graphics.PointF;

class VideoSizeSelector {	
	public final int 		LOW_RES 		= 0;
	public final int 		MEDIUM_RES 		= 1;
	public final int 		HIGH_RES 		= 2;
	public final int		XHIGH_RES  		= 3;
	public final int		TOTAL_RESOLUTION = 4;
	
	/**
	 * Distances to every resolution above the lowest are scaled by this factor, which favours
	 * larger packages.
	 */
	private final float 	HIGH_RANGE_DISTANCE_ATTENUATION = 0.6f;
	
	private PointF[] 		m_poResolution;
	private String[]		m_szFileName; 	
	
    public VideoSizeSelector()
    {
    	 m_poResolution 		= new PointF[TOTAL_RESOLUTION];
    	 m_poResolution[LOW_RES] 	= new PointF(320,240);
    	 m_poResolution[MEDIUM_RES] 	= new PointF(480,320);  //HVGA res
    	 m_poResolution[HIGH_RES] 	= new PointF(800,480); //HighRes
    	 m_poResolution[XHIGH_RES] 	= new PointF(1280,800);	//X High Res
    	     	 
    	 m_szFileName 			= new String[TOTAL_RESOLUTION];
    	 m_szFileName[LOW_RES]		= "Movies_LowRes.zip";
    	 m_szFileName[MEDIUM_RES]		= "Movies_MediumRes.zip";
    	 m_szFileName[HIGH_RES]		= "Movies_HighRes.zip";
    	 m_szFileName[XHIGH_RES]		= "Movies_XHighRes.zip";    	     	    	 
    }    
         
    /**
     * Euclidean distance between a reference resolution and the screen; for example, 800x480
     * against 854x480 gives 54.
     */
    private float getDistanceFromDimension(float i_fScreenWidth , float i_fScreenHeight ,  int i_iDimensionConstant){
    	PointF poDifference = new PointF(m_poResolution[i_iDimensionConstant].x, m_poResolution[i_iDimensionConstant].y);    	
    	poDifference.offset(-i_fScreenWidth, -i_fScreenHeight);
    	return poDifference.length();
    }
    
    public String getVideoPacket(float i_fScreenWidth , float i_fScreenHeight) {
    	// Walks upward while the scaled distance keeps falling and returns the previous entry at
    	// the first rise; for example, 854x480 gives 585.5 for low, 244.1 for medium, 32.4 for
    	// high and 319.7 for extra high, so the high package is returned.
    	float fLowestDistance     	= getDistanceFromDimension(i_fScreenWidth,i_fScreenHeight,LOW_RES);    	
    	float fCurrentDistance	=0;
    	
    	for(int iIndex = 1 ; iIndex < TOTAL_RESOLUTION ; ++iIndex){
    		fCurrentDistance			= HIGH_RANGE_DISTANCE_ATTENUATION * getDistanceFromDimension(i_fScreenWidth,i_fScreenHeight,iIndex);
    	
    		if(fCurrentDistance < fLowestDistance){
    			fLowestDistance  		= fCurrentDistance;    		
    		}
    		else{
    			return m_szFileName[iIndex -1];
    		}
    	} 
    	
    	// Reached only if the distance fell at every step, so the largest package is chosen.
    	return  m_szFileName[TOTAL_RESOLUTION - 1];
    }

}
