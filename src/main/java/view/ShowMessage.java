/*
 * Constructing it shows a blocking message dialog with no parent window.
 */
package view;

import javax.swing.JOptionPane;

public class ShowMessage{
	public ShowMessage(String message){
		JOptionPane.showMessageDialog(null, message);
	}
}
