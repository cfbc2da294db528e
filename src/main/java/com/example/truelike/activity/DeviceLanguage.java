/*
 * Offers the ten Commend.languagedatalist rows, ids "0" to "9", filled by Commend.init().
 * DeviceListSetting sends the tapped id appended to HttpUtils.SetLanguage.
 */
package com.example.truelike.activity;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

public class DeviceLanguage extends DeviceListSetting {

	public DeviceLanguage() {
		super(R.string.title_language, HttpUtils.SetLanguage);
	}

	@Override
	protected List<GraphicItem> getDataList() {
		return Commend.languagedatalist;
	}
}
