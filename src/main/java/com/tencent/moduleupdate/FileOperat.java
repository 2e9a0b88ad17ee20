/*
 * Static disk helpers that delete files and folder trees and prune old module version folders,
 * returning 0 on success or an error code; delFilesByPath calls deleteDirectory, which recurses
 * through deleteFile for nested entries.
 */
package com.tencent.moduleupdate;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

// 磁盘文件操作类

public class FileOperat {
	private static final String FILENAME = "FileOperat.java";

	/**
	 * 删除目录文件夹下所有文件
	 * 
	 * @param sPath
	 *            文件夹绝对路径
	 * @return 删除成功返回0，删除失败返回错误值
	 */
	public static int deleteDirectory(String sPath) {
		int iRet = 0;
		// A null, empty or blank path gives 272.
		if (TextUtils.isEmpty(sPath) || sPath.trim().length() == 0) {
			return 272;
		}

		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {// 如果目标文件不存在，或者表示的路径不是文件夹
			// A missing path or a plain file counts as success and is left alone.
			return iRet;
		}
	
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// iRet is overwritten for each child, so only the last child's result decides whether this
		// folder is deleted: if the first fails and the last succeeds, deletion is still tried and
		// its failure gives 272.
		for (int i = 0; i <files.length; i++) {// 遍历文件列表
			// 删除子文件
			if (files[i].isFile()) {// 如果遍例到文件
				iRet = deleteFile(files[i].getAbsolutePath());

			} else {
				iRet = deleteDirectory(files[i].getAbsolutePath());
			}
		}

		if (iRet == 0) {
			// 删除当前目录
			if (dirFile.delete()) {
				iRet = 0;
			} else {
				iRet = 272;
			}
		}
		return iRet;
	}
	

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            文件绝对路径
	 * @return 删除成功返回0,删除失败返回错误值
	 */
	public static int deleteFile(String sPath) {
		int iRet = 0;

		// 如果path指定的是文件，则直接删除
		File file = new File(sPath);
		// Nothing to delete, or not a regular file, returns 0.
		if (!file.isFile() || !file.exists()) {
			return iRet;
		}
		try {
			// A false return from delete goes unnoticed; only a thrown exception gives 271.
			file.delete();
		} catch (Exception e) {
			return 271;
		}
		return iRet;
	}

	/**
	 * 删除路径下超过保存时间的旧版本模块
	 * 
	 * @param modulePathString
	 * @param moduleNameString
	 * @param moduleVersonString
	 * @param maxSaveTime
	 *            最长保存时间（毫秒）
	 */

	public static int delFilesByPath(String modulePathString,
			String moduleNameString, String moduleVersonString,
			long maxSaveTime) {
		int delFlag = 0;
		File file = new File(modulePathString);
		// A missing folder yields a null list, so there is nothing to delete.
		File[] tempFile = file.listFiles();
		if (tempFile == null) {
			return delFlag;
		}
		for (int i = 0; i < tempFile.length; i++) {
			// Prefix match: with name "player" and version "2", "player_1" is a candidate while
			// "player_2" is kept.
			if (tempFile[i].getName().startsWith(moduleNameString)) {
				if (!tempFile[i].getName().equals(
						moduleNameString + "_" + moduleVersonString)) {
					long curTime = System.currentTimeMillis();
					SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年-MM月dd日-HH时mm分ss秒");
					java.util.Date date = new Date(curTime);
					String curtimeString = formatter.format(date);
					Date date1 = new Date(tempFile[i].lastModified());
					String lastModifiedTimeString = formatter.format(date1);
					LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate","旧版本模块名：" + tempFile[i].getName() + "当前时间："
									+ curtimeString + "，上次修改时间："
									+ lastModifiedTimeString + ", 已存在时间:" + (curTime - tempFile[i].lastModified()) / (1000) + "秒");
					// Age is measured in milliseconds from the last modification time against
					// maxSaveTime.
					if ((curTime - tempFile[i].lastModified()) > maxSaveTime) {

						LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate","delFilesByPath():将被删除的文件名:" + tempFile[i].getName());
						// The folder name is appended directly, so modulePathString must end with
						// a separator.
						delFlag = deleteDirectory(modulePathString + tempFile[i].getName());
						if (delFlag == 0) {
							LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate","delFilesByPath():模块文件夹 " + tempFile[i].getName()
											+ " 删除成功");
						} else {
							LogUtil.printTag(FILENAME, 0, 40, "ModuleUpdate","delFilesByPath():模块文件夹 " + tempFile[i].getName()
											+ " 删除失败");
						}
					}
				}
			}
		}
		// Returns the result of the last deletion tried, or 0 if none was old enough.
		return delFlag;
	}
}
