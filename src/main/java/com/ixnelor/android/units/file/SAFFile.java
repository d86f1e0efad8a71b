/*
 * A File subclass that sends file operations to a Storage Access Framework document tree when a
 * tree root (sRootFile) is set and the path is not under the app's cache directories; otherwise it
 * acts as an ordinary File. A path is mapped to a document by removing a base path from it and
 * walking its segments down from sRootFile. A static path-to-document cache speeds this up and
 * drops entries whose documents no longer exist. Static setup must come first: initExtenalDirs
 * supplies the base paths, and either checkDirPermission (API 29 and later) sets sRootFile and
 * sContentResolver or setNotQRootFile picks a plain storage root.
 */
package com.ixnelor.android.units.file;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.biaoqian.LabelCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SAFFile extends File
{
	/**
	 * Tree root for every document lookup. While it is null, isExtenalFile is false and every
	 * instance behaves as a plain File.
	 */
	public static DocumentFile sRootFile;
	/**
	 * Set by checkDirPermission. SAFFileInputStream opens documents through it.
	 */
	public static ContentResolver sContentResolver;
	/**
	 * Document behind this path. It stays null until found in the constructor or created by
	 * createNewFile or mkdir, and delete clears it.
	 */
	private DocumentFile mDocumentFile;
	
	
	
	/**
	 * Wraps a child returned by listFiles, with the path it has under its parent.
	 */
	private SAFFile(String path, DocumentFile fs)
	{
		super(path);
		mDocumentFile = fs;
	}
	
	/**
	 * A name containing a colon is parsed as a tree URI and wrapped directly. Any other name is
	 * looked up under sRootFile, unless it lies in a cache directory.
	 */
	public SAFFile(String fileName)
	{
		super(fileName);

		if (fileName.contains(":"))
		{
			mDocumentFile = DocumentFile.fromTreeUri(CustomApplication.instance, Uri.parse(fileName));
		}
		else 
		{
			// && binds tighter than ||, so the external-cache test runs only when
			// getExternalCacheDir is non-null.
			if (fileName.startsWith(CustomApplication.instance.getCacheDir().getAbsolutePath()) 
				|| CustomApplication.instance.getExternalCacheDir() != null && fileName.startsWith(CustomApplication.instance.getExternalCacheDir().getAbsolutePath()))
			{
				mIsNotCacheFile = false;
			}
			if (sRootFile != null && mIsNotCacheFile)
			{
				mDocumentFile = findDocumentFile(fileName);
			}
		}		
	}


	/**
	 * Keys are root-relative paths with a leading slash, such as "/A/b.txt". The map is static and
	 * shared by all instances.
	 */
	private static Map<String, DocumentFile> documentFileCache = new HashMap<String, DocumentFile>();
	public static final int SAF_REQUEST_ID = 12346;
	/**
	 * Field initialisers run before the constructor body, so this is already true when the
	 * constructor tests it, although it is declared after the constructors.
	 */
	private boolean mIsNotCacheFile = true;
	/**
	 * Prefix removed from absolute paths before walking the tree. initExtenalDirs must set it
	 * before any path is resolved.
	 */
	private static String externalBasePath;
	/**
	 * Used in place of externalBasePath when the root document's name ends with rootNameSuffix.
	 */
	private static String alternateBasePath;
	private static String rootNameSuffix;



	/**
	 * Resolves a path to a document, creating every missing directory on the way and then the last
	 * segment. Example with base "/base/": "/base/A/d/x.txt" becomes "A/d/x.txt", giving segments
	 * [A, d, x.txt]. It caches "/A", walks to "/A/d", then finds or creates x.txt and caches it as
	 * "/A/d/x.txt". A trailing slash creates a directory instead of a file. It returns whatever
	 * findFile, createDirectory or createFile gave for the last segment, which may be null.
	 */
	private DocumentFile createDocumentFile(String fileName)
	{
		String root = externalBasePath;
		if (sRootFile.getName().endsWith(rootNameSuffix))
		{
			root = alternateBasePath;
		}
		fileName = fileName.replace(root, "");
		// Backslashes are turned into slashes so split("/") also separates Windows-style paths.
		fileName = fileName.replaceAll("\\\\", "/");
		String[] fileNames = fileName.split("/");
		DocumentFile df = sRootFile;
		// A single segment is the target itself and is handled below, not as a parent directory.
		String fullName = fileNames.length > 1 ? "/" + fileNames[0] : "";
		if (fileNames.length > 1)
		{
			DocumentFile df2 = getCachedDocumentFile(fullName);
			if (df2 == null)
			{
				df2 = df.findFile(fileNames[0]);
				if (df2 == null)
				{
					df2 = df.createDirectory(fileNames[0]);
				}
				documentFileCache.put(fullName, df2);
			}
			df = df2;
			// Only the middle segments are walked here; the last one is handled after the loop.
			// Empty segments, which doubled slashes produce, are skipped.
			for (int i = 1; i < fileNames.length - 1; i++)
			{
				if (fileNames[i].trim().isEmpty())
				{
					continue;
				}
				fullName = fullName + "/" + fileNames[i];
				df2 = getCachedDocumentFile(fullName);
				if (df2 == null)
				{
					df2 = df.findFile(fileNames[i]);
					if (df2 == null)
					{
						df2 = df.createDirectory(fileNames[i]);
					}
					documentFileCache.put(fullName, df2);
				}
				df = df2;
			}
		}
		DocumentFile df2 = null;
		// mkdir passes a path ending in "/". split drops the trailing empty string, so the last
		// array element is still the directory's name.
		if (!fileName.endsWith("/"))
		{
			df2 = df.findFile(fileNames[fileNames.length - 1]);
			if (df2 == null)
			{
				df2 = df.createFile("*/*", fileNames[fileNames.length - 1]);
			}
			// With a single segment fullName is "", so the key becomes "/name", the same form
			// findDocumentFile uses.
			documentFileCache.put(fullName + "/" + fileNames[fileNames.length - 1], df2);
		}
		else
		{
			df2 = df.findFile(fileNames[fileNames.length - 1]);
			if (df2 == null)
			{
				df2 = df.createDirectory(fileNames[fileNames.length - 1]);
			}
			documentFileCache.put(fullName + "/" + fileNames[fileNames.length - 1], df2);
		}
		return df2;
	}

	/**
	 * Resolves a path to an existing document without creating anything, and returns null when a
	 * segment is missing. It strips the base path the same way as createDocumentFile, then walks
	 * the segments using the cache where it can.
	 */
	private DocumentFile findDocumentFile(String fileName)
	{
		String root = externalBasePath;
		if (sRootFile.getName().endsWith(rootNameSuffix))
		{
			root = alternateBasePath;
		}
		fileName = fileName.replace(root, "");
		fileName = fileName.replaceAll("\\\\", "/");

		String[] fileNames = fileName.split("/");
		DocumentFile df = sRootFile;
		if (fileNames.length != 0)
		{
			String fullPath = "/" + fileNames[0];
			DocumentFile df2 = getCachedDocumentFile(fullPath);
			if (df2 == null)
			{
				df2 = df.findFile(fileNames[0]);
				if (df2 != null)
				{
					documentFileCache.put(fullPath, df2);
				}
			}
			// If the first segment does not exist, df becomes null and the method returns null
			// without walking further.
			df = df2;
			if (df != null)
			{
				for (int i = 1; i < fileNames.length; i++)
				{
					if (fileNames[i].trim().isEmpty())
					{
						continue;
					}
					String childPath = fullPath + "/" + fileNames[i];
					df2 = getCachedDocumentFile(childPath);
					if (df2 == null)
					{
						// On a cache miss the whole directory is listed once and every child is
						// cached, so later lookups of its siblings skip the listing.
						DocumentFile[] files = df.listFiles();
						if (files != null)
						{
							Map<String, DocumentFile> map = new HashMap<String, DocumentFile>();
							for (DocumentFile f : files)
							{
								map.put(f.getName(), f);
								documentFileCache.put(fullPath + "/" + f.getName(), f);
							}
							df = map.get(fileNames[i]);
							if (df == null)
							{
								return null;
							}
						}
					}
					else
					{
						df = df2;
					}
					fullPath = childPath;
				}
			}
		}
		return df;
	}

	/**
	 * Returns the cached document only if it still exists. A stale entry is removed, so the caller
	 * looks it up again.
	 */
	private DocumentFile getCachedDocumentFile(String fullPath)
	{
		DocumentFile df2 = documentFileCache.get(fullPath);
		if (df2 != null)
		{
			if (!df2.exists())
			{
				documentFileCache.remove(fullPath);
				df2 = null;
			}
		}
		return df2;
	}

	
	
	
	/**
	 * On API 29 and later, restores the tree URI saved under "uriTree" in the "DirPermission"
	 * preferences and returns its root, or null. It returns null when nothing was saved, when the
	 * persisted grant cannot be taken (SecurityException), when the write probe fails or throws
	 * anything, or when setRootFile throws. It also stores the content resolver used later by the
	 * stream classes.
	 */
	public static DocumentFile checkDirPermission(Context context)
	{
		if (!isQ())
		{
			return null;
		}
		sContentResolver = context.getContentResolver();
		SharedPreferences sp = context.getSharedPreferences("DirPermission", 0);
		String uriFileName = sp.getString("uriTree", "");
		if (TextUtils.isEmpty(uriFileName))
		{
			return null;
		}

		Uri uri = Uri.parse(uriFileName);
		DocumentFile df = null;

		try
		{
			sContentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			df = DocumentFile.fromTreeUri(context, uri);
		}
		catch (SecurityException se)
		{
			return null;
		}

		// Probe write access by creating and removing a temporary file
		try
		{
			// A random UUID name keeps the probe file from clashing with a real document.
			DocumentFile df2 = df.createFile("*/*", UUID.randomUUID().toString());
			if (df2 == null)
			{
				return null;
			}
			else
			{
				df2.delete();
			}
		}
		catch (Throwable t)
		{
			return null;
		}

		try
		{
			// setRootFile keeps only the first root, so a second successful call still returns df
			// without replacing sRootFile.
			setRootFile(context, df);
		}
		catch (SecurityException se)
		{
			return null;
		}
		
		return df;
	}
	
	/**
	 * Reports whether legacy direct storage works. It writes "123" to test.test in the external
	 * storage root, or the system root directory when storage is not mounted, through the SAF
	 * streams, then reads it back. The result is true only if the same text comes back and the app
	 * directory exists. Write and read errors are swallowed, so they show up as a mismatch, and
	 * any other exception returns false.
	 */
	public static boolean checkOld()
	{
		try
		{
			String path = null;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			}
			else 
			{
				path = Environment.getRootDirectory().getAbsolutePath() + "/";
			}

			String str = "";
			SAFFile sf = new SAFFile(path + "test.test");
			try
			{
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new SafFileOutputStream(sf)));
				bw.write("123");
				bw.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				BufferedReader br2 = new BufferedReader(new InputStreamReader(new SAFFileInputStream(sf)));
				str = br2.readLine();
				br2.close();
			}
			catch (Exception e)
			{
			}
			if (!str.equals("123"))
			{
				return false;
			}

			boolean appDirExists = new File(CustomApplication.getAppDir()).exists();
			if (!appDirExists)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Above API 23 it builds a FileProvider URI. It falls back to a file URI when getUriForFile
	 * throws, as it does for a path outside the provider's configured roots.
	 */
	private Uri toContentUri(File f) 
	{
		Uri uri = null;
		if (Build.VERSION.SDK_INT > 23)
		{
			try
			{
				uri = FileProvider.getUriForFile(CustomApplication.instance, CustomApplication.instance.getPackageName() + ".fileprovider", f);
			}
			catch (Exception e)
			{
				uri = Uri.fromFile(f);
			}
		}
		else
		{
			uri = Uri.fromFile(f);
		}
		return uri;
	}
	
	/**
	 * Points CustomApplication.rootDir at the app-specific files directory: the external one when
	 * storage is mounted, otherwise the internal one. A trailing slash is always added.
	 */
	private static void initStorageDirs()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			CustomApplication.rootDir = CustomApplication.instance.getExternalFilesDir(null).getAbsolutePath();
		}
		else
		{
			CustomApplication.rootDir = CustomApplication.instance.getFilesDir().getAbsolutePath();
		}
		CustomApplication.rootDir = CustomApplication.rootDir + "/";
	}

	/**
	 * Only the first non-null root with a readable name is accepted; later calls change nothing.
	 * Default files are copied and directories ensured once the root is known.
	 */
	private static void setRootFile(Context context, DocumentFile root)
	{
		if (sRootFile == null && root != null && root.getName() != null)
		{
			sRootFile = root;
			LabelCache.copyDefaultFiles(context);
			LabelCache.ensureDirs();
		}
	}
	
	public static void initExtenalDirs(String extenalBasePath2, String alternateBasePath2, String rootNameSuffix2)
	{
		externalBasePath = extenalBasePath2;
		alternateBasePath = alternateBasePath2;
		rootNameSuffix = rootNameSuffix2;
	}

	public static boolean isQ()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}
	
	/**
	 * Chooses the storage root when no SAF tree is used. API 29 and later always use the
	 * app-specific directory. On M through P, the app directory is used unless write permission is
	 * granted and checkOld succeeds. Below M only checkOld decides. When checkOld succeeds,
	 * rootDir is left unchanged here.
	 */
	public static void setNotQRootFile(Context context)
	{
		if (isQ())
		{
			initStorageDirs();
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				initStorageDirs();
			}
			else
			{
				if (!checkOld())
				{
					initStorageDirs();
				}
			}
		}
		else
		{
			if (!checkOld())
			{
				initStorageDirs();
			}
		}

		LabelCache.copyDefaultFiles(context);
		LabelCache.ensureDirs();
	}

	/**
	 * Unlike File.createNewFile, the SAF branch also returns true when the document already
	 * exists, and false when it could not be created.
	 */
	@Override
	public boolean createNewFile() throws IOException
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				// getAbsolutePath has no trailing slash, so createDocumentFile makes a file rather
				// than a directory.
				mDocumentFile = createDocumentFile(getAbsolutePath());
			}
		}
		else
		{
			return super.createNewFile();
		}
		return mDocumentFile != null;
	}

	@Override
	public boolean delete()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				return false;
			}
			boolean res = mDocumentFile.delete();
			// Clearing the document makes exists() return false afterwards and lets createNewFile
			// create it again. The stale cache entry is evicted on its next lookup because its
			// exists() is false.
			mDocumentFile = null;
			return res;
		}
		else
		{
			return super.delete();
		}
	}

	@Override
	public boolean exists()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				// A path under the root whose document was never found counts as absent.
				return false;
			}
			return mDocumentFile.exists();
		}
		else
		{
			return super.exists();
		}
	}
	
	@Override
	public String getAbsolutePath()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile != null)
			{
				mDocumentFile.getUri();
			}
			return super.getAbsolutePath();
		}
		else
		{
			return super.getAbsolutePath();
		}
	}
	
	public DocumentFile getDocumentFile()
	{
		return mDocumentFile;
	}
	
	@Override
	public String getName()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				return super.getName();
			}
			return mDocumentFile.getName();
		}
		else
		{
			return super.getName();
		}
	}
	
	@Override
	public File getParentFile()
	{
		if (isExtenalFile())
		{
			// Builds the parent with a trailing slash, so "/base/A/b.txt" becomes "/base/A/". The
			// constructor then resolves it through findDocumentFile.
			return new SAFFile(new File(getAbsolutePath()).getParentFile().getAbsolutePath() + "/");
		}
		else
		{
			return super.getParentFile();
		}
	}

	/**
	 * Returns the document's own URI when one is attached. Otherwise it returns a FileProvider or
	 * file URI for the path.
	 */
	public Uri getUri()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile != null)
			{
				return mDocumentFile.getUri();
			}
			return toContentUri(this);
		}
		else
		{
			return toContentUri(this);
		}
	}
	
	@Override
	public boolean isDirectory()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				return false;
			}
			return mDocumentFile.isDirectory();
		}
		else
		{
			return super.isDirectory();
		}
	}

	/**
	 * True only when a tree root is set and the path is not in a cache directory. Every override
	 * branches on this.
	 */
	public boolean isExtenalFile()
	{
		return sRootFile != null && mIsNotCacheFile;
	}

	@Override
	public boolean isFile()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				return false;
			}
			return mDocumentFile.isFile();
		}
		else
		{
			return super.isFile();
		}
	}
	
	@Override
	public long lastModified()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				// Without a document this falls back to the File result for the same path.
				return super.lastModified();
			}
			return mDocumentFile.lastModified();
		}
		else
		{
			return super.lastModified();
		}
	}
	
	@Override
	public long length()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				return super.length();
			}
			return mDocumentFile.length();
		}
		else
		{
			return super.length();
		}
	}

	@Override
	public String[] list()
	{
		// Returns null when there is no document or its listing fails, not an empty array.
		if (isExtenalFile())
		{
			List<String> res = new ArrayList<String>();
			if (mDocumentFile != null)
			{
				DocumentFile[] files = mDocumentFile.listFiles();
				if (files != null)
				{
					for (DocumentFile f : files)
					{
						res.add(f.getName());
					}
					return res.toArray(new String[0]);
				}
			}
			return null;
		}
		else
		{
			return super.list();
		}
	}	
	
	
	@Override
	public File[] listFiles()
	{
		if (isExtenalFile())
		{
			List<File> res = new ArrayList<File>();
			if (mDocumentFile == null)
			{
				return null;
			}
			else
			{
				DocumentFile[] files = mDocumentFile.listFiles();
				if (files != null)
				{
					for (DocumentFile f : files)
					{
						// Children are wrapped with the documents already listed, so no new path
						// lookup is done. Each path is this path plus "/" plus the child's name.
						res.add(new SAFFile(getAbsolutePath() + "/" + f.getName(), f));
					}
					return res.toArray(new File[0]);
				}
			}
			return null;
		}
		else
		{
			List<File> res = new ArrayList<File>();
			File[] files = super.listFiles();
			if (files != null)
			{
				for (File f : files)
				{
					// Plain children are also wrapped as SAFFile so callers keep the SAF
					// behaviour. The constructor repeats the cache-directory check for each one.
					res.add(new SAFFile(f.getAbsolutePath()));
				}
				return res.toArray(new File[0]);
			}
		}
		return null;
	}

	/**
	 * createDocumentFile creates every missing ancestor, which is why mkdirs delegates here.
	 * Returns true even if the directory existed, false when it could not be created.
	 */
	@Override
	public boolean mkdir()
	{
		if (isExtenalFile())
		{
			if (mDocumentFile == null)
			{
				// The trailing slash makes createDocumentFile create the last segment as a
				// directory.
				mDocumentFile = createDocumentFile(getAbsolutePath() + "/");
			}
			return mDocumentFile != null;
		}
		else
		{
			return super.mkdir();
		}
	}

	@Override
	public boolean mkdirs()
	{
		if (isExtenalFile())
		{
			// mkdir already creates every missing ancestor, so it serves for mkdirs too.
			return mkdir();
		}
		else
		{
			return super.mkdirs();
		}
	}
}
