/*
 * Maps taps on the inherited student home layout to destination screens. onHomeFunctionClicked
 * compares the function code against fixed strings and opens the matching activity, usually
 * passing the function name as KEY_TITLE. Codes with no branch, and several listed ones, do
 * nothing. Code 31 logs in through GBApplication with the cached access token and opens
 * GBMainActivity once init finishes. Shop taps with code 29 open the given link in a web screen
 * only when showNetErrorToast returns false.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.Intent;

import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.base.gbInterface.InitCallBack;
import com.melmevex.gwifi.library.functions.loading.GBMainActivity;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.nativepage.classkaohe.KaoHeClassListActivity;
import com.velvatra.common.nativepage.kaoqintongji.KaoQinTongJIListActivity;
import com.velvatra.common.nativepage.studentspay.StudentPayCostDetailsActivity;
import com.velvatra.common.nativepage.studentsqiandao.StudentsQianDaoActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.ui.fragment.main.ESMainStudentFragment;
import com.zenvotra.estudent.ui.home.AnnouncementInfoListActivity;
import com.zenvotra.estudent.ui.home.AskforOnlineListActivity;
import com.zenvotra.estudent.ui.home.CollegeCenterActivity;
import com.zenvotra.estudent.ui.home.GradeStudentDataActivity;
import com.zenvotra.estudent.ui.home.NewPersonalSpaceUserListActivity;
import com.zenvotra.estudent.ui.home.NewsListActivity;
import com.zenvotra.estudent.ui.home.ShopWebStudentActivity;
import com.zenvotra.estudent.ui.home.SignStudentDetailActivity;
import com.zenvotra.estudent.ui.home.TakeOfferListActivity;
import com.zenvotra.estudent.ui.home.WelcomeStudentActivity;
import com.zenvotra.estudent.ui.home.attendance.AttendanceCheckActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgHomeActivity;
import com.zenvotra.estudent.ui.home.jljc.ClassAllSelectActivity;
import com.zenvotra.estudent.ui.home.jljc.JilvTypeListActivity;
import com.zenvotra.estudent.ui.home.kaoqing.AttenceActivity;
import com.zenvotra.estudent.ui.home.mail.NewPrincipalMailboxListActivity;
import com.zenvotra.estudent.ui.home.teachingevaluation.EvaluateTeacherListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainHomeNewFragment extends ESMainStudentFragment {
	@Override
	protected void onAnnounceInfoClicked() {
		// The announcement row opens the full announcement list without extras.
		skipToActivity(AnnouncementInfoListActivity.class);
	}

	@Override
	protected void onNewsInfoMoreClicked() {
		// The news "more" action opens the news list without extras.
		skipToActivity(NewsListActivity.class);
	}

	@Override
	protected void onHomeFunctionClicked(String name, String code) {

		// Codes are compared as whole strings, so a value such as "01" or " 1" matches no branch
		// and the tap is ignored.
		if ("1".equalsIgnoreCase(code)) {
			skipToActivity(NewPersonalSpaceUserListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		// 考勤管理
		else if ("2".equalsIgnoreCase(code)) {
			skipToActivity(AttendanceCheckActivity.class);
		}
		else if ("3".equalsIgnoreCase(code) || "4".equalsIgnoreCase(code)
				|| "5".equalsIgnoreCase(code)) {
			// 不处理
		}
		// 请假
		else if ("6".equalsIgnoreCase(code)) {
			// Leave requests, principal mail, online Q&A and the college center each receive the
			// tapped function's name as their title.
			skipToActivity(TakeOfferListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		// 校长信箱
		else if ("7".equalsIgnoreCase(code)) {
			skipToActivity(NewPrincipalMailboxListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		else if ("8".equalsIgnoreCase(code)) {
			// 不处理
		}
		// 在线答疑
		else if ("9".equalsIgnoreCase(code)) {
			skipToActivity(AskforOnlineListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		// 校园中心
		else if ("10".equalsIgnoreCase(code)) {
			skipToActivity(CollegeCenterActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		else if ("11".equalsIgnoreCase(code)) {
			// 不处理
		}
		else if ("12".equalsIgnoreCase(code)) {
			// 不处理
		}
		else if ("13".equalsIgnoreCase(code)) {
			// 不处理
		}
		else if ("14".equalsIgnoreCase(code)) {
			// 不处理
		}
		else if ("15".equalsIgnoreCase(code)) {
			// 不处理
		}
		else if ("20".equalsIgnoreCase(code)) {
			skipToActivity(WelcomeStudentActivity.class);
		}
		// 成绩查询
		else if ("22".equalsIgnoreCase(code)) {
			skipToActivity(GradeStudentDataActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		//签到详情
		else if("24".equalsIgnoreCase(code)) {
			skipToActivity(SignStudentDetailActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		// 学生端考勤
		else if("27".equalsIgnoreCase(code)) {
			skipToActivity(AttenceActivity.class);
		}
		// 进入GWiFi
		else if ("31".equalsIgnoreCase(code)) {
			// Reads the login cached at sign-in for the access token. The account id is passed
			// through DataConvertUtils.LongIsNullConvert with 111 as its fallback argument.
			LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
					LoginResp.class);
			final String token = mLoginResp.getAccessToken();
			// The waiting indicator stays up until one of the two InitCallBack methods hides it.
			showWaiting("");
			GBApplication.getInstance().login(
					MainHomeNewFragment.this.getContext(),
					"YOUR_GWIFI_APP_ID", "YOUR_GWIFI_APP_SECRET",
					token, DataConvertUtils.LongIsNullConvert(mLoginResp.getAccountId(), 111L),
					new InitCallBack() {
						@Override
						public void onInitFinish() {
							Intent intent = new Intent(getContext(),
									GBMainActivity.class);
							// The flag starts GBMainActivity in a new task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							hideWaiting();
						}

						@Override
						public void onInitFailed() {
							// On init failure, a network hint toast is shown and the user stays on
							// this screen.
							ToastManager.getInstance(
									MainHomeNewFragment.this.getContext()).show("请检查网络");
							hideWaiting();
						}
					});
		}
		else if("35".equals(code)) {
			skipToActivity(JilvTypeListActivity.class);
		}
		else if("34".equals(code)) {
			List<AllClassResp> classDatas = new ArrayList<>();
			// Uses a plain Intent so a Serializable list can travel with the string extras. Here
			// that list is empty, with the apply query type and the CODE_SCHOOL_LIVE code.
			Intent openMainIntent = new Intent(getContext(), ClassAllSelectActivity.class);
			openMainIntent.putExtra("KEY_COURSE_DETAIL", (Serializable)
					classDatas);
			openMainIntent.putExtra("KEY_QUERY_TYPE", "apply");
			openMainIntent.putExtra("code", "CODE_SCHOOL_LIVE");
			startActivity(openMainIntent);
		}else if("36".equals(code)) {
			skipToActivity(DgHomeActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}else if("42".equals(code)) {
			skipToActivity(EvaluateTeacherListActivity.class);
		}
		//进班考核
		else if("60".equals(code)) {
			skipToActivity(KaoHeClassListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		//考勤统计
		else if("64".equals(code)) {
			// Besides the title, the statistics screen receives the code itself ("64") and a fixed
			// student type label.
			skipToActivity(KaoQinTongJIListActivity.class, new String[]{"KEY_TITLE","KEY_TYPE_CODE","KEY_TYPE"}
					, new String[]{name,code,"学生"});
		}
		//学生费用
		else if("72".equals(code)) {
			skipToActivity(StudentPayCostDetailsActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
		//学生签到
		else if("73".equals(code)) {
			skipToActivity(StudentsQianDaoActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
		}
	}

	@Override
	protected void onHomeFunctionShopClicked(String name, String code,
			String linkTarget) {
		// Only code 29 is handled. The web screen opens with the item name as title and linkTarget
		// as URL, and only when showNetErrorToast returns false.
		if ("29".equals(code)) {
			if(!showNetErrorToast()) {
				skipToActivity(ShopWebStudentActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
						new String[]{name, linkTarget});
			}
		}
	}


}
