/*
 * Writes bytes either through the Android content resolver, for files SAFFile reports as external,
 * or through a plain FileOutputStream otherwise. The choice is made once in the constructor, and
 * every write and close afterwards is forwarded to that one delegate stream.
 */
package com.ixnelor.android.units.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SafFileOutputStream extends OutputStream {
    SAFFile safFile;
    OutputStream outputStream;
    public SafFileOutputStream(File file) throws FileNotFoundException {
        // The File passed in must be a SAFFile; any other File makes this cast throw
        // ClassCastException.
        safFile = (SAFFile) file;
        if(safFile.isExtenalFile()) {
            try {
                safFile.createNewFile();
                // The "rwt" mode opens for read and write with truncation, so earlier content is
                // not kept.
                outputStream = SAFFile.sContentResolver.openOutputStream(((SAFFile) file).getDocumentFile().getUri(),"rwt");
            } catch (IOException e) {
                // The IOException is rethrown as FileNotFoundException with only its message.
                throw new FileNotFoundException(e.getMessage());
            }
        }else{
            outputStream = new FileOutputStream(file);
        }

    }

    @Override
    public void close() throws IOException {
        outputStream.close();
    }

    @Override
    public void write(int b) throws IOException {
        outputStream.write(b);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        outputStream.write(bytes);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        outputStream.write(bytes,off,len);
    }
}
