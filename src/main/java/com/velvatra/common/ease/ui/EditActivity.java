/*
 * Shows an editable text field prefilled from the "data" extra, with the "title" extra as its
 * heading and a layout chosen by client type. save hands the text back as the "data" result with
 * RESULT_OK and closes the screen.
 */
package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

public class EditActivity extends EMBaseActivity {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getClientType(getBaseContext()).equals(ClientType.STUDENT) ? R.layout.em_activity_edit_student : R.layout.em_activity_edit);  //根据登录方式设置不同的布局
		editText = (EditText) findViewById(R.id.edittext);
		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");
		if (title != null) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		}
		if (data != null)
			editText.setText(data);
		// Places the cursor after any prefilled text; with no data the length is 0.
		editText.setSelection(editText.length());

	}

	/**
	 * Takes a View so it can serve as a click handler. The result carries the current text even if
	 * the user did not change it.
	 */
	public void save(View view) {
		setResult(RESULT_OK, new Intent().putExtra("data", editText.getText().toString()));
		finish();
	}

}
