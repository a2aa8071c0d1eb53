/*
 * Shows the signed-in user's profile: fixed rows filled from the cached UserInfo, a nickname row,
 * and a form whose fields and values come from the server and are drawn in a RecyclerView.
 * initParams registers for EventBus events and the USER_DATA_CHANGED broadcast, then starts three
 * independent requests: the detail (nickname), the form, and the school settings that decide
 * whether the avatar may be changed. Form values live in fromMap keyed by field id, and fromMapBf
 * holds the values as loaded. Choice rows open StudentNewChooseDialog, and its result comes back
 * as an EventBus event that updates fromMap and rebinds the list. The commit compares fromMap with
 * fromMapBf and, if anything differs, posts every value as JSON.
 */
package com.velvatra.common.app.activity.myself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.app.dialog.StudentNewChooseDialog;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.ModifyData;
import com.velvatra.common.bean.PostTecheerInfoEntity;
import com.velvatra.common.bean.SchoolInfoEntity;
import com.velvatra.common.bean.StudentNewEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.ClearEditText;
import com.velvatra.commonlib.applib.imageselector.zone.activity.UpdateNickNameActivity;
import com.velvatra.commonlib.applib.imageselector.zone.widget.BottomPopup;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Registration happens in initParams and is undone in onDestroy, so both subscribers and the
 * receiver only live while the screen exists.
 */
public class StudentNewPersonInfoActivity extends BaseTitleActivity {
	private LinearLayout mHeadParent, mPhoneParent;
	private CircleImageView mUserIcon;
	private TextView mNameView, mSexView, mPhoneView, mDepartmentView, mJobNumberView;
	private TextView mStunoView, mMajorView, mSchoolView, mClassNameView, mRxndView;
	private TextView mBirthdayView, mCardIdView, mFamilyAddrView;
	private View mSexLine, mDepartmentLine, mJobNumberLine, mStunoLine, mMajorLine;
	private View mClassNameLine, mSchoolLine, mRxndLine, mBirthdayLine, mCardIdLine, mFamilyAddrLine;
	private TextView head_parent_textbt;
	//昵称
	private RelativeLayout re_nick;
	private TextView person_nick;

	/**
	 * Set by refreshUI and read by the avatar click for the photo URL, so it stays null until a
	 * cached UserInfo has been shown.
	 */
	private UserInfo.Info mInfo;
	/**
	 * Holds the pending mobile and photo. rightClick, upload and reqModifyUserInfo all read the
	 * same instance, so a photo path written here by upload is what the later request sends.
	 */
	private ModifyData modifyData=new ModifyData();
	/**
	 * Written by disposeCommitOp on the UI thread and read by reqModifyDongTai when
	 * modifyDongTaiRunnable runs, so it must be set before that task is queued.
	 */
	private String fields;
	private RecyclerView dongtai_show_rv;
	private CommonAdapter dongtaiAdapter;
	/**
	 * Backing list of the adapter. disposeDongTaiShow appends one entry per field definition, and
	 * the dialog event replaces the entry at clickPosition.
	 */
	private List<StudentNewEntity.StudentNewMapEntity> dongtaiData;
	/**
	 * fromMap maps field id to its current value, with checkbox values joined by commas. fromMapBf
	 * is the copy taken after loading. fromNameMap maps label plus option value to the option
	 * name: label "Level" and value "2" named "Senior" give the key "Level2".
	 */
	private Map<String, String> fromMap, fromMapBf,fromNameMap;
	private List<String> formList;
	private StudentNewChooseDialog studentNewChooseDialog;
	/**
	 * clickEntity and clickPosition are set when a choice row is tapped. selectDialogEnity is the
	 * entity the dialog sends back, which replaces that row.
	 */
	private StudentNewEntity.StudentNewMapEntity selectDialogEnity,clickEntity;
	private LinearLayout commit_bt_layout;
	private Button commit_btn;
	/**
	 * Index of the row whose dialog was last opened. The dialog event writes its result back at
	 * this index, so it must still point at the same row when the result arrives.
	 */
	private int clickPosition=0;
	/**
	 * Detail response from reqDetail and the only source of the nickname. Nickname events are
	 * ignored while it is null.
	 */
	private ZoneSchoolList mInfos;

	/**
	 * Field id mapped to the title and value views of the row as last bound, replaced on every
	 * bind.
	 */
	private HashMap<String,ArrayList<View>> viewMapList;


	@Override
	public int centerLayoutId() {
		return R.layout.activity_studentnewperson_info_layout;
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	/**
	 * Sends only the mobile and photo changes. If only the mobile changed, the request goes out
	 * directly. If the photo changed, the file is uploaded first, and the upload callback then
	 * runs the same request with the server path, so one call carries both values.
	 */
	@Override
	public void rightClick(View v) {

		// An empty mobile skips the format check, and a changed but invalid one stops the submit
		// before any waiting dialog appears.
		if (modifyData.isMobileChanged() && !TextUtils.isEmpty(modifyData.mobile)) {
			if (!StringUtil.checkIsMobile(modifyData.mobile)) {
				ToastManager.getInstance(getContext()).show("输入正确的手机号");
				return;
			}
		}

		if (modifyData.isMobileChanged() || modifyData.isPhotoChanged()) {
			showWaiting("正在修改用户信息...");
		}
		
		// The photo branch takes priority because modifyData.photo still holds a local file path
		// until upload replaces it with the uploaded path.
		if (modifyData.isMobileChanged() && !modifyData.isPhotoChanged()){
			RESTUtil.getRest().executeTask(modifyUserInfoRunnable); 
		}else if (modifyData.isPhotoChanged()) {
			upload(new File(modifyData.photo));
		}

		EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_SUBMIT.name(), UMengDataDistribution.ES_MINE_SUBMIT.value());
	}

	/**
	 * Binds the fixed rows, creates the form state and adapter, and wires both commit controls.
	 * initParams depends on re_nick bound here.
	 */
	@Override
	public void onCenterViewCreated(View view) {
		mHeadParent = (LinearLayout) findViewById(R.id.head_parent);
		head_parent_textbt=(TextView)findViewById(R.id.head_parent_textbt);
		mUserIcon = (CircleImageView) findViewById(R.id.head_portrait);
		mNameView = (TextView) findViewById(R.id.name);
		mSexView = (TextView) findViewById(R.id.gender);
		mSexLine = findViewById(R.id.sex_line);
		mDepartmentView = (TextView) findViewById(R.id.departmentName);
		mDepartmentLine = findViewById(R.id.department_line);
		mJobNumberView = (TextView) findViewById(R.id.jobNumber);
		mJobNumberLine = findViewById(R.id.jobNumber_line);
		mPhoneParent = (LinearLayout) findViewById(R.id.phoe_parent);
		mPhoneView = (TextView) findViewById(R.id.phone_set);
		mStunoView = (TextView) findViewById(R.id.stuno);
		mStunoLine = findViewById(R.id.stuno_line);
		mMajorView = (TextView) findViewById(R.id.major);
		mMajorLine = findViewById(R.id.major_line);
		mClassNameView = (TextView) findViewById(R.id.classname);
		mClassNameLine = findViewById(R.id.classname_line);
		mSchoolView = (TextView) findViewById(R.id.school);
		mSchoolLine = findViewById(R.id.school_line);
		mRxndView = (TextView) findViewById(R.id.rxnd);
		mRxndLine = findViewById(R.id.rxnd_line);
		mBirthdayView = (TextView) findViewById(R.id.birthday);
		mBirthdayLine = findViewById(R.id.birahday_line);
		mCardIdView = (TextView) findViewById(R.id.cardid);
		mCardIdLine = findViewById(R.id.cardid_line);
		mFamilyAddrView = (TextView) findViewById(R.id.familyaddr);
		mFamilyAddrLine = findViewById(R.id.familyaddr_line);
		//修改昵称
		re_nick = (RelativeLayout) findViewById(R.id.re_nick);
		person_nick = (TextView) findViewById(R.id.person_nick);

		//动态表单
		dongtai_show_rv=(RecyclerView)findViewById(R.id.dongtai_show_rv);
		dongtaiData=new ArrayList<>();
		fromMap=new HashMap<>();
		fromMapBf=new HashMap<>();
		fromNameMap=new HashMap<>();
		formList=new ArrayList<>();
		viewMapList=new HashMap<>();
		studentNewChooseDialog=new StudentNewChooseDialog();
		// Each row is drawn from its field definition. "radio" and "checkbox" use the choice
		// layout, "input" and "textarea" use the edit layout, and any other or missing type hides
		// both.
		dongtaiAdapter=new CommonAdapter<StudentNewEntity.StudentNewMapEntity>(this,R.layout.layout_dongtai_listview,dongtaiData){
			@Override
			protected void convert(ViewHolder baseViewHolder, StudentNewEntity.StudentNewMapEntity item, final int position) {
				final StudentNewEntity.StudentNewMapEntity studentNewMapEntity=item;
				// A null type becomes "", which falls through to the branch that hides both
				// layouts.
				String type=DataConvertUtils.StringIsNullConvert(item.getType(),"");
				if (type.equals("radio") || type.equals("checkbox")){
					baseViewHolder.getView(R.id.item_ed_layout).setVisibility(View.GONE);
					baseViewHolder.getView(R.id.item_choose_layout).setVisibility(View.VISIBLE);
					baseViewHolder.setText(R.id.item_choose_title_tv, DataConvertUtils.StringIsNullConvert(item.getLabel(),""));
					// A missing value shows as empty. For a checkbox the value is a
					// comma-separated list of option values.
					String value=DataConvertUtils.StringIsNullConvert(fromMap.get(studentNewMapEntity.getId()),"");
					if (type.equals("radio")){
						// Shows the option name found under label plus value. For example, label
						// "Grade" with value "2" looks up "Grade2", and an unknown pair shows
						// empty text.
						baseViewHolder.setText(R.id.item_choose_right_tv,DataConvertUtils.StringIsNullConvert(fromNameMap.get(studentNewMapEntity.getLabel()+value),""));
						//添加标记
						for (int k=0;k<studentNewMapEntity.getAttr().getActions().size();k++) {
							if (value.equals(studentNewMapEntity.getAttr().getActions().get(k).getValue())){
								studentNewMapEntity.getAttr().getActions().get(k).setSelected(true);
							}
						}
					}else if (type.equals("checkbox")){
						// Builds the displayed names with commas between them and none at the end.
						// For example, value "1,3" with names A and C gives "A,C".
						String showBoxValue="";
						if (!value.equals("")){
							String[] valueBox=value.split(",");
							for (int k=0;k<valueBox.length;k++){
								if (k==valueBox.length-1){
									showBoxValue = showBoxValue+DataConvertUtils.StringIsNullConvert(fromNameMap.get(studentNewMapEntity.getLabel()+valueBox[k]), "");
								}else {
									showBoxValue = showBoxValue+DataConvertUtils.StringIsNullConvert(fromNameMap.get(studentNewMapEntity.getLabel()+valueBox[k]), "") + ",";
								}
							}
							//添加标记
							for (int k=0;k<studentNewMapEntity.getAttr().getActions().size();k++) {
								for (int j = 0; j <valueBox.length; j++) {
									if (valueBox[j].equals(studentNewMapEntity.getAttr().getActions().get(k).getValue())) {
										studentNewMapEntity.getAttr().getActions().get(k).setSelected(true);
									}
								}
							}
						}
						baseViewHolder.setText(R.id.item_choose_right_tv,showBoxValue);
					}
					if (type.equals("radio")){
						// Remembers the row and its position, then shows the dialog only when it
						// is not already visible, so a double tap opens it once. "单选" and "多选" are
						// the same strings the event handler compares against KEY_DESC.
						baseViewHolder.setOnClickListener(R.id.item_choose_layout, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickEntity=studentNewMapEntity;
								clickPosition=position;
								if (studentNewChooseDialog!=null && !studentNewChooseDialog.isVisible()){
									studentNewChooseDialog.setDialogInfo(studentNewMapEntity,"单选");
									studentNewChooseDialog.show(getFragmentManager(),"");
								}
							}
						});
					}else if (type.equals("checkbox")){
						baseViewHolder.setOnClickListener(R.id.item_choose_layout, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickEntity=studentNewMapEntity;
								clickPosition=position;
								if (studentNewChooseDialog!=null && !studentNewChooseDialog.isVisible()){
									studentNewChooseDialog.setDialogInfo(studentNewMapEntity,"多选");
									studentNewChooseDialog.show(getFragmentManager(),"");
								}
							}
						});
					}
				}else if (type.equals("input") || type.equals("textarea")){
					baseViewHolder.getView(R.id.item_ed_layout).setVisibility(View.VISIBLE);
					baseViewHolder.getView(R.id.item_choose_layout).setVisibility(View.GONE);
					baseViewHolder.setText(R.id.item_ed_title_tv,DataConvertUtils.StringIsNullConvert(item.getLabel(),""));
					final ClearEditText editText=(ClearEditText)baseViewHolder.getView(R.id.item_ed_editText);
					// Holders are recycled, so the watcher stored in the tag by the previous bind
					// is removed first. Without this, the setText below would make the old watcher
					// write this row's text under another row's id.
					TextWatcher oldWatcher=(TextWatcher)editText.getTag(R.id.item_ed_editText);
					if (oldWatcher!=null){
						editText.removeTextChangedListener(oldWatcher);
					}
					// The text is set before the new watcher is attached, so filling the field
					// does not itself write into fromMap.
					editText.setText(DataConvertUtils.StringIsNullConvert(fromMap.get(studentNewMapEntity.getId()),""));
					editText.setHint(DataConvertUtils.StringIsNullConvert(item.getAttr().getPlaceholder(),""));
					if (type.equals("input")){
						editText.setSingleLine(true);
						TextWatcher watcher=new TextWatcher() {
							public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							}

							public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							}

							public void afterTextChanged(Editable editable) {
								// Every edit goes straight into fromMap under the field id. This
								// is how the commit sees typed text without reading the views.
								fromMap.put(studentNewMapEntity.getId(),editable.toString());
							}
						};
						editText.addTextChangedListener(watcher);
						editText.setTag(R.id.item_ed_editText,watcher);
						editText.setGravity(Gravity.LEFT);
					} else if (type.equals("textarea")){
						// The title shows the line limit. A null rows value counts as 1, the same
						// default used for setLines and MAX_INPUT_LINES.
						baseViewHolder.setText(R.id.item_ed_title_tv,DataConvertUtils.StringIsNullConvert(item.getLabel(),"")+"\n(限"+ DataConvertUtils.IntIsNullConvert(item.getAttr().getRows(),1)+"行)");
						editText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						editText.setSingleLine(false);
						editText.setHorizontalScrollBarEnabled(false);
						editText.setVerticalScrollBarEnabled(false);
						editText.setGravity(Gravity.TOP);
						editText.setLines(DataConvertUtils.IntIsNullConvert(item.getAttr().getRows(),1));
						final int MAX_INPUT_LINES=DataConvertUtils.IntIsNullConvert(item.getAttr().getRows(),1);
						TextWatcher watcher=new TextWatcher() {
							public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							}

							// When the text wraps past the allowed rows, one character is removed.
							// setText fires this watcher again, so removal repeats until the text
							// fits. For example, with rows 2, a newline that opens a third line is
							// dropped.
							public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
								int lineCount = editText.getLineCount();
								if (lineCount > MAX_INPUT_LINES) {
									deleteExtra();
								}
							}

							public void afterTextChanged(Editable editable) {
								fromMap.put(studentNewMapEntity.getId(),editable.toString());
							}

							private void deleteExtra() {
								String content = editText.getText().toString();
								// Drops the last character of the whole text, wherever the cursor
								// is, and then moves the cursor to the end.
								content = content.substring(0, content.length() - 1);
								editText.setText(content);
								editText.setSelection(editText.getText().length());  //设置光标在指定位置
							}
						};
						editText.addTextChangedListener(watcher);
						editText.setTag(R.id.item_ed_editText,watcher);
					}
				}else {
					baseViewHolder.getView(R.id.item_ed_layout).setVisibility(View.GONE);
					baseViewHolder.getView(R.id.item_choose_layout).setVisibility(View.GONE);
				}
				// Records which two views belong to this field id for the row's current type. The
				// other types store an empty list.
				List<View> viewwList=new ArrayList<>();
				viewwList.clear();
				if (type.equals("radio") || type.equals("checkbox")){
					viewwList.add(baseViewHolder.getView(R.id.item_choose_title_tv));
					viewwList.add(baseViewHolder.getView(R.id.item_choose_right_tv));
				}else if (type.equals("input") || type.equals("textarea")){
					viewwList.add(baseViewHolder.getView(R.id.item_ed_title_tv));
					viewwList.add(baseViewHolder.getView(R.id.item_ed_editText));
				}
				viewMapList.put(""+studentNewMapEntity.getId(),new ArrayList<View>(viewwList));
			}
		};

		dongtai_show_rv.setAdapter(dongtaiAdapter);
		// The adapter is handed to RvHelper as well as being set directly above.
		RvHelper.initRecyclerViewV(this,dongtai_show_rv,dongtaiAdapter);

		commit_bt_layout=(LinearLayout)findViewById(R.id.commit_bt_layout);
		commit_btn=(Button)findViewById(R.id.commit_btn);

		// The layout and the button inside it both start the same commit.
		commit_bt_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disposeCommitOp();
			}
		});

		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disposeCommitOp();
			}
		});

		showRightBtn();
		setRightBtnTxt("完成");
	}

	/**
	 * Makes sure every text row has an entry in fromMap, then compares against the loaded copy.
	 * The request is sent only if at least one value differs.
	 */
	private void disposeCommitOp(){
		//遍历所有的输入控件是否修改了值
		for (int i=0;i<dongtaiAdapter.getDatas().size();i++){
			StudentNewEntity.StudentNewMapEntity itemData=(StudentNewEntity.StudentNewMapEntity)dongtaiAdapter.getDatas().get(i);
			if (itemData.getType().equals("input") || itemData.getType().equals("textarea")){
				// The text watchers set in convert keep fromMap current for input rows, so rows
				// never bound keep their loaded value. A missing value is stored as an empty string.
				fromMap.put(itemData.getId(),DataConvertUtils.StringIsNullConvert(fromMap.get(itemData.getId()),""));
			}
		}

		// A key counts as changed when its value differs from the copy. A text field that had no
		// loaded value is stored as "" above, and fromMapBf returns null for it, so such a field
		// counts as changed.
		boolean unchanged = true;
		for (String key : fromMap.keySet()) {
			if (!fromMap.get(key).equals(fromMapBf.get(key))) {
				unchanged = false;
				break;
			}
		}
		if (!unchanged) {
			Gson gson = new Gson();
			// The whole map is sent, unchanged fields included, with their loaded values.
			fields = gson.toJson(fromMap);
			LogUtils.i("post的传递的fields数据：" + fields);
			RESTUtil.getRest().executeTask(modifyDongTaiRunnable);
		} else {
			ToastManager.getInstance(StudentNewPersonInfoActivity.this).show("你没有修改任何值，没有执行保存操作");
		}
	}

	/**
	 * hideRight hides the 完成 button that showRightBtn enabled in onCenterViewCreated, so
	 * rightClick is not reachable from the title bar while it stays hidden.
	 */
	@Override
	public void initParams() {
		EventBus.getDefault().register(this);
		AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
		hideRight();
		re_nick.setVisibility(View.VISIBLE);
		setMiddleTxt("我的资料");
		loadData();
	}

	/**
	 * The three tasks run independently, and each callback calls hideWaiting, so the order in
	 * which they finish does not matter to the UI.
	 */
	private void loadData() {
		RESTUtil.getRest().executeTask(mreqDetailRunnable);
		RESTUtil.getRest().executeTask(getUserDongTaiInfoRunnable);
		RESTUtil.getRest().executeTask(getScoolsDetailInfoRunnable);
	}

	/**
	 * Needs the cached login. Without it, the method only hides the waiting dialog and the
	 * nickname stays unset.
	 */
	private void reqDetail() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			hideWaiting();
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
		Call<ZoneSchoolList> mCall = mRestService.getMyDetail(mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<ZoneSchoolList>() {
			@Override
			public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					ZoneSchoolList mListResp = response.body();
					if (mListResp != null) {
						mInfos = mListResp;
						person_nick.setText(mInfos.getNickname());
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				hideWaiting();

			}

			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
			}
		});
	}

	@Override
	public void tryLoadDataAgin() {
		RESTUtil.getRest().executeTask(mreqDetailRunnable);
		refreshInfo();
	}

	@Override
	public void setData() {
		UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
		if (mUserInfo == null) {
			UserManager.getInstance(getApplicationContext()).getUserInfo(false);
		} else {
			refreshUI(mUserInfo);
		}
	}

	/**
	 * Returns early when the response has no inner info, leaving the rows as they were and mInfo
	 * null.
	 */
	private void refreshUI(UserInfo mUserInfo) {
		mInfo = mUserInfo.getUserInfo();
		if (mInfo == null) {
			return;
		}

		String icon = mInfo.getPhoto();
		if (!TextUtils.isEmpty(icon)) {
			Picasso.with(getContext()).load(icon)
					.placeholder(R.drawable.info_moren)
					.error(R.drawable.info_moren)
					.resize(96, 96).centerInside()
					.into(mUserIcon);
		} else {
			Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
		}

		String mUsername = mInfo.getName();
		// With no name, the stored login account is shown, and "游客" if that is missing too.
		mNameView.setText(TextUtils.isEmpty(mUsername)
				? SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", "游客") : mUsername);
		mSexView.setText(mInfo.getSex());
		mPhoneView.setText(mInfo.getPhone());
		mStunoView.setText(mInfo.getStudNo());
		mMajorView.setText(mInfo.getMajorName());
		mDepartmentView.setText(mInfo.getDepartmentName());
		mJobNumberView.setText(mInfo.getJobNumber());
		mClassNameView.setText(mInfo.getClassName());
		mSchoolView.setText(mInfo.getSchoolName());
		mRxndView.setText(mInfo.getRxnd());
		mBirthdayView.setText(mInfo.getBirthday());
		// The card number passes through StringUtil.hiddenCardId with 4 and '*' before display.
		mCardIdView.setText(StringUtil.hiddenCardId(mInfo.getCardId(), 4, '*'));
		mFamilyAddrView.setText(mInfo.getFamilyAddress());

		refreshInfo();
	}

	/**
	 * Shows the extra rows for the teacher or student role. Any other client type leaves the rows
	 * as the layout defines them.
	 */
	private void refreshInfo() {
		ClientType mClientType = AppUtil.getAccountType(getContext());
		if (mClientType == ClientType.TEACHER) {
			refreshTeacherInfo();
		} else if (mClientType == ClientType.STUDENT) {
			refreshStudentInfo();
		}
	}
	
	 private void refreshTeacherInfo() {
		 setVisiable(mSexView, true);
		 mSexLine.setVisibility(View.VISIBLE);
		 setVisiable(mDepartmentView, true);
		 mDepartmentLine.setVisibility(View.VISIBLE);
		 setVisiable(mJobNumberView, true);
		 mJobNumberLine.setVisibility(View.VISIBLE);
	}

	private void refreshStudentInfo() {
		 setVisiable(mSexView, true);
		 mSexLine.setVisibility(View.VISIBLE);
		 setVisiable(mStunoView, true);
		 mStunoLine.setVisibility(View.VISIBLE);
		 setVisiable(mMajorView, true);
		 mMajorLine.setVisibility(View.VISIBLE);
		 setVisiable(mClassNameView, true);
		 mClassNameLine.setVisibility(View.VISIBLE);
		 setVisiable(mSchoolView, true);
		 mSchoolLine.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggles the parent so the whole row, label and value, appears or disappears. Every call in
	 * this class passes true, and it requires the view's parent to be a ViewGroup.
	 */
	private void setVisiable(View view, boolean visiable) {
		ViewGroup parent = (ViewGroup) view.getParent();
		parent.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setListener() {
		mUserIcon.setOnClickListener(this);
		mHeadParent.setOnClickListener(this);
		mPhoneParent.setClickable(false);
		re_nick.setOnClickListener(this);
	}

	/**
	 * The head row opens the picture popup. The icon opens the pending local photo if one was
	 * picked, otherwise the server photo URL. The nickname row passes the current nickname, or ""
	 * before the detail has loaded.
	 */
	@Override
	public void onOtherClick(View v) {
		int id = v.getId();
		if (id == mHeadParent.getId()){
			new BottomPopup(getContext()).show(getWindow().getDecorView());
		}else if (id == mUserIcon.getId()){
			skipToActivity(ImageDetailActivity.class, new String[]{"KEY_IMG_URL"},
					new String[]{modifyData.isPhotoChanged() ? modifyData.photo : mInfo.getPhoto()});
		}else if (id == mPhoneParent.getId()){
			skipToActivity(ChangePhoneActivity.class);
		}else if (id == re_nick.getId()){
			String nikename = "";
			if(mInfos != null) {
				nikename = mInfos.getNickname();
			}
			skipToActivity(UpdateNickNameActivity.class, "KEY_RESULT", nikename);
		}
	}

	/**
	 * RESTUtil runs this task, and reqDetail inside it queues the actual call with enqueue, whose
	 * callback updates the views.
	 */
	Runnable mreqDetailRunnable = new Runnable() {
		@Override
		public void run() {
			reqDetail();
		}
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		AppUtil.unregistBroadcast(getContext(), mUserReceiver);
	}
	/**
	 * Priority 1 makes this subscriber run before default-priority ones, which is what lets the
	 * picture branch below cancel delivery before the me tab sees the event.
	 */
	@Subscribe(priority = 1)
	public <T> void onEventMainThread(DataChanged<Bundle> data){
		if (data != null) {
			if ((data.getMsg() instanceof Bundle) ) {
				Bundle mBundle = data.getMsg();
				// Dialog result for a choice row. For a single choice, the selected values are
				// concatenated with no separator. For a multiple choice, they are joined with
				// commas. For example, options 1, 2 and 3 with 1 and 3 selected give "1,3".
				if (mBundle.getString("code", "") != null && mBundle.getString("code", "").equals("新个人资料")) {
					selectDialogEnity = (StudentNewEntity.StudentNewMapEntity) mBundle.getSerializable("KSY_DATA");
					String Flag = mBundle.getString("KEY_DESC", "");
					String showText = "";
					List<String> boxSelList = new ArrayList<String>();
					for (int i = 0; i < selectDialogEnity.getAttr().getActions().size(); i++) {
						if (selectDialogEnity.getAttr().getActions().get(i).isSelected()) {
							if (Flag.equals("单选")) {
								showText = showText + selectDialogEnity.getAttr().getActions().get(i).getValue();
							} else if (Flag.equals("多选")) {
								boxSelList.add(selectDialogEnity.getAttr().getActions().get(i).getValue());
							}
						}
					}
					for (int j = 0; j < boxSelList.size(); j++) {
						if (j == boxSelList.size() - 1) {
							showText = showText + boxSelList.get(j);
						} else {
							showText = showText + boxSelList.get(j) + ",";
						}
					}
					LogUtils.i("页面获取的弹窗传递的值：" + selectDialogEnity.toString());
					LogUtils.i("页面获取的操作值：" + showText);
					// The chosen values replace the field's entry in fromMap, and the text rows
					// are then given entries as well.
					fromMap.put(selectDialogEnity.getId(), showText);
					//修改的时候接口需要每个项目都传，不需要传的就传原值
					for (int i=0;i<dongtaiAdapter.getDatas().size();i++){
						StudentNewEntity.StudentNewMapEntity itemData=(StudentNewEntity.StudentNewMapEntity)dongtaiAdapter.getDatas().get(i);
						if (itemData.getType().equals("input") || itemData.getType().equals("textarea")){
							// The text watchers set in convert already keep typing in fromMap, so
							// the rebind after notifyDataSetChanged below loses nothing. The
							// interface needs every field sent, with untouched ones carrying their
							// original value.
							fromMap.put(itemData.getId(),DataConvertUtils.StringIsNullConvert(fromMap.get(itemData.getId()),""));
						}
					}

					// The returned entity replaces the row at clickPosition, and rebinding shows
					// its option names and selected marks.
					dongtaiData.set(clickPosition,selectDialogEnity);
					dongtaiAdapter.notifyDataSetChanged();

				}
			}
			
			// A picture picked in this screen's popup (code "100") is shown and uploaded at once, as
			// the me tab does (完成 stays hidden). This screen takes it before the me tab beneath,
			// whose own upload would delete the file.
			if ("100".equals(data.getMsg().getString("code"))) {
				EventBus.getDefault().cancelEventDelivery(data);
				// Only the first picked path is used, and an empty or missing list leaves the
				// photo unchanged.
				List<String> lists = data.getMsg().getStringArrayList("KEY_PICTRUE");
				if (lists != null && !lists.isEmpty()) {
					modifyData.setPhoto(lists.get(0));
					Picasso.with(getContext()).load(new File(modifyData.photo)).placeholder(R.drawable.info_moren)
							.error(R.drawable.info_moren).resize(96, 96).centerCrop().into(mUserIcon);
					// Uploads at once without showing a waiting dialog. On success the upload
					// callback sends the profile update, and on failure it shows a toast.
					upload(new File(modifyData.photo));
				}
			}
			//昵称
			if (data.getMsg().getString("RE_NICK") != null) {
				if (data.getMsg().getString("RE_NICK").isEmpty() || mInfos == null) {
					return;
				}
				mInfos.setNickname(data.getMsg().getString("RE_NICK"));
				person_nick.setText(mInfos.getNickname());
			}
		}
	}
	
	
	@Subscribe
	public void onEventMainThread(String event) {
		modifyData.setMobile(event);
		mPhoneView.setText(modifyData.mobile);
	}
	BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent names the cache file to read, and nothing is redrawn when that file gives
			// no UserInfo.
			String action = intent.getAction();
			if ("USER_DATA_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("KEY_CACHE_NAME");
				UserInfo mUserInfo = (UserInfo) AppUtil.getCacheResp(context, fileName);
				if (mUserInfo != null) {
					refreshUI(mUserInfo);
				}
			}
		}
	};

	private Runnable getUserDongTaiInfoRunnable=new Runnable() {
		@Override
		public void run() {
			reqUserDongTaiInfo();
		}
	};

	private Runnable modifyDongTaiRunnable=new Runnable() {
		@Override
		public void run() {
			reqModifyDongTai();
		}
	};

	private Runnable modifyUserInfoRunnable=new Runnable() {
		@Override
		public void run() {
			reqModifyUserInfo();
		}
	};
	private Runnable getScoolsDetailInfoRunnable=new Runnable() {
		@Override
		public void run() {
			getScoolsDetailInfo();
		}
	};

	/**
	 * Uses the account id and the first school id from the cached login. On an error or failure,
	 * the commit controls are hidden so nothing can be submitted.
	 */
	private void reqUserDongTaiInfo() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getUCService();
		Call<StudentNewEntity> mCall = mRestService.getUserDongTaiInfo(mLoginResp.getAccountId(),""+mLoginResp.getSchoolInfo().get(0).getSchoolId(), mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<StudentNewEntity>() {
					@Override
					public void onResponse(Response<StudentNewEntity> response, Retrofit retrofit) {
						if (response.isSuccess()) {
							disposeDongTaiShow(response.body());
						} else {
							ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
							commit_bt_layout.setVisibility(View.GONE);
						}
						hideWaiting();
					}
					
					@Override
					public void onFailure(Throwable throwable) {
						hideWaiting();
						LogUtils.e(throwable.getLocalizedMessage());
						commit_bt_layout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Each map in field gives definitions in key order, and each definition becomes one row in
	 * that order. Choice options also fill fromNameMap. Each map in form gives field id to stored
	 * value, loaded into fromMap. The rows are appended to the list without clearing it first.
	 */
	public void disposeDongTaiShow(StudentNewEntity body) {
		LinkedList<Map<String,StudentNewEntity.StudentNewMapEntity>> fromShowList=body.getField();
		for (int i=0;i<fromShowList.size();i++) {
			LinkedHashMap<String,StudentNewEntity.StudentNewMapEntity> itemMap=(LinkedHashMap<String,StudentNewEntity.StudentNewMapEntity>)fromShowList.get(i);
			for (String key : itemMap.keySet()) {
				StudentNewEntity.StudentNewMapEntity mapEntity=itemMap.get(key);
				System.out.println("fromShow ,key : " + key + " value : " + mapEntity.toString());
				dongtaiData.add(mapEntity);
				//填充数据
				if (mapEntity.getType().equals("radio") || mapEntity.getType().equals("checkbox")){
					for (int j=0;j<mapEntity.getAttr().getActions().size();j++) {
						fromNameMap.put(mapEntity.getLabel() + mapEntity.getAttr().getActions().get(j).getValue(), mapEntity.getAttr().getActions().get(j).getName());
					}
				}
			}
		}

		LinkedList<Map<String,String>> fromData=body.getForm();
		for (int i=0;i<fromData.size();i++) {
			LinkedHashMap<String,String> itemMap=(LinkedHashMap<String,String>)fromData.get(i);
			for (String key : itemMap.keySet()) {
				String value=itemMap.get(key);
				System.out.println("fromData,key : " + key + " value : " + value.toString());
				fromMap.put(key,itemMap.get(key));
				formList.add(itemMap.get(key));
			}
		}
		// A separate copy is taken so that later edits to fromMap do not move the baseline that
		// disposeCommitOp compares against.
		fromMapBf=new HashMap<String,String>(fromMap);

		// The commit controls appear only when the response defined at least one field.
		if (dongtaiData.size()>0){
			commit_bt_layout.setVisibility(View.VISIBLE);
		}else {
			commit_bt_layout.setVisibility(View.GONE);
		}
		dongtaiAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the JSON built by disposeCommitOp. On success with a body, it refreshes the user info
	 * through UserManager and closes the screen. A non-success response only hides the waiting
	 * dialog.
	 */
	private void reqModifyDongTai() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getUCService();
		Call<ResultResp> mCall = mRestService.modifyDongTaiInfo(mLoginResp.getAccountId(),""+mLoginResp.getSchoolInfo().get(0).getSchoolId(),fields, mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<ResultResp>() {
					@Override
					public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
						if (response.isSuccess()) {
							ResultResp mResultResp = response.body();
							if (mResultResp != null) {
								ToastManager.getInstance(getContext()).show("修改成功");
								UserManager.getInstance(getApplicationContext()).getUserInfo(true);
								finish();
							}
						}
						hideWaiting();
					}

					@Override
					public void onFailure(Throwable throwable) {
						hideWaiting();
						LogUtils.e(throwable.getLocalizedMessage());
					}
				});
	}

	/**
	 * Chooses the teacher or student endpoint by client type, sending the current mobile and
	 * photo. Teachers send them wrapped in PostTecheerInfoEntity, students as separate arguments.
	 */
	private void reqModifyUserInfo() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<ResultResp> mCall = null;
		ClientType mClientType = AppUtil.getClientType(getContext());
		if (ClientType.TEACHER == mClientType) {
			mCall = mRestService.modifyTeacherInfo(mLoginResp.getAccountId(),
					new PostTecheerInfoEntity(modifyData.mobile, modifyData.photo), mLoginResp.getAccessToken());
		} else if (ClientType.STUDENT == mClientType) {
			mCall = mRestService.modifyStudentInfo(mLoginResp.getAccountId(),
					modifyData.mobile, modifyData.photo, mLoginResp.getAccessToken());
		}
		mCall.enqueue(new retrofit.Callback<ResultResp>() {
			@Override
			public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					ResultResp mResultResp = response.body();
					// Success needs a body whose isResult is true. Otherwise the screen stays
					// unchanged, with no message.
					if (mResultResp != null && mResultResp.isResult()) {
						ToastManager.getInstance(getContext()).show("修改成功");
						UserManager.getInstance(getApplicationContext()).getUserInfo(true);
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				hideWaiting();
				
			}
			
			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
				LogUtils.e(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * Deletes the local file as soon as a response arrives. It expects a JSON list of strings and
	 * keeps the first as the photo. For example, ["p/a.jpg"] makes modifyData.photo "p/a.jpg"
	 * before modifyUserInfoRunnable sends it.
	 */
	private void upload(final File uploadFile) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		UploadManager mUploadManager = new UploadManager (getContext(), null);
		mUploadManager.addNewSyncUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {
			@Override
			public boolean onResponse(ResponseStream stream) {
				try {
					uploadFile.delete();
					String result = stream.readString();
					Gson gson = new Gson();
					Type type = new TypeToken<List<String>>(){}.getType();
					List<String> paths = gson.fromJson(result, type);
					// An empty or unparsable list, or a read error, makes onFinished receive
					// false, which hides the waiting dialog and shows the avatar failure toast.
					if (paths == null || paths.isEmpty()) {
						return false;
					} else {
						modifyData.setPhoto(paths.get(0));
						return true;
					}
				} catch (IOException e) {
				}
				return false;
			}
			
			@Override
			public void onFinished(Boolean result) {
			    if (result){
			    	RESTUtil.getRest().executeTask(modifyUserInfoRunnable);
			    } else {
			    	hideWaiting();
			    	ToastManager.getInstance(getContext()).show("修改用户头像失败");
			    }
			}
		});
	}

	/**
	 * Reads the upload flag for the account's role, treating a missing flag as "1". "0" shows the
	 * button with the other background and removes the head row listener, so the picture popup
	 * cannot open. "1" keeps the row clickable, and any other value leaves the button as laid out.
	 */
	private void getScoolsDetailInfo() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// With no network, a toast is shown and the request is skipped, so the head row keeps its
		// listener from setListener.
		if (showNetErrorToast()) {
			return;
		}
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<SchoolInfoEntity> mCall = mRestService.getScoolsDetailInfo(""+mLoginResp.getSchoolInfo().get(0).getSchoolId(), mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<SchoolInfoEntity>() {
			@Override
			public void onResponse(Response<SchoolInfoEntity> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					SchoolInfoEntity mSchoolInfo = response.body();
					ClientType mClientType = AppUtil.getClientType(getContext());
					if (ClientType.TEACHER == mClientType) {
						if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadTea(), "1").equals("0")){
							head_parent_textbt.setVisibility(View.VISIBLE);
							head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_ng_student_selector);
							mHeadParent.setOnClickListener(null);
						}else if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadTea(), "1").equals("1")){
							head_parent_textbt.setVisibility(View.VISIBLE);
							head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_blue_selector);
						}
					} else if (ClientType.STUDENT == mClientType) {
						if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadStu(), "1").equals("0")){
							head_parent_textbt.setVisibility(View.VISIBLE);
							head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_ng_student_selector);
							mHeadParent.setOnClickListener(null);
						}else if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadStu(), "1").equals("1")){
							head_parent_textbt.setVisibility(View.VISIBLE);
							head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_g_student_selector);
						}
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				hideWaiting();

			}

			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
				LogUtils.e(throwable.getLocalizedMessage());
			}
		});
	}
}
