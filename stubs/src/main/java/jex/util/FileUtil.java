// Stand-in for the core framework: file helpers.
package jex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {

	public static File[] getFiles(String dir, boolean recursive, String[] endings) {
		File folder = new File(dir);
		if(!folder.isDirectory()) return null;
		List<File> result = new ArrayList<File>();
		collect(folder, recursive, endings, result);
		return result.toArray(new File[0]);
	}

	private static void collect(File folder, boolean recursive, String[] endings, List<File> result) {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for(File file : files) {
			if(file.isDirectory()) {
				if(recursive) collect(file, recursive, endings, result);
				continue;
			}
			for(String strEnding : endings) {
				if(file.getName().toLowerCase().endsWith(strEnding.toLowerCase())) {
					result.add(file);
					break;
				}
			}
		}
	}

	public static File createTempDirectory(String prefix, String suffix, File parent) throws IOException {
		String strPrefix = prefix + StringUtil.null2void(suffix);
		return (parent == null) ? Files.createTempDirectory(strPrefix).toFile() : Files.createTempDirectory(parent.toPath(), strPrefix).toFile();
	}

	public static boolean delete(File file) {
		File[] files = file.listFiles();
		for(int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		return file.delete();
	}
}
