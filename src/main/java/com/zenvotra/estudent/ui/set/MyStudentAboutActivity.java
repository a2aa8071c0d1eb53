/*
 * Runs an about screen inside a title-bar base activity: it labels the product name, version text
 * and image by client type and channel, and sends six buttons through the shared onOtherClick
 * dispatcher. One flag, isAppVersionShow, is read and flipped by two tap listeners, so the version
 * text alternates whichever view is tapped. The update check compares a cached latest version
 * string with the installed version, then shows either the update popup or a toast. Sharing builds
 * a ShareAction whose failures go to umShareListener, which checks whether the target app is
 * installed.
 */
package com.zenvotra.estudent.ui.set;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.common.app.activity.AboutDetailWebActivity;
import com.velvatra.common.app.activity.myself.AppDownloadQRCodeAcitvity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ChannelVersion;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DialogUtil;
import com.velvatra.common.utils.PropertiesUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.update.UpdateVersionUtil;
import com.velvatra.common.utils.update.VersionInfo;
import com.zenvotra.estudent.EStudentApplication;
import com.zenvotra.estudent.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class MyStudentAboutActivity extends BaseTitleActivity {
	private TextView mVersionNumberView;
	private Button mVersionUpdate;
	private Button appBtn;
	private Button functionBtn;
	private Button helpBtn;
	private Button yszcBtn;
	private Button yhxyBtn;
    private TextView version_name;

	/**
	 * Assigned only in UpdataApp; if the client type is neither TEACHER nor STUDENT it keeps its
	 * previous value, null on first use.
	 */
	private String apkName;

	private DialogUtil mDialogUtil;
	/**
	 * True while the short display version is shown, so the next tap on the name or the image
	 * switches to the full build version.
	 */
	private boolean isAppVersionShow = true;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_person_about_layout;
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	/**
	 * Builds a share sheet limited to displaylist, with text and a web link titled from the
	 * current app name; results and errors go to umShareListener.
	 */
	@Override
	public void rightClick(View v) {
            //分享
            String productName = AppUtil.getCurrAppName(this);
            String shareDes = String.format("%s为职业院校教师和学生提供移动化管理、教学、学习、生活等服务", productName);
            String url;
            ShareAction share = new ShareAction(this).setDisplayList(displaylist).withText(shareDes);
            // Only the COMMON channel gets the first link; every other channel value falls through
            // to the second.
            if (AppUtil.getChannelVersion(this) == ChannelVersion.COMMON) {
                url = "http://www.app-vendor.example/appxz1.html";
            } else {
                url = "http://www.channel-partner.example/gsapp.html";
            }
            UMWeb web = new UMWeb(url);
            web.setTitle(String.format("%s客户端",productName));
            share.withMedia(web)
                    .setCallback(umShareListener)
                    .open();
	}

	@Override
	public void onOtherClick(View v) {
		// Compares by view id, so every button field must already be assigned in
		// onCenterViewCreated; a click that matches no branch does nothing.
		int resourceId = v.getId();
		if (resourceId == mVersionUpdate.getId()) {
			UpdataApp();
		}else if(resourceId == appBtn.getId()){
            this.skipToActivity(AppDownloadQRCodeAcitvity.class);
		}else if(resourceId == functionBtn.getId()){
            // The key and value arrays are paired by position, so the title and the URL must stay
            // in the same order as their keys.
            this.skipToActivity(AboutDetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{"功能介绍","http://s.app-vendor.example/app_Help/rename/index.html"});
        }else if(resourceId == helpBtn.getId()){
            this.skipToActivity(AboutDetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{"使用帮助","https://s.app-vendor.example/app_Help/apphelp.html"});
		}else if(resourceId == yszcBtn.getId()){
            this.skipToActivity(AboutDetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{"隐私政策","https://s.app-vendor.example/app_ysop/appYSZC.html"});
		}else if(resourceId == yhxyBtn.getId()){
            this.skipToActivity(AboutDetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{"用户协议","https://s.app-vendor.example/app_ysop/appYHXX.html"});
		}
	}

	@Override
	public void onCenterViewCreated(View centerView) {
        // The right title button is hidden here, so rightClick is only reached if some other code
        // shows that button again.
        hideRight();

		version_name = (TextView) findViewById(R.id.version_name);
		// Each switch handles only COMMON and GAN_SU; for any other channel the label keeps
		// whatever text the layout gives it.
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			switch (AppUtil.getChannelVersion(getContext())) {
				case COMMON:
					version_name.setText("e智教-学生端");
					break;
				case GAN_SU:
				 	version_name.setText("职教云-学生端");
					break;
			}
		}else {
			switch (AppUtil.getChannelVersion(getContext())) {
				case COMMON:
					version_name.setText("e智教-教师端");
					break;
				case GAN_SU:
					version_name.setText("职教云-教师端");
					break;
			}
		}
		mVersionNumberView = (TextView) findViewById(R.id.version_number);
		// Tapping the name toggles between the full build version and the short display version
		version_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This branch appends an extra line and suffix that the image listener's matching
				// branch leaves out, so the full text shown depends on which view was tapped.
				if (isAppVersionShow) {
					mVersionNumberView.setText(String.format("当前版本 V  %s%s",
							AppUtil.getCurrentVersion(getContext()),
							PropertiesUtils.findPropertiesByKey(getContext(), "version")) + "\n2021-09-28" + " r");
					isAppVersionShow = false;
				} else {
					mVersionNumberView.setText(String.format("当前版本 V%s", "  3.0.4  "));
					isAppVersionShow = true;
				}
			}
		});
		mVersionUpdate = (Button) findViewById(R.id.version_update_btn);
		appBtn = (Button) findViewById(R.id.btn_app_qrcode);
		functionBtn = (Button) findViewById(R.id.btn_app_function);
		yszcBtn = (Button) findViewById(R.id.btn_app_yszc);
		yhxyBtn = (Button) findViewById(R.id.btn_app_yhxy);
		helpBtn = (Button) findViewById(R.id.btn_app_helper);

		ImageView version_image = (ImageView) findViewById(R.id.version_image);
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			version_image.setImageResource(R.drawable.student_rsp_success);
		}else{
			version_image.setImageResource(R.drawable.teacher_success_img);
		}

		// Shares isAppVersionShow with the name listener, so tapping the name and then the image
		// goes from full back to short.
		version_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAppVersionShow) {
					mVersionNumberView.setText(String.format("当前版本 V  %s%s",
							AppUtil.getCurrentVersion(getContext()),
							PropertiesUtils.findPropertiesByKey(getContext(), "version")));
					isAppVersionShow = false;
				} else {
					mVersionNumberView.setText(String.format("当前版本 V%s", "  3.0.4  "));
					isAppVersionShow = true;
				}

			}
		});

		// Uses the same app-name lookup as rightClick, so the QR button text and the share title
		// stay consistent.
		String productName = AppUtil.getCurrAppName(this);
		appBtn.setText(String.format("分享下载%s二维码",productName));
		setMiddleTxt("关于我们");
	}
	  @Override
	    public void setListener() {
	        // Dereferences the buttons found in onCenterViewCreated, so it must run after that
	        // method or these calls throw.
	        mVersionUpdate.setOnClickListener(this);
	        appBtn.setOnClickListener(this);
	        functionBtn.setOnClickListener(this);
	        yszcBtn.setOnClickListener(this);
	        yhxyBtn.setOnClickListener(this);
	        helpBtn.setOnClickListener(this);
	    }
	@Override
	public void initParams() {

	}

	@Override
	public void setData() {
		// Shows the short version text, which matches isAppVersionShow starting as true.
		mVersionNumberView.setText(String.format("当前版本 V%s", "  3.0.4  "));
	}

	/**
	 * Asks the package manager for every activity that accepts a plain-text ACTION_SEND, then
	 * keeps only those whose label matches the two names below.
	 */
	private void initShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				intent, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
				targeted.setType("text/plain");

				ActivityInfo activityInfo = info.activityInfo;

				String tmp_appName = activityInfo.loadLabel(
						getContext().getPackageManager()).toString();
				// The match is on the displayed label, so an app whose label differs, for example
				// in another locale, is skipped.
				if (!(tmp_appName.equals("微信") || tmp_appName.equals("QQ"))) {
					continue;
				}

				targeted.putExtra(Intent.EXTRA_TEXT, "分享内容");
				targeted.setPackage(activityInfo.packageName);
				targetedShareIntents.add(targeted);
			}

			if (targetedShareIntents.isEmpty()) {
				return;
			}

			// The chooser needs one main intent: the first kept target becomes it, and the rest go
			// in as EXTRA_INITIAL_INTENTS. With a single match the extra array is empty.
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "分享到");
			if (chooserIntent == null) {
				return;
			}

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			// An ActivityNotFoundException becomes a toast rather than a crash.
			try {
				startActivity(chooserIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				ToastManager.getInstance(this).show(
						"Can't find sharecomponent to share");
			}

		}
	}

	/**
	 * Reads the latest version, download URL and update HTML cached under the keys "version",
	 * "updateUrl" and "updateHtml"; a missing value comes back as an empty string.
	 */
	private void UpdataApp() {
		String latestVersion = SharedUtil.getString(getContext(), "version", "");
		String url = SharedUtil.getString(getContext(), "updateUrl", "");
		String updateHmtl = SharedUtil.getString(getContext(), "updateHtml", "");

		if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
			apkName = "Eschool_Teacher_V" + latestVersion + ".apk";
		} else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			apkName = "Eschool_Student_V" + latestVersion + ".apk";
		}
		// The installed version is the app version with the "version" property value appended, and
		// it must parse in splitVersion just like the cached one.
		String version = String.format("%s%s", AppUtil.getCurrentVersion(getContext()),
				PropertiesUtils.findPropertiesByKey(getContext(), "version"));

		if (!TextUtils.isEmpty(latestVersion)) {
			// The popup appears only when the cached version is strictly newer and a URL exists;
			// an equal or older version, or a missing URL, gives the same "already latest" toast
			// as an empty cached version.
			if (compareVersion(latestVersion, version) == 1
					&& !TextUtils.isEmpty(url)) {
				VersionInfo mVersionInfo = new VersionInfo();
				mVersionInfo.setDownloadUrl(url);
				mVersionInfo.setVersionDesc("检测到最新版本，是否马上更新");
				mVersionInfo.setVersionName(apkName);
				mVersionInfo.setHtml(updateHmtl);
				UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo,
						false, EStudentApplication.getsInstance().getAppId());
			} else {
				ToastManager.getInstance(getContext()).show("已经是最新版本了!");
			}
		} else {
			ToastManager.getInstance(getContext()).show("已经是最新版本了!");
		}
	}

	/**
	 * Parses a dot-separated version into exactly four integers, padding a three-part version with
	 * 0; it expects at least three numeric parts, and a fifth part is ignored.
	 */
	private List<Integer> splitVersion(String version) {
		String[] ver = version.split("[.]");
		int length = ver.length;
		List<Integer> verList = new ArrayList<Integer>(4);
		verList.add(0, Integer.parseInt(ver[0]));
		verList.add(1, Integer.parseInt(ver[1]));
		verList.add(2, Integer.parseInt(ver[2]));
		if (ver.length == 4) {
			verList.add(3, Integer.parseInt(ver[3]));
		} else {
			verList.add(3, 0);
		}
		return verList;
	}

	// Returns 1 if v1 is newer, -1 if older, 0 if equal
	private int compareVersion(String v1, String v2) {
		List<Integer> v1List = splitVersion(v1);
		List<Integer> v2List = splitVersion(v2);
		// Both lists always have four entries, so indexing v2List by v1List's size stays in range.
		for (int i = 0; i < v1List.size(); i++) {
			if (v1List.get(i) > v2List.get(i)) {
				return 1;
			} else if (v1List.get(i) < v2List.get(i)) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * onStart and onCancel do nothing; onResult only logs the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// A null throwable skips everything, and platforms other than the four checked below
			// get no toast.
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
				// For each platform the toast is chosen by install status: installed means a
				// generic failure message, otherwise the app is reported as missing. At most one
				// of these independent checks can match.
				if (platform.equals(SHARE_MEDIA.WEIXIN)) {
					boolean resultBl = UMShareAPI.get(MyStudentAboutActivity.this).isInstall(MyStudentAboutActivity.this, SHARE_MEDIA.WEIXIN);
					if (resultBl) {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("分享失败");
					} else {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("您没有安装微信应用，不能分享");
					}
				}
				if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
					boolean resultBl = UMShareAPI.get(MyStudentAboutActivity.this).isInstall(MyStudentAboutActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE);
					if (resultBl) {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("分享失败");
					} else {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("您没有安装微信应用，不能分享");
					}
				}
				if (platform.equals(SHARE_MEDIA.SINA)) {
					boolean resultBl = UMShareAPI.get(MyStudentAboutActivity.this).isInstall(MyStudentAboutActivity.this, SHARE_MEDIA.SINA);
					if (resultBl) {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("分享失败");
					} else {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("您没有安装新浪微博应用，不能分享");
					}
				}

				if (platform.equals(SHARE_MEDIA.QQ)) {
					boolean resultBl = UMShareAPI.get(MyStudentAboutActivity.this).isInstall(MyStudentAboutActivity.this, SHARE_MEDIA.QQ);
					if (resultBl) {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("分享失败");
					} else {
						ToastManager.getInstance(MyStudentAboutActivity.this).show("您没有安装腾讯QQ应用，不能分享");
					}
				}

			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};

	/**
	 * An instance field read at click time in rightClick; its order sets the order of the share
	 * targets.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA,
	};
}
