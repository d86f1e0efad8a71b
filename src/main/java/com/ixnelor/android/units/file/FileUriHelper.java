/*
 * Builds a URI for sharing a file: on Android M and later a FileProvider content URI under the
 * authority "<package>.fileprovider", and before M a plain file URI.
 */
package com.ixnelor.android.units.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriHelper
{
	public static Uri getShareUri(Context context, File file)
	{
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			fileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
		}
		else
		{
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}
	
}
