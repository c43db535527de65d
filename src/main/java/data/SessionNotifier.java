/*
 * Single shared registry of ReceiveMessage listeners, created on the first getInstance call.
 * tellExit sends "close" to each listener registered at the time of the call.
 */
package data;

import java.util.Vector;

import model.ReceiveMessage;

public class SessionNotifier {
	private static SessionNotifier sn=null;
	
	private SessionNotifier(){
		
	}
	public static SessionNotifier getInstance(){
		if (sn==null) sn=new SessionNotifier();
		return sn;
	}
	
	private Vector<ReceiveMessage> sessions = new Vector<ReceiveMessage>();

	public void registerListener(ReceiveMessage listener) {
		sessions.add(listener);
	}
	
	public void removeListener(ReceiveMessage listener) {
		sessions.remove(listener);
	}
	
	public void tellExit() {
		// Looping over a copy lets listeners call removeListener from messageTell without shifting
		// the loop.
		Vector<ReceiveMessage> sesscopy = new Vector<ReceiveMessage>(sessions);
		for (int i=0;i<sesscopy.size();i++){
			sesscopy.get(i).messageTell("close");
		}		
	}
}
