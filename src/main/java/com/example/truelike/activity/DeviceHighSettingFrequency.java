/*
 * Offers the two Commend.HS_Ligntlv rows, ids "0" and "1", under R.string.lignt_pinglv.
 * DeviceListSetting sends the tapped id appended to HttpUtils.setFrequency.
 */
package com.example.truelike.activity;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

public class DeviceHighSettingFrequency extends DeviceListSetting {

	public DeviceHighSettingFrequency() {
		super(R.string.lignt_pinglv, HttpUtils.setFrequency);
	}

	@Override
	protected List<GraphicItem> getDataList() {
		return Commend.HS_Ligntlv;
	}
}
