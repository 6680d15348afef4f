/*
 * Passes bytes through from the wrapped stream until a line starts with a dot followed by CR, then
 * reports end of stream on every later read; any other dot at a line's start is dropped.
 */
package com.soldarix.mail.controller;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a POP3 multi-line response and ends at the terminating "." line.
 */
public class POP3InputStream extends InputStream {

    InputStream mIn;
    boolean mFinished;
    boolean mStartOfLine = true;
    
    public POP3InputStream(InputStream in) {
        this.mIn = in;
    }
    
    @Override
    public int read() throws IOException {
        
        int d = -1;
        
        if( mFinished ) {
            return -1;
        }
        
        d = mIn.read();
        
        if( mStartOfLine && ( d == '.' )) {
            
            d = mIn.read();
            if( d == '\r' ) {
                mFinished = true;
                // Skips the byte after the CR, normally the LF that ends the terminator line.
                mIn.read();
                return -1;
            }
            
        }
        
        mStartOfLine = ( d == '\n' );
        return d;
        
    }
}
