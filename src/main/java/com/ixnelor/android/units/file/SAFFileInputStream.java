package com.ixnelor.android.units.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SAFFileInputStream extends InputStream
{
    private InputStream delegate;
	SAFFile safFile;

    /**
     * Opens the file through the content resolver when it lies under the SAF root, otherwise as a regular file.
     */
    public SAFFileInputStream(File file) throws FileNotFoundException
    {
		// The file must be a SAFFile. The SAF branch also needs sContentResolver set by
		// checkDirPermission and a non-null DocumentFile. FileNotFoundException from either branch
		// reaches the caller.
		safFile = (SAFFile)file;
		if (safFile.isExtenalFile())
		{
			delegate = SAFFile.sContentResolver.openInputStream(safFile.getDocumentFile().getUri());
		}
		else
		{
			delegate = new FileInputStream(file);
		}
    }

    /*
     * These methods are just wrappers for the delegate
     */

    @Override
    public int available() throws IOException
    {
        return delegate.available();
    }

    @Override
    public void close() throws IOException
    {
        delegate.close();
    }

    @Override
    public int read() throws IOException
    {
        return delegate.read();
    }

    @Override
    public long skip(long x) throws IOException
    {
        return delegate.skip(x);
    }

    @Override
    public int read(byte b[]) throws IOException
    {
        return delegate.read(b);
    }

    @Override
    public int read(byte b[], int offs, int len) throws IOException
    {
        return delegate.read(b, offs, len);
    }
}
