package com.velvatra.common.ease.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseAlertDialog;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSwitchButton;
import com.zenvotra.veducloud.R;

/**
 * Lets the user enter a group name and introduction and choose public or private and whether
 * members may invite. It then picks members in another screen and creates the group on a
 * background thread when that screen returns.
 */
public class NewGroupActivity extends EMBaseActivity {
	private EditText groupNameEditText;
	private ProgressDialog progressDialog;
	private EditText introductionEditText;
	private ZoneSwitchButton checkBox;
	private ZoneSwitchButton memberCheckbox;
	private LinearLayout openInviteContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Student clients get their own layout, and both layouts are read with the same view ids
		// below.
		if (AppUtil.getClientType(getBaseContext()).equals(
				ClientType.STUDENT)) {
			setContentView(R.layout.em_activity_new_group_student);
		} else {
			setContentView(R.layout.em_activity_new_group);
		}
        
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
		checkBox = (ZoneSwitchButton) findViewById(R.id.cb_public);
		memberCheckbox = (ZoneSwitchButton) findViewById(R.id.cb_member_inviter);
		openInviteContainer = (LinearLayout) findViewById(R.id.ll_open_invite);

		// Toggling public also shows or hides the invite option row. INVISIBLE keeps the row's
		// space in the layout, so nothing below it shifts.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkBox.isSwitchOpen()) {
					checkBox.openSwitch();
					openInviteContainer.setVisibility(View.VISIBLE);
				} else {
					checkBox.closeSwitch();
					openInviteContainer.setVisibility(View.INVISIBLE);
				}
			}

		});
		// Only flips the switch; its state is read later, when a public group is created.
		memberCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!memberCheckbox.isSwitchOpen()) {
					memberCheckbox.openSwitch();
				} else {
					memberCheckbox.closeSwitch();
				}
			}
		});

	}

	/**
	 * 新建群组
	 */
	public void save(View v) {
		String name = groupNameEditText.getText().toString();
		// An empty name shows an alert and stops here. A non-empty one opens the contact picker
		// with request code 0, and the group is created only when that picker returns RESULT_OK.
		if (TextUtils.isEmpty(name)) {
			new EaseAlertDialog(this, R.string.Group_name_cannot_be_empty)
					.show();
		} else {
			// 选择群成员
			startActivityForResult(
					new Intent(this, GroupPickContactsActivity.class)
							.putExtra("groupName", name), 0);
		}
		// Runs after either branch, so the analytics event is logged even when the name was empty.
		EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_CHAT_NEWQL.name(), UMengDataDistribution.ES_CHAT_NEWQL.value());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final String creatingMsg = getResources().getString(
				R.string.Is_to_create_a_group_chat);
		final String createFailedMsg = getResources().getString(
				R.string.Failed_to_create_groups);
		// Only the result code is checked, not the request code, so a cancelled picker does
		// nothing.
		if (resultCode == RESULT_OK) {
			// 新建群组
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(creatingMsg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// The dialog is shown first and dismissed at once when there is no network, so the
			// user sees the toast and stays on this screen.
			if (!AppUtil.checkNetState(getApplicationContext())) {
				progressDialog.dismiss();
				ToastManager
						.getInstance(getApplicationContext())
						.show(getResources().getString(R.string.no_net_common));
				return;
			}
			// The SDK create calls run off the UI thread. Both outcomes go back through
			// runOnUiThread because dismissing the dialog, showing toasts and finishing must
			// happen there.
			new Thread(new Runnable() {
				public void run() {
					// 调用接口创建群组
					String groupName = groupNameEditText.getText().toString()
							.trim();
					String desc = introductionEditText.getText().toString();
					// Member ids come from the picker's returned intent. The group name is re-read
					// from the field and trimmed, so it can differ from the untrimmed name passed
					// to the picker.
					String[] members = data.getStringArrayExtra("newmembers");
					try {
						// The public branch passes the member-invite switch state, while the
						// private branch below passes a fixed true. Both pass 200 as the last
						// argument.
						if (checkBox.isSwitchOpen()) {
							EMGroupManager.getInstance().createPublicGroup(
									groupName, desc, members,
									memberCheckbox.isSwitchOpen(), 200);
							
						} else {
							// 创建不公开群
							EMGroupManager.getInstance().createPrivateGroup(
									groupName, desc, members, true, 200);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								// RESULT_OK tells the caller a group was created before this
								// screen closes.
								setResult(RESULT_OK);
								finish();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								// The failure text is the resource string followed directly by the
								// exception's localized message, with no separator.
								ToastManager.getInstance(NewGroupActivity.this).show(createFailedMsg
										+ e.getLocalizedMessage());
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	public void back(View view) {
		// Closes without setting a result, so the caller sees RESULT_CANCELED.
		finish();
	}

}
