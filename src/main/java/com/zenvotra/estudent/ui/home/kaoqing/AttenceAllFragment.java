/*
 * Holds a list of student approval records with both pull refresh and pull load turned on.
 * fillDataToAdapter adds rows and then broadcasts LIST_DATA_CHANGED. AskForRecordsRunnable carries
 * a page index and size to reqAskForRecords so the request can run on a task executor.
 */
package com.zenvotra.estudent.ui.home.kaoqing;

import android.content.Intent;
import android.view.View;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.http.askfor.AskForStudentApproval;
import com.zenvotra.estudent.R;

import java.util.List;

public class AttenceAllFragment extends BaseXListViewFragment<AskForStudentApproval> {


    private int mTotal;

    public AttenceAllFragment() {
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_attence_all;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, AskForStudentApproval item, boolean isScrolling) {
    }

    @Override
    public void onItemClick(AskForStudentApproval item) {


    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {

    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    protected void initParams() {


    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    private void reqAskForRecords(int pageIndex, int pageSize) {
    }


    /**
     * The broadcast is sent after the rows are added, so receivers reacting to it see the updated
     * adapter.
     */
    private void fillDataToAdapter(List<AskForStudentApproval> mAskForRecordInfos) {
        addDataToAdapter(mAskForRecordInfos);
        //发送广播通知列表数据已改变
        Intent intent = new Intent("LIST_DATA_CHANGED");
        // An implicit broadcast with the action LIST_DATA_CHANGED reaches any registered receiver
        // filtering on that action.
        getContext().sendBroadcast(intent);
    }

    /**
     * Captures the paging arguments at creation time, so a later page request cannot change the
     * values this task uses.
     */
    private class AskForRecordsRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private AskForRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqAskForRecords(pageIndex, pageSize);
        }
    }


}
