// Small working replacement for Google's APK expansion downloader library (not served by any registry):
// finds the expansion files in the shared storage's obb folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class APKExpansionSupport
{
	// The paths of the package's main and patch expansion files that exist, main first.
	public static String[] getAPKExpansionFiles(Context i_oContext, int i_iMainVersion, int i_iPatchVersion)
	{
		String szPackage = i_oContext.getPackageName();
		File oDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + szPackage);
		ArrayList<String> aszFiles = new ArrayList<>();
		for (String szName : new String[] {"main." + i_iMainVersion, "patch." + i_iPatchVersion})
		{
			File oFile = new File(oDir, szName + "." + szPackage + ".obb");
			if (oFile.isFile())
				aszFiles.add(oFile.getPath());
		}
		return aszFiles.toArray(new String[0]);
	}
}
