package com.welvanix.android.chart57app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resources that aapt builds hold the views of the types the code casts them to. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void layoutsHoldTheViewsTheCodeCasts() {
		Context c = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(c);
		ViewGroup basic = (ViewGroup) inflater.inflate(R.layout.layout_basic, null);
		ViewGroup top = basic.getId() == R.id.topLayout1 ? basic : (ViewGroup) basic.findViewById(R.id.topLayout1);
		assertEquals(R.id.googlemap_container, top.getChildAt(0).getId());
		ViewGroup options = (ViewGroup) inflater.inflate(R.layout.layout_dialog_options, null);
		((TabHost) options.findViewById(R.id.TabHostAll)).setup();
		assertEquals(R.id.main_layout1_gps_speedometer, inflater.inflate(R.layout.layout_gps_speedo_round, null).getId());
		assertTrue(c.getString(R.string.no_chart_folder2, "X").contains("X"));
	}
}
