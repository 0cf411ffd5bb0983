package com.fenmevia.belribex.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class FileUtils {
	public static void WriteTextToSDCardFile(String fileName,String path,String strcontent, boolean append) {
		// Nothing is written, and no error is reported, unless external storage reports
		// MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				File file = null;
		        File root1 = new File(path);
		        // mkdir creates only the final directory, so the parent of path must already
		        // exist.
		        if (!root1.exists()) {
		            root1.mkdir();
		        }
		        file = new File(root1 + File.separator + fileName);
		        if (!file.exists()) {
		            file.createNewFile();
		        }
				// With append true the bytes go after the existing content; otherwise the file is
				// truncated first. getBytes encodes with the platform default charset.
				try (FileOutputStream outputStream = new FileOutputStream(file, append)) {
					outputStream.write(strcontent.getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Copies one source into the file named by destDirPath, which is a file path despite its name,
	 * and overwrites any existing content.
	 */
	public static void copyFile(Context context,String sourcePath, String destDirPath) {
		try {
			File destFile = new File(destDirPath);
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
			boolean islocalpath = sourcePath.startsWith("file://") ||sourcePath.startsWith("/");
			InputStream inputStream = null;
			if (islocalpath) {
				inputStream = new FileInputStream(sourcePath.startsWith("file://") ? sourcePath.substring("file://".length()) : sourcePath);
			} else {
				try {
					inputStream = context.getResources().getAssets()
							.open(sourcePath);
				} catch (IOException e) {
				}
			}
			// try-with-resources closes both streams even when a read or write fails, and each
			// pass writes only the s bytes actually read.
			try (InputStream in = inputStream; OutputStream outputStream = new FileOutputStream(destDirPath)) {
				byte[] buffer = new byte[1444];
				int s = 0;
				while ((s = in.read(buffer)) != -1) {
					outputStream.write(buffer, 0, s);
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据uri获取路径
	 * 
	 * @param contentUri
	 */
	public static String getPathFromUri(Activity activity,Uri contentUri) {
		// Returns null for a null URI and for any case the branches below do not recognise, so
		// callers must check the result.
		String path = null;
		if (contentUri != null) {
			// Document URIs need API 19, where DocumentsContract appeared. This check runs first,
			// so document URIs never fall into the generic content branch.
			if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(activity, contentUri)) {
		        //判断是否是"com.android.externalstorage.documents"
		        if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
		            String docId = DocumentsContract.getDocumentId(contentUri);
		            // A document id such as "primary:DCIM/a.jpg" splits into the volume "primary"
		            // and "DCIM/a.jpg", giving <external storage>/DCIM/a.jpg; other volumes leave
		            // path null.
		            String[] split = docId.split(":");
		            String type = split[0];
		            if ("primary".equalsIgnoreCase(type)) {
		                path = Environment.getExternalStorageDirectory() + "/" + split[1];
		            } 
		        } 
		        //判断是否是"com.android.providers.downloads.documents"
		        else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {
		            String id = DocumentsContract.getDocumentId(contentUri);
		            // A "raw:" document id carries the file path. Other ids are parsed as a numeric
		            // row id and appended to the public downloads URI; non-numeric ids leave path null.
		            if (id.startsWith("raw:")) {
		                path = id.substring("raw:".length());
		            } else {
		                try {
		                    Uri uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
		                    path = getDataColumn(activity,uri, null, null);
		                } catch (NumberFormatException e) {
		                }
		            }
		        } 
		        //判断是否是"com.android.providers.media.documents"
		        else if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
		            String docId = DocumentsContract.getDocumentId(contentUri);
		            // An id like "image:123" selects the image collection and the row whose _id is
		            // 123; a type other than image, video or audio leaves path null.
		            String[] split = docId.split(":");
		            String type = split[0];
		            Uri uri = null;
		            if ("image".equals(type)) {
		                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		            } else if ("video".equals(type)) {
		                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		            } else if ("audio".equals(type)) {
		                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		            }
		            // Images.Media._ID is the common "_id" column name, so the same selection also
		            // works for the video and audio collections.
		            String selection = MediaStore.Images.Media._ID + "=?";
		            String[] selectionArgs = new String[]{split[1]};
		            if (uri != null)
		                path = getDataColumn(activity,uri, selection, selectionArgs);
		        }
		    } // MediaStore (and general)
		    else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
		        // For this authority the last path segment is returned as the path, without
		        // querying the provider.
		        if ("com.google.android.apps.photos.content".equals(contentUri.getAuthority()))
		            path = contentUri.getLastPathSegment();
		        else
		            path = getDataColumn(activity,contentUri, null, null);
		    }
		    // File
		    else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
		        path = contentUri.getPath();
		    }
		} 

		return path;
	}

	/**
	 * Reads the _data column from the first row matched by uri and selection. It returns null when
	 * the provider gives no cursor or no rows, and throws IllegalArgumentException if the column
	 * is absent.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {

		Cursor cursor = null;
		final String column = "_data";
		String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			int cindex = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(cindex);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Each line is returned followed by "\n", so line endings become \n and a final newline is
	 * always added; for example, "a\r\nb" yields "a\nb\n".
	 */
	public static String readTextFile(Context context,String path) {
		boolean islocalpath = path.startsWith("file://") || path.startsWith("/");
		InputStream file = null;
		// A local path that names a directory falls through to the asset branch and is opened as
		// an asset name.
		if (islocalpath && !new File(path).isDirectory()) {
			File f = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
			try {
				// If the local file cannot be opened, file stays null and the method returns an
				// empty string, whereas a missing asset returns null.
				file = new FileInputStream(f);
			} catch (FileNotFoundException e) {
			}
		} else {
			try {
				file = context.getResources().getAssets().open(path);
			} catch (IOException e) {
				return null;
			}
		}
		String result = "";
		if (file != null) {
			try {
				// InputStreamReader decodes with the platform default charset.
				InputStreamReader inputReader = new InputStreamReader(file);
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";

				while ((line = bufReader.readLine()) != null) {
					result += line + "\n";
				}
				file.close();
			} catch (IOException e) {
				// the text read so far is returned
			}
		}

		return result;
	}
	
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				// Children are deleted before their directory because File.delete fails on a
				// non-empty directory. listFiles returns null on an I/O error, and then only this
				// entry's own delete is attempted.
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						deleteRecursively(child);
					}
				}
			}
			// The delete result is ignored, so if a delete fails the entry stays in place with no
			// report.
			file.delete();
		}
	}
	
	/**
	 * Copies one asset file, or an asset directory tree, into destDir by recursing into each
	 * entry; passing "" as sourceDir copies the whole assets root.
	 */
	public static void copyAssetsDir(Context context, String sourceDir, String destDir) {
		try {
			String[] fileName = context.getAssets().list(sourceDir);
			// AssetManager.list returns an empty array for a plain file, so zero entries means
			// sourceDir is copied as a file. An empty asset directory also lands there, and open
			// then throws into the outer catch.
			if (fileName.length > 0) {
				File destDir_File = new File(destDir);
				if (!destDir_File.exists()) {
					destDir_File.mkdirs();
				}
				for (String s : fileName) {
					// At the root, entries are named without a leading separator because asset
					// paths are relative, giving "filters" rather than "/filters".
					if (!sourceDir.equals("")) {
						copyAssetsDir(context, sourceDir + File.separator + s, destDir
								+ File.separator + s);
					} else {
						copyAssetsDir(context, s, destDir + File.separator + s);
					}
				}
			} else {
				File file = new File(destDir);
				// Parents are created here for a direct call on a single asset file, where no
				// directory branch ran first.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				try (InputStream inputStream = context.getAssets().open(sourceDir);
						FileOutputStream fileOutputStream = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];
					int byteCount = 0;
					while ((byteCount = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, byteCount);
					}
					fileOutputStream.flush();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes all of bFile to fileDest, replacing any existing content, and lets IOException reach
	 * the caller.
	 */
	public static void writeBytesToFile(byte[] bFile, String fileDest) throws IOException {
		try (OutputStream output = new FileOutputStream(fileDest)) {
			InputStream input = new ByteArrayInputStream(bFile);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, bytesRead);
			}
			input.close();
		}
	}
}
