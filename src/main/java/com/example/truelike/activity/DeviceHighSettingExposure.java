/*
 * Shows the Commend.HS_Exposure rows under R.string.puguang. A tap sends the row's id after
 * HttpUtils.setExposure; the list stays empty until Commend.initlevel2() has run.
 */
package com.example.truelike.activity;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

public class DeviceHighSettingExposure extends DeviceListSetting {

	public DeviceHighSettingExposure() {
		super(R.string.puguang, HttpUtils.setExposure);
	}

	@Override
	protected List<GraphicItem> getDataList() {
		return Commend.HS_Exposure;
	}
}
