/*
 * Holds process-wide static state (login flags, push and login times, a language-init flag) plus
 * small file helpers: directory creation, in-place array reversal and human-readable size
 * formatting.
 */
package x1.Studio.Core;

import java.io.File;
import java.text.DecimalFormat;

public class Global {
	
	/////////对应平台////////////
	public static final String Host = "www.vendor.example";
	
	/////////POP推送时间///////////
	public static long pushTime = 0;
	/////////是否登陆///////////
	public static boolean isLogin = false;
	/////////是否游客登陆///////////
	public static boolean isGuestLogin = false;
	
	public static long loginTime=0;
	
	/////////创建文件夹///////////
	public static void CheckDir(String dirPath)
	{
		// Null or whitespace-only paths are ignored.
		if(dirPath == null || dirPath.trim().length() <= 0)
			return;
		File dir = new File(dirPath);
		if(!dir.exists())
		{
			// mkdirs also creates any missing parent directories.
			dir.mkdirs();
		}
	}
	
	/////////修改是否初始化语言///////////
	public static boolean isInitLan = false;
	
	/********************** 反转文件列表顺序 **********************/
	public static File[] sortFileList(File[] files){
		if (files != null && files.length>0){
			// Swaps mirror pairs up to the midpoint, so the array is reversed in place and
			// returned; an odd length leaves the middle entry where it is.
			for (int i = 0; i < files.length / 2; i++) {
				File temp = files[i];
				files[i] = files[files.length - 1 - i];
				files[files.length - 1 - i] = temp;
			}
		}
		return files;
	}
	
	//格式化文件大小
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Thresholds are powers of 1024, with two decimals: 1536 is below 1024*1024, so it gives
		// 1.50K.
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1024*1024) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1024*1024*1024) {
			fileSizeString = df.format((double) fileS / (1024*1024)) + "M";
		} else {
			fileSizeString = df.format((double) fileS / (1024*1024*1024)) + "G";
		}
		return fileSizeString;
	}
	
	
	
}
