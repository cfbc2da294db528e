/*
 * Uses the CN, TW or default HS_StopCarlook list, chosen by the locale country; each has four
 * rows, ids "0" to "3". The tapped id goes after HttpUtils.setStopCar.
 */
package com.example.truelike.activity;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

public class DeviceHighSettingStopcar extends DeviceListSetting {

	public DeviceHighSettingStopcar() {
		super(R.string.stopcar_jiankong, HttpUtils.setStopCar);
	}

	@Override
	protected List<GraphicItem> getDataList() {
		return byCountry(Commend.HS_StopCarlook_cn, Commend.HS_StopCarlook_tw,
				Commend.HS_StopCarlook);
	}
}
