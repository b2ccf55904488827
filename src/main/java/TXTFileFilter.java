import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and text files in the file dialogs.
 */
public class TXTFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
	}

	public String getDescription() {
		return "Text files (*.txt)";
	}
}
