/*
 * Collects a process output stream line by line: the LogOutputStream base splits the bytes into
 * lines and calls processLine, which appends each line and the platform line separator to a buffer
 * and passes the line to the callback if one was given.
 */
package com.zalsania.netx.cdt.shared.exec;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.exec.LogOutputStream;

/**
 * This class is used to store the process output.
 * It forwards each output line to an optional callback.
 */
public class OutputHandler extends LogOutputStream  {
	
	protected final StringBuilder contents = new StringBuilder();
    protected final Consumer<String> callback;

    public OutputHandler() {
    	this(null);
    }
    
    public OutputHandler(Consumer<String> callback) {
    	this.callback = callback;
    }
    
	public String getContents() {
		return contents.toString();
	}

    @Override
    protected synchronized void processLine(String line, int level) {
        contents.append(line);
        contents.append(System.lineSeparator());
        if (callback != null) {
        	callback.accept(line);
        }
    }
	
    /**
     * The write overrides only add synchronized, sharing the instance lock with processLine so one
     * handler can be fed by two pump threads, as when stdout and stderr share it.
     */
    @Override
    public synchronized void write(int cc) throws IOException {
    	super.write(cc);
    }
    
    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
    	super.write(b, off, len);
    }
    
    @Override
    public synchronized void write(byte[] b) throws IOException {
    	super.write(b);
    }
    
}
