/*
 * Shows the test outcome. The three type descriptions and the combined type code arrive as intent
 * extras. getResult first fills map from the result.json asset, mapping each type code to an array
 * of ids. onCenterViewCreated then looks up the received code and turns each id into a label from
 * types for the adapter. getResult must run before that lookup, because map starts empty.
 */
package com.zenvotra.estudent.ui.college;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvatra.common.base.BaseTitleActivity;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.bean.ResultEntity;
import com.zenvotra.estudent.ui.view.DynamicLoadingLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmissionDataActivity extends BaseTitleActivity {
	private AdmissionDataAdapter adapter;
	private DynamicLoadingLayout dllayout_data;
	private TextView tv_data, tv_data1, tv_data2, tv_data3, tv_testdata;
	/**
	 * Keyed by the combined type code, such as "RIA"; each value holds 1-based indexes into types.
	 */
	private Map<String, int[]> map = new HashMap<String, int[]>();
	/**
	 * Thirteen labels, so ids read from result.json are valid from 1 to 13.
	 */
	private String[] types = { "汽车制造与检修专业", "轨道交通运输管理专业(安检、乘务方向)",
			"旅游服务与管理专业(航空航海方向)", "建筑装饰专业", "电子技术应用专业", "机电技术应用专业",
			"机械制造技术应用专业", "数控技术应用专业", "通信运营服务专业", "建筑工程施工专业", "工程造价专业",
			"电子商务专业(现代学徒制)", "电子商务专业(HTML5)" };

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_admission_data_layout;
	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void onCenterViewCreated(View rootView) {
		setMiddleTxt("测试结果");
		hideRight();
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_data1 = (TextView) findViewById(R.id.tv_data1);
		tv_data2 = (TextView) findViewById(R.id.tv_data2);
		tv_data3 = (TextView) findViewById(R.id.tv_data3);
		tv_testdata = (TextView) findViewById(R.id.tv_testdata);
		dllayout_data = (DynamicLoadingLayout) findViewById(R.id.dllayout_data);
		Intent intent = getIntent();
		String data1 = intent.getStringExtra("one");
		String data2 = intent.getStringExtra("two");
		String data3 = intent.getStringExtra("three");
		// The combined code is built by the test screen from its top three type letters, and it is
		// also the key into map.
		String testdata = intent.getStringExtra("result");
		String data = "根据您的测试,分析出你是属于" + testdata + "型";
		tv_data.setText(data);
		tv_data1.setText(data1);
		tv_data2.setText(data2);
		tv_data3.setText(data3);
		tv_testdata.setText(testdata);
		getResult();
		List<String> infos = new ArrayList<String>();
		// Ids are 1-based: an entry of 1 selects types[0], and 13 selects types[12].
		for (int i = 0; i < map.get(testdata).length; i++) {
			infos.add(types[map.get(testdata)[i] - 1]);
		}

		adapter = new AdmissionDataAdapter(this, infos);
		dllayout_data.setAdapter(adapter);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initParams() {

	}

	@Override
	public void setData() {

	}

	/**
	 * Reads the whole asset into one string, joining lines without separators, and parses it as a
	 * JSON array. Gson converts each element into a ResultEntity. A later entry with the same type
	 * replaces an earlier one. On any exception the error is logged and map keeps the entries
	 * added before it.
	 */
	public void getResult() {
		BufferedReader bfr = null;
		try {
			InputStreamReader ips = new InputStreamReader(getResources()
					.getAssets().open("result.json"));
			bfr = new BufferedReader(ips);
			StringBuffer sbf = new StringBuffer();
			String line;
			while ((line = bfr.readLine()) != null) {
				sbf.append(line);
			}
			JSONArray jsay = new JSONArray(sbf.toString());
			Gson gson = new Gson();
			for (int i = 0; i < jsay.length(); i++) {
				JSONObject typejs = jsay.optJSONObject(i);
				ResultEntity result = gson.fromJson(typejs.toString(),
						ResultEntity.class);
				map.put(result.getType(), result.getIds());
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
			e.printStackTrace();
		} finally {
			if (bfr != null) {
				try {
					bfr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
