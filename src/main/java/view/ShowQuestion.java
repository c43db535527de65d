/*
 * Asks a yes/no question in a blocking dialog on construction, and agreed() is true only for Yes.
 */
package view;

import javax.swing.JOptionPane;

public class ShowQuestion{
	private int agreed;
	
	public ShowQuestion(String header,String message){
		agreed=JOptionPane.showConfirmDialog(null, message, header, JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
	}
	
	public boolean agreed(){
		if(agreed==JOptionPane.YES_OPTION){
			return true;
		}
		else{
			return false;
		}
	}
}
