/*
 * Packs every regular file under a folder into a zip file, and unpacks a zip file into a folder.
 * zipDirectory collects files with listFilesRecursive and names each entry by its path relative to
 * the folder through relativePath. unzip passes each entry name through resolveEntry, which
 * refuses names whose canonical path leaves the target folder, before it creates folders or files.
 */
package com.fenmevia.belribex.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

	public ZipUtils() {
	}

	/**
	 * 폴더 전체를 zip파일로 만든다.
	 * 
	 * <br>
	 * <br>
	 * ex. c:\\mtask1 디렉토리 c:\\mtask.zip 으로 저장
	 * 
	 * @param folder
	 *            집축시키고자 하는 디렉토리 명
	 * @param saveFileName
	 *            압축파일명
	 */
	public static void zipDirectory(String folder, String saveFileName) throws Exception {

		// Only files are collected, so empty folders produce no entries.
		List<File> fileList = listFilesRecursive(new File(folder));
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(saveFileName));
		ZipEntry zipEntry = null;
		int bufferSize = 1024;
		byte[] buf = new byte[bufferSize];
		int k = 0;

		for (int i = 0; i < fileList.size(); i++) {
			File file = (File) fileList.get(i);

			// Entry names use '/' separators on every platform, so folder/a/b.txt becomes the
			// entry a/b.txt.
			zipEntry = new ZipEntry(relativePath(folder, file));
			zipEntry.setSize((long) file.length());
			zipEntry.setTime(file.lastModified());
			zip.putNextEntry(zipEntry);

			InputStream is = new BufferedInputStream(
					new FileInputStream(file));

			while ((k = is.read(buf, 0, bufferSize)) != -1) {
				zip.write(buf, 0, k);
			}

			is.close();
		}
		zip.close();
	}

	private static List<File> listFilesRecursive(File file) {
		List<File> fileList = new ArrayList<File>();

		File[] files = file.listFiles();
		// listFiles returns null for a path that is not a readable directory, and this loop then
		// throws NullPointerException.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				fileList.add(files[i]);
			}
			if (files[i].isDirectory()) {
				List<File> subFileList = listFilesRecursive(files[i]);
				fileList.addAll(subFileList);
			}
		}
		return fileList;
	}

	private static String relativePath(String root, File file) {
		File rootFile = new File(root);
		String relativePath = file.getName();

		// Walks up the parents, adding each name in front, until a parent equals root. File
		// equality compares path strings, which match here because listFiles builds child paths
		// from the same folder string.
		while ((file = file.getParentFile()) != null) {
			if (file.equals(rootFile)) {
				return relativePath;
			} else {
				relativePath = file.getName() + "/" + relativePath;
			}
		}
		return relativePath;
	}

	/**
	 * zip파일의 압축을 풉니다.
	 * 
	 * @param zipFile
	 *            압축을 풀 파일
	 * @param path
	 *            압축을 풀 디렉토리
	 */
	public static void unzip(String zipFile, String path) throws Exception {
		ZipInputStream zipinputstream = null;

		zipinputstream = new ZipInputStream(new FileInputStream(zipFile));

		ZipEntry zipentry = null;
		new File(zipFile);
		while ((zipentry = zipinputstream.getNextEntry()) != null) {
			String entryName = zipentry.getName();
			String tmpPath = path;

			// 디렉토리 entry(이름이 /로 끝남)이면 디렉토리만 생성
			if (zipentry.isDirectory()) {
				// Drops the trailing '/' before resolving the directory.
				entryName = entryName.substring(0, entryName.length() - 1);
				File entryDir = resolveEntry(tmpPath, entryName);
				entryDir.mkdirs();
				continue;
			}

			// 생성
			File entryFile = resolveEntry(tmpPath, entryName);
			// An archive need not list a file's folders as entries of their own.
			entryFile.getParentFile().mkdirs();
			entryFile.createNewFile();
			FileOutputStream fileoutputstream = new FileOutputStream(entryFile);

			byte[] buf = new byte[1024];
			int readlen = 0;
			// read returns -1 at the end of the current entry, not of the whole archive, so each
			// file receives only its own bytes.
			while ((readlen = zipinputstream.read(buf)) != -1) {
				fileoutputstream.write(buf, 0, readlen);
				fileoutputstream.flush();
			}
			fileoutputstream.close();
		}

		zipinputstream.close();
	}

	private static File resolveEntry(String path, String entryName) throws IOException {
		// Canonical paths resolve "..". For example, the entry ../x.txt under /out resolves to
		// /x.txt, which lacks the /out/ prefix and is refused.
		String base = new File(path + File.separator).getCanonicalPath();
		File file = new File(path + File.separator + entryName);
		String target = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as /out2 from passing the prefix test for
		// /out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return file;
	}
}
