package com.example.truelike.util;

import com.example.truelike.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Option lists of the settings screens and flags shared between screens. Each item's id is the
 * value the camera takes and reports, and equals its row index.
 */
public class Commend {

	// Set after a download so the local album reloads.
	public static boolean fresh_Local_Image = false;
	public static boolean fresh_Local_Video = false;
	// File names picked in the local album grid.
	public static List<String> deleteFileList = new ArrayList<String>();

	// Filled by init(): cmd 2002, 1002, 2003 and 3008.
	public static List<GraphicItem> recordResolutiondatalist = new ArrayList<GraphicItem>();
	public static List<GraphicItem> photoResolutiondatalist = new ArrayList<GraphicItem>();
	public static List<GraphicItem> cycleRecord = new ArrayList<GraphicItem>();
	public static List<GraphicItem> cycleRecord_cn = new ArrayList<GraphicItem>();
	public static List<GraphicItem> cycleRecord_tw = new ArrayList<GraphicItem>();
	public static List<GraphicItem> languagedatalist = new ArrayList<GraphicItem>();

	// Filled by initlevel2(): cmd 2005, 3009, 3037, 3038 and 2011.
	public static List<GraphicItem> HS_Exposure = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_TVtype = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Ligntlv = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_StopCarlook = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_StopCarlook_cn = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_StopCarlook_tw = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor_cn = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Gsensor_tw = new ArrayList<GraphicItem>();

	/**
	 * Refills the lists of the first settings level in place, every item unselected.
	 */
	public static void init() {
		fill(recordResolutiondatalist, "1080P", "720P", "WVGA", "VGA");
		fill(photoResolutiondatalist, "12M", "10M", "8M", "5M", "3M", "2MHD", "VGA", "1.3M");
		fill(cycleRecord, "1 min", "3 min", "5 min");
		fill(cycleRecord_cn, "1分钟", "3分钟", "5分钟");
		fill(cycleRecord_tw, "1分鐘", "3分鐘", "5分鐘");
		fill(languagedatalist, "English", "Français", "Español", "Português", "Deutsch",
				"Italiano", "简体中文", "繁體中文", "Русский", "日本語");
	}

	/**
	 * Refills the lists of the advanced settings in place, every item unselected.
	 */
	public static void initlevel2() {
		fill(HS_Exposure, "-2", "-1", "0", "+1", "+2");
		fill(HS_TVtype, "NTSC", "PAL");
		fill(HS_Ligntlv, "50Hz", "60Hz");
		fill(HS_StopCarlook, "Off", "Low", "Medium", "High");
		fill(HS_StopCarlook_cn, "关闭", "低", "中", "高");
		fill(HS_StopCarlook_tw, "關閉", "低", "中", "高");
		fill(HS_Gsensor, "Off", "Low", "Medium", "High");
		fill(HS_Gsensor_cn, "关闭", "低", "中", "高");
		fill(HS_Gsensor_tw, "關閉", "低", "中", "高");
	}

	private static void fill(List<GraphicItem> list, String... names) {
		list.clear();
		for (int i = 0; i < names.length; i++) {
			list.add(new GraphicItem(String.valueOf(i), names[i], false));
		}
	}
}
