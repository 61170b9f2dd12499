/*
 * Describes one zip archive to extract: the folder to extract into, and where to read the archive
 * from. Bundled archives are opened through the app's AssetManager by asset name, and downloaded
 * ones are opened as a file by full path. open() wraps the source in a ZipInputStream, or returns
 * null after logging any failure. close() closes that stream and, for bundled archives, also
 * deletes the file of the same name in the installation folder.
 */
package it.ralletix.BLA;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

//-------------------------------------------------------------------------------------
class AssetsInfo
//-------------------------------------------------------------------------------------
{
	private String m_szInstallationPath = null;
	/**
	 * An asset name for DT_INTERNAL_ASSETS, or a full file path for the downloaded type.
	 */
	private String m_szZipFileName = null;
	private int 	m_iLength = 0;
	private game.EDT_AssetsType 	m_eAssetsType;
	
	//-------------------------------------------------------------------------------------
	public AssetsInfo(String i_szInstallationPath, String i_szZipFileName, game.EDT_AssetsType i_eAssetsType)
	//-------------------------------------------------------------------------------------
	{
		m_szInstallationPath = i_szInstallationPath;
		m_szZipFileName = i_szZipFileName;
		m_eAssetsType = i_eAssetsType;
	}
	//-------------------------------------------------------------------------------------
	public String getInstallationPath() 
	//-------------------------------------------------------------------------------------
	{
		return m_szInstallationPath;
	}
	//-------------------------------------------------------------------------------------
	public String getZipFileName() 
	//-------------------------------------------------------------------------------------
	{
		return m_szZipFileName;
	}
	//-------------------------------------------------------------------------------------
	public int getLength() 
	//-------------------------------------------------------------------------------------
	{
		return m_iLength;
	}
	//-------------------------------------------------------------------------------------
	public void setLength(int i_iLength) 
	//-------------------------------------------------------------------------------------
	{
		m_iLength = i_iLength;
	}

	//-------------------------------------------------------------------------------------
	public game.EDT_AssetsType getAssetsType() 
	//-------------------------------------------------------------------------------------
	{
		return m_eAssetsType;
	}
	//-------------------------------------------------------------------------------------
	public ZipInputStream open() 
	//-------------------------------------------------------------------------------------
	{
		try 
		{
			FileInputStream poFileInputStream;
			
			//open from assets or downloaded file
			if(m_eAssetsType == game.EDT_AssetsType.DT_INTERNAL_ASSETS )
			{
				AssetManager poAssetManager = game.getAssetManager();
				// openFd throws for an asset stored compressed in the package. That failure is
				// logged below and null is returned.
				AssetFileDescriptor poFileDescriptor = poAssetManager.openFd(m_szZipFileName);
				// The stream starts at the asset's own offset inside the package file.
				poFileInputStream = poFileDescriptor.createInputStream();
			}
			else
			{
				poFileInputStream = new FileInputStream(m_szZipFileName);
			}

			if (null != (poFileInputStream)) 
			{
				return new ZipInputStream(poFileInputStream);
			}
		} 
		catch (Exception e) 
		{
			// The caller sees null, and unzip then returns false.
			Log.e("open", "Exception = " + e.getMessage() + e.getCause());
		}
		return null;
	}

	//-------------------------------------------------------------------------------------
	public void close(ZipInputStream i_poZipInputStream ) 
	//-------------------------------------------------------------------------------------
	{
		try 
		{
			i_poZipInputStream.close();
		} 
		catch (Exception e) 
		{
			// Errors on close are only logged, so the cleanup below still runs.
			Log.e("open", "Exception = " + e.getMessage() + e.getCause());
		}
		
		//for internal assets, delete the file of the same name in the installation folder
		if(m_eAssetsType == game.EDT_AssetsType.DT_INTERNAL_ASSETS )
		{
			// Uses the bare asset name under the installation path, so only a same-named file at
			// the top of that folder is removed.
			AssetsDownloader.deleteFile(m_szInstallationPath+ "/" + m_szZipFileName);
		}

	}
}
