package model;

/**
 * Callback for objects that are handed a text message.
 */
public interface ReceiveMessage
{
	/**
	 * This method will be called by some class
	 * @param message The transmitted message
	 */
	public void messageTell(String message);
}
