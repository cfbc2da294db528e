/*
 * Sets up a list setting for photo resolution: the base class gets the title and the capture-size
 * command, and this subclass supplies the options.
 */
package com.example.truelike.activity;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

public class DevicePhotoResolution extends DeviceListSetting {

	public DevicePhotoResolution() {
		super(R.string.paizhao_fenbianlv, HttpUtils.SetCaptureSize);
	}

	@Override
	protected List<GraphicItem> getDataList() {
		// The shared list stays empty until Commend.init() fills it with eight unselected items,
		// ids "0" to "7" matching their row.
		return Commend.photoResolutiondatalist;
	}
}
