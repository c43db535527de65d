package model;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A line-by-line recording that can report its entry count and be written to an output stream.
 */
public interface RecordedData
{
	/**
	 * This method will add a new line to the recording
	 * @param aLine The line to be added to the recording
	 * @return True, if the line has been added successfully
	 */
	public boolean add(String aLine);
	
	/**
	 * This method will write the recorded data to the specified OutputStream
	 */
	public void pushToStream(OutputStream outStream) throws IOException;
	
	/**
	 * This method will return the number of entries
	 */
	public int entries();
	
	/**
	 * This method will return the name (or the description properties, options, ...?) of this object
	 */
	public String getDescription();
	
	
	
	
}
