package com.jijon.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UFile {
	/** Writes data to path/name, creating the folder; false on failure. */
	public static boolean saveFile(String path, String name, byte[] data) {
		File dir = new File(path);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The whole file, or null when it can't be read. */
	public static byte[] readFile(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[(int) file.length()];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) break;
				n += r;
			}
			return buf;
		} catch (Exception e) {
			return null;
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) deleteFile(f);
		}
		file.delete();
	}

	public static File[] getFiles(String path) {
		return new File(path).listFiles();
	}

	/** Deletes the files under path last changed more than nDays days ago. */
	public static void cacheFileCheck(String path, int nDays) {
		File[] files = getFiles(path);
		if (files == null) return;
		long limit = System.currentTimeMillis() - nDays * 24L * 60 * 60 * 1000;
		for (File f : files) {
			if (f.lastModified() < limit) deleteFile(f);
		}
	}
}
