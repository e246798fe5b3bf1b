package com.zalsania.netx.tools.flasher.serialization.archive;

import com.zalsania.netx.tools.flasher.FlashPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * {@link TarXzArchiver} contains all functions that are needed for 
 * unpacking tar.xz files.
 */
public final class TarXzArchiver
{
	/**The Logger used to log warnings and error in this Class.*/
	private static final Logger logger = Logger.getLogger(TarXzArchiver.class.getName());
	
	private TarXzArchiver()
	{
		/*Because this class only contains static Methods*/
	}
	
    /**
     * Unpacks the specified tar.xz file and returns a list of the contained files.
     *
     * @param inputFile The tar.xz file to unpack.
     * @param fileFormatFilter List of file formats whose data should be kept (lower case, e.g. 'wfl')
     * @return A {@link List} containing all unpacked archive file entries.
     * @throws IOException if something went wrong while unpacking the archive.
     */
    public static List<ArchiveFileEntry> unpack(File inputFile, Set<String> fileFormatFilter) throws IOException
    {
    	logger.log(Level.INFO, String.format("Untaring '%s'.", inputFile.getAbsolutePath()));
    	List<ArchiveFileEntry> untaredFiles = new ArrayList<>();
    	try(FileInputStream fis = new FileInputStream(inputFile))
    	{
	    	try(XZCompressorInputStream xzcis = new  XZCompressorInputStream(fis))
	    	{
	    		// Closing this stream also closes the XZ and file streams it wraps; the outer
	    		// try-with-resources blocks then close them again, which the streams tolerate.
	    		try(TarArchiveInputStream tarArchiveInputStream = new CustomTarArchiveInputStream(xzcis))
	    		{
	                TarArchiveEntry entry = null;
	
	                // Each entry's bytes can only be read while it is the current entry, so data
	                // must be copied out before the next call advances the stream.
	                while ((entry = tarArchiveInputStream.getNextTarEntry()) != null)
	                {
	                    // Directories carry no data and are not added to the result at all.
	                    if (entry.isDirectory()) 
	                    {
	                        continue;
	                    }
	                    // The buffer is pre-sized from the entry's real size; the int cast means
	                    // entries above Integer.MAX_VALUE bytes cannot be held in one array.
	                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int)entry.getRealSize());
	                    // Copies only the current entry, because the tar stream reports end of
	                    // stream at the entry boundary.
	                    IOUtils.copy(tarArchiveInputStream, outputStream);
	                    byte[] data = outputStream.toByteArray();
	                    outputStream.close();
	                    
	                    ArchiveFileEntry fileEntry = new ArchiveFileEntry();
	                    fileEntry.setSize(entry.getRealSize());
	                    fileEntry.setFileName(entry.getName());
	                    
	                    // The extension is lower-cased, so the filter set must hold lower-case
	                    // formats ('WFL' in the set never matches).
	                    String extension = FilenameUtils.getExtension(entry.getName()).toLowerCase();	                    
	                    // Entries outside the filter are still returned with name and size, but
	                    // with no data set; callers must not expect data on every entry.
	                    if (fileFormatFilter.contains(extension))
	                    {
	                    	fileEntry.setData(data);
	                    }
	                    
	                    untaredFiles .add(fileEntry);
	                }
	    		}
	    	}
    	}
        
        return untaredFiles;
    }

    /**
     * Class that is used to modify the functionality of the {@link TarArchiveInputStream}.
     *
     */
    private static class CustomTarArchiveInputStream extends TarArchiveInputStream
    {
    	/**
         * Constructs a new instance.
         * @param is the InputStream that should be passed.
         */
		public CustomTarArchiveInputStream(InputStream is) 
		{
			super(is);
		}

	    @Override
	    public TarArchiveEntry getNextTarEntry() throws IOException 
	    {
	        // A null entry marks the end of the archive and is passed through unchanged.
	        TarArchiveEntry entry = super.getNextTarEntry();
	        if(entry==null)
	        	return null;
	        try 
	        {
		    	/*we need this to prevent filenames from being shortened. */
				Field preserveAbsolutePathField = TarArchiveEntry.class.getDeclaredField("preserveAbsolutePath");
				// Reflection is used because the flag is private in TarArchiveEntry and is only
				// settable through its constructors.
				preserveAbsolutePathField.setAccessible(true);
				preserveAbsolutePathField.setBoolean(entry, true);
			}
	        catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException ex) 
	        {
				// A failure is logged and the entry is still returned, so unpacking continues with
				// the library's default name handling.
				FlashPlugin.log("Error untaring archive. Failed to change the value of private field 'preserveAbsolutePath' in class 'TarArchiveEntry'.", ex);
			}
	        return entry;
	    }
    }
}
