/*
 * Lets the user pick from the actions of a StudentNewMapEntity in a full-width dialog.
 * Single-choice mode sends on tap; multi-choice mode shows checkboxes and a confirm button.
 * setDialogInfo stores the entity and a mode string ("单选" or "多选") before display, and onResume
 * clears both lists and fills only the one matching the mode. initEventData writes selected action
 * objects back into the entity's action list, wraps the entity in a Bundle and posts it on the
 * default EventBus, after which the dialog dismisses. Selection state is shared between each
 * action's selected flag, selectListData and the adapters' click handlers.
 */
package com.velvatra.common.app.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.StudentNewEntity;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.commonlib.applib.hintshow.Toasty;
import com.zenvotra.veducloud.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StudentNewChooseDialog extends DialogFragment {


    private TextView tv_title;

    private RecyclerView radio_rv;

    private CommonAdapter radioAapter;
    private List<StudentNewEntity.ActionsEntity> radioData;
    /**
     * Holds the same action objects as radioData. disposeRVSingleSelection resets their selected
     * flags and refills the adapter's list from it.
     */
    private List<StudentNewEntity.ActionsEntity> radioDataBf;         //初始化备份数据
    private List<StudentNewEntity.ActionsEntity> selectRadioData;
    /**
     * The multi-choice result, seeded in onResume from actions already flagged selected and
     * updated by checkbox changes. It holds the same objects that checkboxData shows.
     */
    private List<StudentNewEntity.ActionsEntity> selectListData;

    private RecyclerView checkbox_rv;

    private LinearLayout bt_Select_layout;

    private BaseQuickAdapter checkboxAapter;
    private List<StudentNewEntity.ActionsEntity> checkboxData;

    private StudentNewEntity.StudentNewMapEntity postEntity;

    /**
     * Compared with equals in onResume, so it must be set through setDialogInfo with a non-null
     * entity before the dialog resumes.
     */
    private String showFlag;
    private View layoutView;
    private Button bt_Select;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        layoutView = inflater.inflate(R.layout.dialog_studentnew_choose_layout, null);
        initViews(layoutView);
        return layoutView;
    }

    private void initViews(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        radio_rv = (RecyclerView) view.findViewById(R.id.radio_rv);
        radioData = new ArrayList<>();
        radioDataBf = new ArrayList<>();
        selectRadioData = new ArrayList<>();
        // For single-choice rows, both the checkbox and the whole row call
        // disposeRVSingleSelection with the position the row was bound at.
        radioAapter = new CommonAdapter<StudentNewEntity.ActionsEntity>(getActivity(), R.layout.item_studentnew_radio_layout, radioData) {
            @Override
            protected void convert(ViewHolder viewHolder, StudentNewEntity.ActionsEntity actionsEntity, int position) {
                viewHolder.setText(R.id.item_radio_rv_title, DataConvertUtils.StringIsNullConvert(actionsEntity.getName(), ""));

                final CheckBox boxItem = viewHolder.getView(R.id.item_radio_rv_box);
                // The checkbox shows the action's flag, and the click listener is replaced on
                // every bind.
                boxItem.setChecked(actionsEntity.isSelected());
                boxItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disposeRVSingleSelection(position, actionsEntity);
                    }
                });
                viewHolder.getView(R.id.item_radio_rv_itemLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disposeRVSingleSelection(position, actionsEntity);
                    }
                });

            }
        };
        radio_rv.setAdapter(radioAapter);
        RvHelper.initRecyclerViewV(getActivity(), radio_rv, radioAapter);
        //多选
        checkboxData = new ArrayList<>();
        selectListData = new ArrayList<>();
        checkbox_rv = (RecyclerView) view.findViewById(R.id.checkbox_rv);
        bt_Select_layout = (LinearLayout) view.findViewById(R.id.bt_Select_layout);
        bt_Select = (Button) view.findViewById(R.id.bt_Select);
        checkboxAapter = new BaseQuickAdapter<StudentNewEntity.ActionsEntity, BaseViewHolder>(R.layout.item_studentnew_checkbox_layout, checkboxData) {

            @Override
            protected void convert(BaseViewHolder viewHolder, final StudentNewEntity.ActionsEntity actionsEntity) {
                viewHolder.setText(R.id.item_rv_title, DataConvertUtils.StringIsNullConvert(actionsEntity.getName(), ""));

                final CheckBox boxItem = viewHolder.getView(R.id.item_rv_box);
                // The old listener is removed before setChecked so that binding a recycled row
                // does not fire it and add or remove the wrong action.
                boxItem.setOnCheckedChangeListener(null);
                boxItem.setChecked(actionsEntity.isSelected());
                //注意不要用setOnClick监听
                boxItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            actionsEntity.setSelected(true);
                            // Checking adds the action once. Unchecking removes one equal
                            // occurrence, so a check, uncheck and recheck leaves no duplicate.
                            selectListData.add(actionsEntity);
                            LogUtils.i("多选，传递数据集合添加了一条数据："+actionsEntity);
                        } else {
                            actionsEntity.setSelected(false);
                            if(selectListData.size() != 0) {
                                selectListData.remove(actionsEntity);
                                LogUtils.i("多选，传递数据集合移除了一条数据："+actionsEntity);
                            }
                        }
                    }
                });
            }

        };

        checkbox_rv.setAdapter(checkboxAapter);
        RvHelper.initRecyclerViewV(getActivity(), checkbox_rv, checkboxAapter);
    }

    /**
     * 处理单选正方框的勾选及发送数据
     *
     * @param position
     * @param actionsEntity
     */
    private void disposeRVSingleSelection(int position, StudentNewEntity.ActionsEntity actionsEntity) {
        // Builds one flag per row that is true only at the tapped position. For example, with
        // three rows and position 1 the array is [false, true, false].
        boolean[] bool = new boolean[radioAapter.getItemCount()];
        for (int i = 0; i < radioAapter.getItemCount(); i++) {
            if (position == i) {
                bool[i] = true;
                selectRadioData.add(actionsEntity);
            } else {
                bool[i] = false;
            }
        }
        //清空已选数据
        selectRadioData.clear();
        if (radioAapter.getDatas().size() > 0) {
            // The flags are copied onto the backup's objects, which are also the objects shown.
            // The loop relies on the backup being no longer than the item count used to size bool.
            for (int i = 0; i < radioDataBf.size(); i++) {
                radioDataBf.get(i).setSelected(bool[i]);
            }
        }
        // The adapter's own list is emptied and refilled from the backup before the refresh
        // redraws every row.
        radioAapter.getDatas().removeAll(radioAapter.getDatas());
        radioAapter.getDatas().addAll(radioDataBf);
        radioAapter.notifyDataSetChanged();
        //发送数据并关闭弹窗
        EventBus.getDefault().post(initEventData(selectRadioData));
        dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width spans the whole display, and the height keeps the value already in the window
        // attributes.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);

        if (postEntity != null) {
            // The title is the label followed by the mode in full-width parentheses. For example,
            // label "X" in single mode gives "X（单选）".
            tv_title.setText(DataConvertUtils.StringIsNullConvert(postEntity.getLabel(), "") + "（" + showFlag + "）");
            // Both lists are cleared and refreshed on every resume, so returning to the dialog
            // does not append the actions a second time.
            radioData.clear();
            radioAapter.notifyDataSetChanged();
            checkboxData.clear();
            checkboxAapter.notifyDataSetChanged();
            radioDataBf.clear();
            // Any other mode string leaves both lists empty, and the confirm layout keeps whatever
            // visibility it had.
            if (showFlag.equals("单选")) {
                radioData.addAll(postEntity.getAttr().getActions());
                radioDataBf.addAll(radioData);
                radioAapter.notifyDataSetChanged();
                bt_Select_layout.setVisibility(View.GONE);
            } else if (showFlag.equals("多选")) {
                checkboxData.addAll(postEntity.getAttr().getActions());
                checkboxAapter.notifyDataSetChanged();
                selectListData.clear();
                // Actions that arrive already selected are seeded into the result, so confirming
                // without changes still sends them.
                for(int i=0;i<postEntity.getAttr().getActions().size();i++){
                    if(postEntity.getAttr().getActions().get(i).isSelected()){
                        selectListData.add(postEntity.getAttr().getActions().get(i));
                    }
                }
                bt_Select_layout.setVisibility(View.VISIBLE);
            }
            // The layout and its button share the same confirm logic. With nothing selected, a
            // toast names the label instead of posting.
            bt_Select_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListData.size() > 0) {
                        EventBus.getDefault().post(initEventData(selectListData));
                        dismiss();
                    } else {
                        Toasty.info(getActivity(), "请选择" + postEntity.getLabel() + "!").show();
                    }
                }
            });
            bt_Select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListData.size() > 0) {
                        EventBus.getDefault().post(initEventData(selectListData));
                        dismiss();
                    } else {
                        Toasty.info(getActivity(), "请选择" + postEntity.getLabel() + "!").show();
                    }
                }
            });
        }
    }

    /**
     * 新个人资料发送的Eventbus数据
     *
     * @param selectListData
     * @return
     */
    private DataChanged<Bundle> initEventData(List<StudentNewEntity.ActionsEntity> selectListData) {
        // This is the same list that was passed in, not a copy.
        final List<StudentNewEntity.ActionsEntity> postSelectListData = selectListData;

        //若选中的box数据与实体数据的name和value相同，则把选中的box实体赋值给StudentNewEntity.StudentNewMapEntity
        for(int i=0;i<postSelectListData.size();i++){
            String sValue = postSelectListData.get(i).getName()+postSelectListData.get(i).getValue();
            for(int j=0;j<postEntity.getAttr().getActions().size();j++){
                String fValue = postEntity.getAttr().getActions().get(j).getName()+postEntity.getAttr().getActions().get(j).getValue();
                if(fValue.equals(sValue)){
                    postEntity.getAttr().getActions().set(j,postSelectListData.get(i));
                }
            }
        }

        // The whole entity goes under KSY_DATA carrying the updated actions, and the mode string
        // goes under KEY_DESC.
        Bundle mBundle = new Bundle();
        mBundle.putString("code", "新个人资料");
        mBundle.putString("KEY_DESC", showFlag);
        mBundle.putSerializable("KSY_DATA", postEntity);
        return new DataChanged<>(mBundle);
    }

    /**
     * 设置所需数据
     *
     * @param postInfo 实体集合
     * @param flag     单选 或 多选
     */
    public void setDialogInfo(StudentNewEntity.StudentNewMapEntity postInfo, String flag) {
        // For a null entity the flag is not stored either, so any earlier pair is kept unchanged.
        if (postInfo != null) {
            this.postEntity = postInfo;
            this.showFlag = flag;
        }
    }
}
