/*
 * Drains SerialThread's FIFO on each poll, passes every received byte array to the current
 * Session, and redraws that session once if anything arrived. The session is created when the
 * first data arrives after startup or after stop(). A counter caps how many sessions can ever be
 * created this way.
 */
package control;

public class SerialToSession {
	private static SerialToSession sts;
	private final int NO_SESSION = 0;
	private final int WORKING = 2;
	
	private Session activeSession;
	private int state;
	/**
	 * This counts every creation attempt since startup. stop() does not reset it, so after 30
	 * attempts incoming data is dropped.
	 */
	private int wouldCreateSession=0;
	private final int maxSessions=30;
	
	public static SerialToSession getInstance() {
		if (sts == null) {
			sts = new SerialToSession();
		}
		return sts;
	}
	
	private SerialToSession() {
		state = NO_SESSION;
	}
	
	public void stop() {
		state = NO_SESSION;
		activeSession = null;
	}
	
	public void lookIntoFIFO() {
		SerialThread st = SerialThread.getInstance();
		boolean needsupdate=false;
		while (st.getFifoSize() > 0) {
			byte[] arr = st.getFromFifo();
			handleArray(arr);
			needsupdate = true;
		}
		// Drawing once after the loop avoids one redraw per received array.
		if (activeSession != null && needsupdate) {
			activeSession.updateGFX();
		}
	}

	//creates a session window if needed and passes the data to the active session
	private void handleArray(byte[] data) {
		if (state == NO_SESSION)
		{
			wouldCreateSession++;
			
			if (wouldCreateSession <=maxSessions)
			{
				activeSession = new Session();
				state = WORKING;
			} else
			{
				System.out.println("SerialToSession: Warning: Not creating a new Session window,"+
				 "because we already created a lot, "+
				 "so this might be a programming error and"+ 
				 "I don't want to flood your desktop with hundreds of Windows you have to click away."+
				 "This would have been Session window "+wouldCreateSession);
				return;
			}
		}
		
		// When state is WORKING this relies on activeSession being non-null, which stop() keeps
		// true by clearing both together.
		activeSession.addArrayData(data);
	}
	
	public Session getActiveSession() {
		return activeSession;
	}

}
