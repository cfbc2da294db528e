/*
 * Uses the CN, TW or default Gsensor list, chosen by the locale country; each has four rows, ids
 * "0" to "3". The tapped id goes after HttpUtils.setGesener.
 */
package com.example.truelike.activity;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

public class DeviceHighSettingGsensor extends DeviceListSetting {

	public DeviceHighSettingGsensor() {
		super(R.string.gsensor, HttpUtils.setGesener);
	}

	@Override
	protected List<GraphicItem> getDataList() {
		return byCountry(Commend.HS_Gsensor_cn, Commend.HS_Gsensor_tw,
				Commend.HS_Gsensor);
	}
}
