/*
 * Base for asset readers: openFile asks the game to open a named asset for this object, and
 * subclasses override setSource to consume its bytes.
 */
package it.ralletix.BLA;

import java.io.FileDescriptor;

public abstract class AssetsUser
{
	protected AssetsUser(final game i_poGameActivity) { }
		
	protected boolean	openFile(final String i_szFileName)
	{
		return game.getInstance().internalOpenAssetFile(this, i_szFileName);
	}
	
	protected boolean	setSource(final FileDescriptor i_pFileDescriptor, final long i_iStart, final long i_iLength)
	{
		return true;
	}
}
