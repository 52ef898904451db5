package com.selberix.pojo.tools.objects.gui;

/**
 * 
 * A simple interface which provides a directory name, used
 * by DirUtility
 */
public interface DirProvider {
	/**
	 * @return a directory name
	 */
	public String getDir();
	/**
	 * Called by DirUtility on every change of the directory name.
	 */
	public void action(String dirName);
}
