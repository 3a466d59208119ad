/*
 * Turns zip streams into image files and manages the folders that hold them. unPackZipFile first
 * saves the stream as a .zip under a zip folder. It then extracts the .png and .jpg entries flat
 * into a document folder named after the archive. The isBackup flag switches between a save set
 * and a backup set of folders. CopyFilePath replaces one folder tree with a copy of another
 * through deleteFile and copyFolder. getImageFromFilePath decodes a stored image into a Bitmap.
 */
package com.valdarix.api.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ComZipFile {
	private static String TAG = "ComZipUtil";

	/**
	 * The save pair of folders is used when isBackup is false and the backup pair when it is true;
	 * each pair has a zip folder and a document folder.
	 */
	private static String API_SAVA_ZIP = "api_save_zip";
	private static String API_SAVA_DOCUMENT = "api_save_document";

	private static String API_BACKUP_ZIP = "api_backup_zip";
	private static String API_BACKUP_DOCUMENT = "api_backup_document";

	/**
	 * 将zip压缩文件存入本地，并解压分开存到本地文件夹中
	 * @param fileName
	 * @param isBackup 是否是备份文件夹 true是
	 * @param in 文件流
	 */
	public static boolean unPackZipFile(String fileName, boolean isBackup, InputStream in) {
		try {
			boolean isSuccess = false;
			String zipPath = getZipPatch(isBackup);
			// An empty local directory makes getZipPatch return null, which ends the method with
			// false before anything is written.
			if (TextUtils.isEmpty(zipPath)) {
				return false;
			}
			File zipFile = new File(zipPath);
			if (!zipFile.exists()) {
				zipFile.mkdirs();
			}
			// The archive is named after fileName, so "ban_en" becomes
			// ".../api_save_zip/ban_en.zip", and an existing archive of that name is overwritten.
			File file = new File(zipPath + fileName + ComAssetsFile._ZIP);
			file.createNewFile();
			// 将in写到包文件zipPath + fileName + ".zip"中
			writeStreamToFile(in, file);

			String documentPath = getDocumentPath(fileName, isBackup);// fileName
																		// 是英文还是中文
			File docPath = new File(documentPath);
			if (!docPath.exists()) {
				docPath.mkdirs();
			}
			// 文件拆分到documentPath下
			decompressionZip(zipPath + fileName + ComAssetsFile._ZIP, documentPath);
			isSuccess = true;
			return isSuccess;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.LogD(TAG, "zipPath e: " + e.getMessage());
		}
		return false;
	}

	/**
	 * 将一个文件流写到一个文件中
	 * @param in 需要写入的文件流（本例中使用压缩文件流）
	 * @param file 目标文件
	 * @throws IOException
	 */
	public static void writeStreamToFile(InputStream in, File file) throws IOException {
		// Copies in 5 KB chunks. The finally block also closes the caller's input stream, so that
		// stream is consumed and closed whether or not the write succeeds.
		BufferedInputStream bi = null;
		BufferedOutputStream fos = null;
		FileOutputStream fout = null;
		try {
			bi = new BufferedInputStream(in); // in是文件流InputStream的一个对象
			fout = new FileOutputStream(file);
			fos = new BufferedOutputStream(fout);
			byte[] buff = new byte[5 * 1024];
			int len = 0;
			while ((len = bi.read(buff)) != -1) {
				fos.write(buff, 0, len);
			}
			fos.flush();
		} finally {
			if (bi != null) {
				bi.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (fout != null) {
				fout.close();
			}
		}
	}

	/**
	 * 解压缩一个文件 将zip文件中的png、jpg图片拆分到savePath路径下去
	 * @param zipPath 压缩文件路径
	 * @param savePath 文件存放路径
	 * @throws IOException
	 */
	public static void decompressionZip(String zipPath, String savePath) throws IOException {
		ZipInputStream inZip;
		ZipEntry zipEntry;
		String szName = "";
		inZip = new ZipInputStream(new FileInputStream(zipPath));
		// Each getNextEntry positions the single ZipInputStream on the next entry, so that entry's
		// bytes must be copied before the loop advances. Directory entries are skipped.
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				continue;
			}
			String[] strings = szName.split("/");
			// 只取最后一段作为文件名
			if (strings != null && strings.length >= 1) {
				String fileName = strings[strings.length - 1];
				if ((!fileName.endsWith(".png") && !fileName.endsWith(".jpg"))) {
					continue;
				}
				String childPath = savePath + File.separator + fileName;
				// get the file output stream
				File file = new File(childPath);
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read the data from zip inputStream to output stream
				while ((len = inZip.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
		}
		inZip.close();
	}

	/**
	 * 把字节数组保存为一个文件
	 * @param b
	 * @param outputPath
	 * @param outputFile
	 */
	public static void writeBytes(byte[] b, String outputPath, String outputFile) throws IOException {
		// mkdir creates only the last folder, so the parent of outputPath must already exist.
		// outputFile is appended directly, so outputPath needs its own trailing separator.
		File parm = new File(outputPath);
		if (!parm.exists()) {
			parm.mkdir();
		}
		File file = new File(outputPath + outputFile);
		file.createNewFile();
		BufferedOutputStream stream = null;
		FileOutputStream fstream = null;
		try {
			fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} finally {
			if (stream != null) {
				stream.close();
			}
			if (fstream != null) {
				fstream.close();
			}
		}
	}

	/**
	 * Builds "<dir>/api_save_zip/" or "<dir>/api_backup_zip/", adding a separator after dir only
	 * if it lacks one. The trailing separator lets callers append a file name directly.
	 */
	public static String getZipPatch(boolean isBackup) {
		String savePath = FileUtils.getLocatDirPath();
		if (TextUtils.isEmpty(savePath)) {
			return null;
		}
		String docPath = API_SAVA_ZIP;
		if (isBackup) {
			docPath = API_BACKUP_ZIP;
		}
		if (savePath.endsWith(File.separator)) {
			return savePath + docPath + File.separator;
		} else {
			return savePath + File.separator + docPath + File.separator;
		}
	}

	/**
	 * Like getZipPatch but for the document folders, with locat appended and no trailing
	 * separator. For example, "ban_en" gives "<dir>/api_save_document/ban_en", and an empty locat
	 * gives the document root itself.
	 */
	public static String getDocumentPath(String locat, boolean isBackup) {
		String savePath = FileUtils.getLocatDirPath();
		String docPath = API_SAVA_DOCUMENT;
		if (isBackup) {
			docPath = API_BACKUP_DOCUMENT;
		}
		if (savePath.endsWith(File.separator)) {
			return savePath + docPath + File.separator + locat;
		} else {
			return savePath + File.separator + docPath + File.separator + locat;
		}
	}

	/**
	 * Returns null when the file is missing. Otherwise it returns what BitmapFactory.decodeFile
	 * gives, which is also null for a file that cannot be decoded.
	 */
	public static Bitmap getImageFromFilePath(String fileName, String filePath) {
		filePath = filePath + File.separator + fileName;
		Bitmap parm = null;
		if (!new File(filePath).exists()) {
			Logger.LogD("getImageFromFilePath", "exists fail : ");
		} else {
			parm = BitmapFactory.decodeFile(filePath);
		}
		return parm;
	}

	// 复制图片
	public static boolean CopyFilePath(String backupPath, String path) {
		Logger.LogD("CopyFilePath", " backupPath : " + backupPath);
		Logger.LogD("CopyFilePath", " path : " + path);
		File file = new File(path);
		// The destination is deleted before copying, so after a successful copy it holds only the
		// source's contents.
		deleteFile(file); // 删除原有的文件
		return copyFolder(backupPath, path);
	}

	/**
	 * Deletes children before their parent, because a directory can only be removed once it is
	 * empty.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length < 1) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
			file.delete();
		} else if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Creates newPath if needed, then copies each file byte for byte and recurses into
	 * subdirectories. A source file that is missing, not a regular file or unreadable returns
	 * false, and so does any exception.
	 */
	public static boolean copyFolder(String oldPath, String newPath) {
		try {
			File newFile = new File(newPath);
			if (!newFile.exists()) {
				if (!newFile.mkdirs()) {
					Logger.LogD("--Method--", "copyFolder: cannot create directory.");
					return false;
				}
			}
			File oldFile = new File(oldPath);
			String[] files = oldFile.list();
			File temp;
			for (String file : files) {
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file);
				} else {
					temp = new File(oldPath + File.separator + file);
				}
				if (temp.isDirectory()) {
					String dirPath = oldPath + "/" + file;
					String newDirPath = newPath + "/" + file;
					copyFolder(dirPath, newDirPath);
				} else {
					if (!temp.exists()) {
						Logger.LogD("--Method--", "copyFolder:  oldFile not exist.");
						return false;
					} else if (!temp.isFile()) {
						Logger.LogD("--Method--", "copyFolder:  oldFile not file.");
						return false;
					} else if (!temp.canRead()) {
						Logger.LogD("--Method--", "copyFolder:  oldFile cannot read.");
						return false;
					}

					FileInputStream fileInputStream = new FileInputStream(temp);
					FileOutputStream fileOutputStream = new FileOutputStream(newPath + "/" + temp.getName());
					byte[] buffer = new byte[1024];

					int byteCount;
					while ((byteCount = fileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, byteCount);
					}
					fileInputStream.close();
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
