/*
 * Keeps the ordered list of archives that unzip extracts, together with a running total of their
 * sizes. Each addAssetInfo call appends an AssetsInfo and adds that archive's length to the total
 * at once: bundled archives are measured through the AssetManager, downloaded ones through the
 * file on disk. unzip reads entries by index and uses the total to turn compressed bytes into a
 * percentage.
 */
package it.ralletix.BLA;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

//-------------------------------------------------------------------------------------
class AssetsInstallPackage
//-------------------------------------------------------------------------------------
{
	/**
	 * Order matters: unzip extracts in this order, and entry 0 decides where downloaded.txt is
	 * written.
	 */
	private ArrayList<AssetsInfo> m_poAssetsInfoArray = null;
	/**
	 * Only grows. Archives whose size cannot be read add nothing.
	 */
	private long m_lTotalBytes;
	//-------------------------------------------------------------------------------------
	public AssetsInstallPackage()
	//-------------------------------------------------------------------------------------
	{
		m_poAssetsInfoArray = new ArrayList<AssetsInfo>();

	}
	//-------------------------------------------------------------------------------------
	public void addAssetInfo(String i_szInstallationPath, String i_szZipFileName, game.EDT_AssetsType i_eAssetType) 
	//-------------------------------------------------------------------------------------
	{
		m_poAssetsInfoArray.add(new AssetsInfo(i_szInstallationPath, i_szZipFileName, i_eAssetType));
		//calculate total archive bytes
		try
		{
			if(i_eAssetType == game.EDT_AssetsType.DT_INTERNAL_ASSETS )
			{
				AssetManager poAssetManager = game.getAssetManager();
				AssetFileDescriptor poFileDescriptor = poAssetManager.openFd(i_szZipFileName);
				// An asset descriptor's length is the size of that asset alone, not of the whole
				// package.
				m_lTotalBytes +=  poFileDescriptor.getLength();
				poFileDescriptor.close();
			}
			else
			{
				// File.length() returns 0 for a missing file, so an absent download adds nothing
				// to the total.
				File poFile = new File(i_szZipFileName);
				m_lTotalBytes +=  poFile.length();
			}
		}
		catch(Exception poException)
		{
			// The entry stays in the list even when its size is unknown. Only its bytes are left
			// out of the total.
			Log.e("AddAssetsInfo", poException.getMessage() + " " + poException.getCause());
		}
	}

	//-------------------------------------------------------------------------------------
	public AssetsInfo getAssetInfo(int i_iIndex ) 
	//-------------------------------------------------------------------------------------
	{
		// An index outside the list throws IndexOutOfBoundsException.
		return m_poAssetsInfoArray.get(i_iIndex);
	}
	//-------------------------------------------------------------------------------------
	public long getTotalBytes() 
	//-------------------------------------------------------------------------------------
	{
		return m_lTotalBytes;
	}
	//-------------------------------------------------------------------------------------
	public int getSize() 
	//-------------------------------------------------------------------------------------
	{
		return m_poAssetsInfoArray.size();
	}


}
