/*
 * Restricts a Swing file chooser to paths ending in the given string, but always accepts
 * directories so users can still navigate folders.
 */
package model;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MyFileFilter extends FileFilter{
	private String filter;
	public MyFileFilter(String filter){
		this.filter=filter;
	}
	@Override
	public boolean accept(File pathname) {
		if(pathname.toString().endsWith(filter)||pathname.isDirectory()){
				return true;
		}
		else{
				return false;
		}
	}

	@Override
	public String getDescription() {
		return filter;
	}	
}
