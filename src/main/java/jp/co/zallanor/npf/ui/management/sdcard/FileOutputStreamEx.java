/*
 * A thin wrapper over FileOutputStream whose methods declare Exception; opening a file truncates
 * any existing content, and sync pushes written bytes through to storage.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

public class FileOutputStreamEx 
{
    private FileOutputStream mOut = null;

    public FileOutputStreamEx( File file ) throws Exception {
        mOut = new FileOutputStream( file );
    }

    public void write( byte[] buffer, int offset, int count ) throws Exception {
        mOut.write( buffer, offset, count );
    }

    public void flush() throws Exception {
        mOut.flush();
    }

    /**
     * flush only hands bytes to the operating system; sync on the descriptor waits until the
     * device has them.
     */
    public void sync() throws Exception {
        FileDescriptor fd = mOut.getFD();
        fd.sync();
    }

    public void close() throws Exception {
        mOut.close();
    }
}
