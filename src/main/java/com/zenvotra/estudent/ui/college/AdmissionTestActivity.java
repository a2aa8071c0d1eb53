/*
 * Runs the sixty-question yes/no test and computes the top three of six types. getProblem loads
 * the questions from the problem.json asset. Each yes or no press goes through clickYesOrNo, which
 * scores the current question in categroys and advances position. After the last question, the six
 * totals are wrapped as CategroyEntity objects and sorted. The first three are passed to
 * AdmissionDataActivity as a combined code plus their descriptions.
 */
package com.zenvotra.estudent.ui.college;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.base.BaseTitleActivity;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.bean.CategroyCompetorEntity;
import com.zenvotra.estudent.bean.CategroyEntity;
import com.zenvotra.estudent.bean.TestDataEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdmissionTestActivity extends BaseTitleActivity {
	private TextView tv_test_content, tv_explain;
	private Button btn_isYes, btn_isNo;
	private List<TestDataEntity> problems;
	private String[] typeDetail = {
			"R(实际型):愿意使用工具从事操作性工作，动手能力强，做事手脚灵活，动作协调。",
			"I(调研型):思想家而非实干家,抽象思维能力强，求知欲强，肯动脑，善思考，不愿动手。",
			"A(艺术型):有创造力，乐于创造新颖、与众不同的成果，渴望表现自己的个性，实现自身的价值。",
			"S(社会型):喜欢与人交往、不断结交新的朋友、善言谈、愿意教导别人。",
			"E(企业型):追求权力、权威和物质财富，具有领导才能。喜欢竞争、敢冒风险、有野心、抱负。",
			"C(常规型):尊重权威和规章制度，喜欢按计划办事，细心、有条理，习惯接受他人的指挥和领导，自己不谋求领导职务。" };
	/**
	 * Index i here and in typeDetail matches question type code i, so a question with type 2
	 * counts toward A.
	 */
	private String[] type = { "R", "I", "A", "S", "E", "C" };
	private int position = 0;
	/**
	 * Per-type score keyed by question type code. Missing keys read as 0, so a type that never
	 * scored counts as zero.
	 */
	private SparseIntArray categroys = new SparseIntArray();

	@Override
	public int centerLayoutId() {
		return R.layout.activity_admission_test_layout;
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public void onOtherClick(View v) {
		int id = v.getId();
		if (id == btn_isYes.getId()) {
			clickYesOrNo(true);
		} else if (id == btn_isNo.getId()) {
			clickYesOrNo(false);
		}
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		tv_test_content = (TextView) findViewById(R.id.tv_questions);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		btn_isYes = (Button) findViewById(R.id.btn_isyes);
		btn_isNo = (Button) findViewById(R.id.btn_isno);
		getProblem();
		tv_test_content
				.setText(problems.get(position)
						.getProblem());
		// Question 0 is already shown, so 59 remain; this matches the 59 - position formula used
		// after each answer.
		tv_explain.setText("说明:共60题,剩余59题。全部答完后，系统自动推荐您感兴趣的专业方向。");
	}

	@Override
	public void setListener() {
		btn_isYes.setOnClickListener(this);
		btn_isNo.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
	}

	@Override
	public void setData() {

	}

	/**
	 * Joins all asset lines into one string, and Gson builds the list through a TypeToken for
	 * List<TestDataEntity>. If reading fails, problems stays the empty list created first.
	 */
	public void getProblem() {
		problems = new ArrayList<TestDataEntity>();
		BufferedReader bfr = null;
		try {
			InputStreamReader ips = new InputStreamReader(getResources()
					.getAssets().open("problem.json"));
			bfr = new BufferedReader(ips);
			StringBuffer sbf = new StringBuffer();
			String line;
			while ((line = bfr.readLine()) != null) {
				sbf.append(line);
			}
			Gson gson = new Gson();
			Type type = new TypeToken<List<TestDataEntity>>() {
			}.getType();
			problems = gson.fromJson(sbf.toString(), type);
		} catch (IOException e) {
			Log.e("error", e.toString());
			e.printStackTrace();
		} finally {
			if (bfr != null) {
				try {
					bfr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void clickYesOrNo(boolean isYes) {
		int type = problems.get(position).getType();
		int num = categroys.get(type);
		// A point is scored only when the press matches the question's expected answer, so No can
		// score too: a question whose answer is false counts on a No press.
		if (isYes == problems.get(position).isAnswer()) {
			num++;
			categroys.put(type, num);
		}
		// Position 59 is the 60th question, so this branch runs on the final answer, after that
		// answer has been scored above.
		if (position >= 59) {
			List<CategroyEntity> lists = new ArrayList<CategroyEntity>();
			for (int i = 0; i < this.type.length; i++) {
				CategroyEntity cate = new CategroyEntity();
				cate.setNum(categroys.get(i));
				cate.setType(this.type[i]);
				Log.e("type", this.type[i] + "=" + categroys.get(i));
				cate.setTypeDetail(typeDetail[i]);
				lists.add(cate);
			}
			// CategroyCompetorEntity decides the order; the code takes elements 0 to 2 as the
			// result.
			Collections.sort(lists, new CategroyCompetorEntity());
			Log.e("types", lists.get(0).getType() + lists.get(1).getType()
					+ lists.get(2).getType());
			// The result extra concatenates the three letters, so "S", "E" and "A" become "SEA",
			// which AdmissionDataActivity uses as its map key.
			skipToActivity(AdmissionDataActivity.class, new String[] {
					"result", "one", "two", "three" },
					new String[] {
							lists.get(0).getType() + lists.get(1).getType()
									+ lists.get(2).getType(),
							lists.get(0).getTypeDetail(),
							lists.get(1).getTypeDetail(),
							lists.get(2).getTypeDetail() });
			finish();
		} else {
			position++;
			tv_test_content.setText(problems.get(position)
					.getProblem());
			tv_explain.setText("说明:共60题,剩余" + (59 - position)
					+ "题。全部答完后，系统自动推荐您感兴趣的专业方向。");
		}
	}
}
