/*
 * Offers the two Commend.HS_TVtype rows, ids "0" and "1", under R.string.tv_zhishi.
 * DeviceListSetting sends the tapped id appended to HttpUtils.setTVType.
 */
package com.example.truelike.activity;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

public class DeviceHighSettingTV extends DeviceListSetting {

	public DeviceHighSettingTV() {
		super(R.string.tv_zhishi, HttpUtils.setTVType);
	}

	@Override
	protected List<GraphicItem> getDataList() {
		return Commend.HS_TVtype;
	}
}
