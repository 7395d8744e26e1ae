/*
 * Creates and writes files relative to the external storage root, which is read once in the
 * constructor and ends in "/". It also offers a mount check and an existence check. All paths are
 * built by joining strings onto that root, so callers pass relative names. writer2SDFromInput
 * joins path and fileName directly, so path must end with a separator.
 */
package com.ixlanex.ptt.ddt.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDCard {

	private String SDPATH;

	public SDCard() {
		// 得到当前外部存储设备的目录
		// /SDCARD
		SDPATH = Environment.getExternalStorageDirectory().getPath()+"/";
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return mounted表示存在
	 */
	public boolean hasSD() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		return true;
	}

	/**
	 * 得到SD卡根目录
	 */
	public String getSDCardPath() {
		return SDPATH;
	}

	/**
	 * 在SD卡上创建一个文件
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		if (!file.exists()) {
			// The parent directory must already exist; the result of createNewFile is ignored.
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 在SD卡上创建一个目录
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// 注意mkdir和mkdirs区别，一个是最后一级，一个是所有不存在的都创建
		if (!dir.isDirectory()) {
			dir.mkdir(); // 创建目录
		}
		return dir;
	}

	/**
	 * 判断SD卡上某个文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream写入到SD卡中，并返回文件；写入失败时返回null
	 */
	public File writer2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1. The input stream is not closed
			// here.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, even if part of the file was already written.
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return file;
	}
}
