/*
 * A screen that either collects a student's evaluation of a teacher or shows one already
 * submitted, depending on the "QuestionOrDetail" intent extra. onCreate sets up the views for the
 * chosen mode and requests the questionnaire from the server. The reply is stored in info, whose
 * questions feed a nested pair of adapters: one row per question, each with a three-column grid of
 * option checkboxes. Ticking a box writes the choice back into the shared option beans. The submit
 * handler then reads those beans to build the answers and the total score, and posts them in a
 * second request.
 */
package com.zenvotra.estudent.ui.home.teachingevaluation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.teachevaluate.StuEvaluateTeacherListResp;
import com.velvatra.common.http.model.teachevaluate.StuEvaluationDetailInfo;
import com.velvatra.common.http.model.teachevaluate.StuSubmitEvaluationReq;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Handles clicks on both title-bar buttons itself. The back button closes the screen, and the
 * right-hand text acts as submit.
 */
public class QuestionAndDetailActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Kept as a field so the anonymous callbacks and inner adapters can reach the activity as a
     * Context without writing QuestionAndDetailActivity.this.
     */
    private QuestionAndDetailActivity mContext = this;

    //标题栏相关
    private TextView tvBarCenter;
    private TextView tvBarRight;

    //教师信息相关
    private LinearLayout llTeacherInfo;
    private TextView tvTeacherName;
    private TextView tvTeacherOffice;
    private ImageView ivAvatar;

    //题目和详情相关
    private RecyclerView rvDetail;
    private View viewIndicator;
    private TextView tvTitleSuggestion;//标题中的意见和建议
    private LinearLayout llTitleSuggest;//下拉框
    private EditText etSuggestion;//意见和建议

    /**
     * Holds "Question" for the editable form and "Detail" for a read-only view. Both adapters
     * check it on every bind.
     */
    private String questionOrDetail;
    /**
     * Row passed in by the caller. It supplies the teacher id for both requests, the title name,
     * the avatar photo, and in Detail mode the record id.
     */
    private StuEvaluateTeacherListResp.RowsBean teacherInfo;
    /**
     * Null until the detail request succeeds. Its option beans are the single state that the
     * checkboxes, calculateScore and the submit handler all read or change.
     */
    private StuEvaluationDetailInfo info;

    /**
     * One request object and one answers list are reused across taps on submit. Their contents are
     * overwritten or cleared each time rather than recreated.
     */
    private StuSubmitEvaluationReq req = new StuSubmitEvaluationReq();
    private List<StuSubmitEvaluationReq.AnswersBean> answers = new ArrayList<>();

    /**
     * Finds the views, configures them for the mode, then fires the asynchronous detail request.
     * The question list is filled only when that request answers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_and_detail_layout);

        tvBarCenter = (TextView) findViewById(R.id.tv_bar_center);
        tvBarRight = (TextView) findViewById(R.id.tv_bar_right);

        llTeacherInfo = (LinearLayout) findViewById(R.id.ll_teacher_info);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTeacherOffice = (TextView) findViewById(R.id.tv_teacher_office);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);

        rvDetail = (RecyclerView) findViewById(R.id.rv_detail);
        viewIndicator = findViewById(R.id.view_indicator);
        tvTitleSuggestion = (TextView) findViewById(R.id.tv_title_suggestion);
        llTitleSuggest = (LinearLayout) findViewById(R.id.ll_title_suggest);
        etSuggestion = (EditText) findViewById(R.id.et_suggestion);

        findViewById(R.id.ibtn_bar_left).setOnClickListener(this);
        tvBarRight.setOnClickListener(this);
        // Makes the multi-line suggestion field scroll its own text.
        etSuggestion.setMovementMethod(ScrollingMovementMethod.getInstance());


        Intent intent = getIntent();
        questionOrDetail = intent.getStringExtra("QuestionOrDetail");
        teacherInfo = (StuEvaluateTeacherListResp.RowsBean) intent.getSerializableExtra("TeacherInfo");

        // Stays null in Question mode, so the detail request carries no record id and returns a
        // blank questionnaire. Detail mode sends the submitted record's id.
        String recordId = null;
        //控件初始化
        if (questionOrDetail.equals("Question")) {
            tvBarCenter.setText("评价" + teacherInfo.getTeacherName() + "老师");
            tvBarRight.setVisibility(View.VISIBLE);
            tvTitleSuggestion.setVisibility(View.GONE);
            llTitleSuggest.setVisibility(View.VISIBLE);
            etSuggestion.setEnabled(true);
            llTeacherInfo.setVisibility(View.GONE);
        } else {
            recordId = teacherInfo.getRecordId();
            tvBarCenter.setText("已评价");
            tvBarRight.setVisibility(View.INVISIBLE);
            tvTitleSuggestion.setVisibility(View.VISIBLE);
            llTitleSuggest.setVisibility(View.GONE);
            etSuggestion.setEnabled(false);
            // The field is disabled in Detail mode, so the placeholder is blanked. An empty
            // suggestion then shows nothing.
            etSuggestion.setHint("");
            llTeacherInfo.setVisibility(View.VISIBLE);
        }

        // The access token comes from the cached login response and is sent with each request from
        // this screen.
        LoginResp loginResp = AppUtil.getCacheResp(this, LoginResp.class);
        RESTService service = RESTUtil.getRest().getServiceAt8083("teachingEvaluation");
        Call<StuEvaluationDetailInfo> call = service.getStuEvaluationDetail(loginResp.getAccessToken(), teacherInfo.getTeacherId(), recordId);
        call.enqueue(new Callback<StuEvaluationDetailInfo>() {
            @Override
            public void onResponse(Response<StuEvaluationDetailInfo> response, Retrofit retrofit) {
                // A non-success HTTP status is handed to ErrorParseHelper. A network or conversion
                // failure instead reaches onFailure and shows a load-failed toast.
                if (response.isSuccess()) {
                    info = response.body();
                    // Teacher header and saved suggestion are filled only for the read-only view.
                    // Question mode keeps the header hidden and the suggestion empty.
                    if (questionOrDetail.equals("Detail")) {
                        tvTeacherName.setText(info.getTeacherName());
                        tvTeacherOffice.setText(info.getGroupName());
                        PicassoUtil.getPicasso(mContext)
                                .loadRoundUrl(teacherInfo.getPhoto(), R.drawable.ease_default_avatar, ivAvatar);
                        etSuggestion.setText(info.getSuggestion());
                    }
                    // The adapter wraps the bean list directly, with no copy. Checkbox changes in
                    // the grids therefore land in info, where submit later reads them.
                    List<StuEvaluationDetailInfo.QuestionsBean> questions = info.getQuestions();
                    QuestionRVAdapter adapter = new QuestionRVAdapter(questions);

                    // Vertical scrolling is switched off on the question list's own layout
                    // manager. The same is done for each option grid.
                    rvDetail.setLayoutManager(new LinearLayoutManager(mContext){
                        @Override
                        public boolean canScrollVertically(){
                            return false;
                        }
                    });
                    rvDetail.setAdapter(adapter);

                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.getInstance(mContext).show("加载失败");
            }
        });
    }
    /**
     * Sums the score of every option whose check flag is 1, across all questions. For example,
     * with two questions whose ticked options score 5 and 3, it returns 8. It reads info, so it
     * must only run after the detail request has succeeded.
     */
    public int calculateScore() {
        int score = 0;
        List<StuEvaluationDetailInfo.QuestionsBean> items = info.getQuestions();
        for (StuEvaluationDetailInfo.QuestionsBean itemsBean : items) {
            List<StuEvaluationDetailInfo.QuestionsBean.OptionsBean> questions = itemsBean.getOptions();
            for (StuEvaluationDetailInfo.QuestionsBean.OptionsBean optionsBean : questions) {
                if (optionsBean.getCheck() == 1) {
                    score += optionsBean.getScore();
                }
            }
        }
        return score;
    }
    /**
     * Submitting runs in three steps: validate that every question has an answer, fill req, then
     * post it. Leaving any question unanswered stops the request from being sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_bar_left:
                finish();
                break;
            case R.id.tv_bar_right:
                // A tap before the detail request returns does nothing.
                if (info == null) {
                    break;
                }
                List<StuEvaluationDetailInfo.QuestionsBean> questions = info.getQuestions();
                // 重新收集答案，避免重复提交时答案累加
                answers.clear();
                for (StuEvaluationDetailInfo.QuestionsBean questionsBean : questions) {
                    List<StuEvaluationDetailInfo.QuestionsBean.OptionsBean> options = questionsBean.getOptions();
                    // Set to false by the first ticked option of this question. If it is still
                    // true after the loop, the question has no answer.
                    boolean uncheck = true;
                    for (StuEvaluationDetailInfo.QuestionsBean.OptionsBean optionsBean : options) {
                        if (optionsBean.getCheck() == 1) {
                            uncheck = false;
                            StuSubmitEvaluationReq.AnswersBean bean = new StuSubmitEvaluationReq.AnswersBean();
                            bean.setOptionId(optionsBean.getOptionId());
                            bean.setQuestionId(questionsBean.getQuestionId());
                            answers.add(bean);
                            // Only the first ticked option of each question becomes an answer. The
                            // checkbox listener normally leaves at most one ticked anyway.
                            break;
                        }
                    }
                    // A question with no answer throws away the answers gathered so far and names
                    // that question in a toast. The method then returns before any request is
                    // built.
                    if (uncheck) {
                        answers.clear();
                        ToastManager.getInstance(mContext).show(questionsBean.getQuestionTitle()+ "未评价");
                        return;
                    }
                }
                // The total is computed from the same check flags that were just collected, so it
                // always matches the submitted answers.
                req.setScoreTotal(calculateScore());
                req.setAnswers(answers);
                req.setSuggestion(etSuggestion.getText().toString());
                req.setTeacherId(teacherInfo.getTeacherId());
                // The wjId of the loaded questionnaire is sent back so the server can tie the
                // answers to it.
                req.setWjId(info.getWjId());
                LoginResp loginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
                RESTService service = RESTUtil.getRest().getServiceAt8083("teachingEvaluation");
                Call<ResultResp> call = service.submitStuEvaluation(loginResp.getAccessToken(), req);
                call.enqueue(new Callback<ResultResp>() {
                                 @Override
                                 public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                                     if (response.isSuccess()) {
                                         ResultResp resp = response.body();
                                         // The screen closes only when the body's result flag is
                                         // true. On that path an analytics event is also recorded
                                         // and a success toast shown.
                                         if (resp.isResult()) {
                                             EventUtil.setMobclickAgentEvent(QuestionAndDetailActivity.this, UMengDataDistribution.ES_MODULE_XSPK_COMMIT.name(),UMengDataDistribution.ES_MODULE_XSPK_COMMIT.value());
                                             ToastManager.getInstance(mContext).show("提交成功");
                                             finish();
                                         }
                                     } else {
                                         ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                                     }
                                 }

                                 @Override
                                 public void onFailure(Throwable t) {
                                     ToastManager.getInstance(mContext).show("提交失败");
                                 }
                             }
                );

                break;
            default:
                break;
        }
    }

    /**
     * Builds one row per question: a title above a grid of its options. Each bind creates a fresh
     * option adapter over the current mode's option list.
     */
    class QuestionRVAdapter extends RecyclerView.Adapter<QuestionRVAdapter.ViewHolder> {
        private List<StuEvaluationDetailInfo.QuestionsBean> list;
        QuestionRVAdapter(List<StuEvaluationDetailInfo.QuestionsBean> list){
            this.list = list;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_evaluate_teacher_question, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            StuEvaluationDetailInfo.QuestionsBean bean = list.get(position);
            holder.tvTitle.setText(bean.getQuestionTitle());

            List<StuEvaluationDetailInfo.QuestionsBean.OptionsBean> options = new ArrayList<>();
            // Detail mode passes only the options that were ticked, so each question shows just
            // the chosen answer. Question mode passes all of them.
            if (questionOrDetail.equals("Detail")) {
                List<StuEvaluationDetailInfo.QuestionsBean.OptionsBean> optionsBeanList = bean.getOptions();
                for (StuEvaluationDetailInfo.QuestionsBean.OptionsBean optionsBean : optionsBeanList) {
                    if (optionsBean.getCheck() == 1) {
                        options.add(optionsBean);
                    }
                }
            } else {
                options.addAll(bean.getOptions());
            }

            // Options sit three per row. For example, five options fill two rows, the second
            // holding two.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3){
                @Override
                public boolean canScrollVertically(){
                    return false;
                }
            });
            OptionRVAdapter adapter = new OptionRVAdapter(options);
            holder.recyclerView.setAdapter(adapter);
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            RecyclerView recyclerView;
            ViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_question_title);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_options);
            }
    }
}

    /**
     * Binds one checkbox per option. In Question mode each tick updates the option beans so that
     * one answer per question is selected.
     */
    class OptionRVAdapter extends RecyclerView.Adapter<OptionRVAdapter.ViewHolder> {
        private List<StuEvaluationDetailInfo.QuestionsBean.OptionsBean> list;
        OptionRVAdapter(List<StuEvaluationDetailInfo.QuestionsBean.OptionsBean> list){
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_evaluate_question_options, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Sets the checkbox from the bean's check flag. A recycled holder therefore shows the
         * state stored in the data, not its own leftover state.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            StuEvaluationDetailInfo.QuestionsBean.OptionsBean bean = list.get(position);
            int check = bean.getCheck();
            // Ticked options in Detail mode become non-clickable and take the disabled background
            // with green text. Any unticked option is hidden.
            if (questionOrDetail.equals("Detail")) {
                if (check == 1) {
                    holder.checkBox.setClickable(false);
                    holder.checkBox.setBackgroundResource(R.drawable.bg_evaluate_question_option_disabled);
                    holder.checkBox.setTextColor(getResources().getColor(R.color.student_style_green));
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
            } else {
                // Calling setChecked here can fire the listener attached in the ViewHolder
                // whenever the state changes. That listener then writes the same flag back into
                // the beans.
                holder.checkBox.setChecked(check == 1);
            }
            holder.checkBox.setText(bean.getOption());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            ViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
                // Keeps the beans in step with the boxes. Ticking one option sets its flag to 1
                // and clears every other option of the same question, so only one stays selected.
                // Unticking clears just that option.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            for (int i = 0; i < list.size(); i++) {

                                if (i == getAdapterPosition()) {
                                    list.get(i).setCheck(1);
                                } else {
                                    list.get(i).setCheck(0);
                                }
                            }
                        } else {
                            for (int i = 0; i < list.size(); i++) {

                                if (i == getAdapterPosition()) {
                                    list.get(i).setCheck(0);
                                }
                            }
                        }
                        // The refresh is posted to run later instead of running at once. This
                        // listener can fire during onBindViewHolder, while RecyclerView is laying
                        // out, and calling notifyDataSetChanged at that moment makes RecyclerView
                        // throw. The refresh then redraws the other boxes to match the flags just
                        // written.
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                         public void run() {
                                notifyDataSetChanged();
                            }
                        };
                        handler.post(r);
                    }

                });
            }
        }
    }
}
