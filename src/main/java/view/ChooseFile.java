package view;

import java.io.File;

import javax.swing.JFileChooser;

import model.MyFileFilter;

/**
 * A modal file chooser for files with one ending
 */
public class ChooseFile {
	private File file;

	/**
	 * @param mode 1 opens, 2 saves
	 * @param path a folder, or a file whose folder is used; may be null
	 * @param suggestedName the name filled in, or null
	 */
	public ChooseFile(String ending, int mode, String path, String suggestedName) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new MyFileFilter(ending));
		if (path != null) {
			File start = new File(path);
			chooser.setCurrentDirectory(start.isDirectory() ? start : start.getParentFile());
		}
		if (suggestedName != null) {
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggestedName));
		}
		int answer = (mode == 1) ? chooser.showOpenDialog(null) : chooser.showSaveDialog(null);
		if (answer == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
		}
	}

	/**
	 * @return the chosen file, or null on cancel
	 */
	public File getFile() {
		return file;
	}

	public String getFilename() {
		return file.getPath();
	}

	public String getDirectory() {
		return file.getParent();
	}
}
