/*
 * File-chooser filter that accepts every directory and any file whose absolute path, in lower
 * case, ends with a dot followed by one of the given extensions. The extensions are copied and
 * lower-cased once in the constructor, so accept only lower-cases the path.
 */
package com.selberix.pojo.tools.objects.gui.wizard;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	String description;

	String extensions[];

	public ExtensionFileFilter(String description, String extension) {
		this(description, new String[] { extension });
	}

	public ExtensionFileFilter(String description, String extensions[]) {
		if (description == null) {
			// Since no description was given, build one from the first extension
			description = extensions[0] + "{ " + extensions.length + "} ";
		}
		this.description = description;
		// Stored in lower case so that matching ignores case
		this.extensions = extensions.clone();
		toLower(this.extensions);
	}

	private void toLower(String array[]) {
		int length = array.length;
		for (int i = 0; i < length; i++) {
			array[i] = array[i].toLowerCase();
		}
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File file) {
		// Directories always pass, so the user can still browse folders in the chooser.
		if (file.isDirectory()) {
			return true;
		} else {
			String filename = file.getAbsolutePath().toLowerCase();
			for (int i = 0, loop = extensions.length; i < loop; i++) {
				String extension = extensions[i];
				// The extension must follow a dot. For example, "Report.PROPERTIES" becomes
				// "report.properties", ends with "properties" and has '.' just before it, so it is
				// accepted, while "myproperties" fails the dot check.
				if ((filename.endsWith(extension))
						&& (filename.charAt(filename.length()
								- extension.length() - 1)) == '.') {
					return true;
				}
			}
		}
		return false;
	}
}
