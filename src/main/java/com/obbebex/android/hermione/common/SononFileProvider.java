/*
 * Content provider that serves files from the app's internal files directory as read-only
 * descriptors, whatever mode is requested. openFile rebuilds a path from the URI segments after
 * the first, resolves it to a canonical file and rejects anything outside the files directory,
 * logging the URI and file details along the way. Any exception ends in a null return instead of
 * an open descriptor.
 */
package com.obbebex.android.hermione.common;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;

import com.obbebex.android.hermione.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class SononFileProvider extends FileProvider 
{

	String CLASS_NAME = "SononFileProvider";

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException 
	{
		ParcelFileDescriptor parcel=null; 
		try
		{
			
			String method_name = CLASS_NAME + " - openFile";
			
			Log.v( method_name,"Called with uri: '" + uri+"'."+uri.getLastPathSegment()+"   mode:"+mode);
			
			List<String> segments = uri.getPathSegments();
			for( int i = 0; i < segments.size(); i++ )
			{
				Log.e( method_name," segment " + i+" :"+segments.get(i));
			}
			
			// Built from the last segment only, and used just for logging.
			String fileLocation1 = this.getContext().getFilesDir() + File.separator + uri.getLastPathSegment();
			Log.v(method_name, "fileLocation1:" + fileLocation1);
	         
			
			// Drops segment 0; for example, a URI path /docs/sub/a.txt gives <filesDir>/sub/a.txt.
			String fileLocation2 = this.getContext().getFilesDir() + "";
			for( int i = 1; i < segments.size(); i++ )
			{
				fileLocation2 += File.separator + segments.get(i);
			}
			Log.v(method_name, "fileLocation2:" + fileLocation2);
			 
	        // Create & return a ParcelFileDescriptor pointing to the file
	        // Note: I don't care what mode they ask for - they're only getting read only

			File baseDir = this.getContext().getFilesDir().getCanonicalFile();
			File f = new File( fileLocation2 ).getCanonicalFile();
			// Canonical paths collapse ".." and symlinks first. Requiring the directory plus a
			// separator as the prefix stops a sibling such as files2 from matching files, and it
			// also rejects the files directory itself.
			if (!f.getPath().startsWith(baseDir.getPath() + File.separator))
			{
				throw new FileNotFoundException("File not found: " + uri);
			}
			Log.v( method_name,"f.canRead():" + f.canRead());
			Log.v( method_name,"f.isFile():" + f.isFile()); 
			Log.v( method_name,"f.length():" + f.length());
			Log.v( method_name,"f.canExecute():" + f.canExecute());
			f.setExecutable(true);
			Log.v( method_name,"f.canExecute():" + f.canExecute());
			
			Log.v( method_name,"f.exists():" + f.exists());
			
			parcel = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
	     
		}
		catch (Exception e)
		{
			// This also catches the FileNotFoundException thrown above, so the caller receives
			// null rather than an exception.
			e.printStackTrace();
		}
		
		return parcel;

	}
}
