/*
 * Shows three swipeable guide pages through GuideContoler with the title bar hidden, and any
 * welcome button on the pages opens WelcomeStudentActivity and closes this screen. The base class
 * callbacks for clicks and setup are left empty because all behavior is wired in onCreate.
 */
package com.zenvotra.estudent.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.velvatra.common.app.activity.WelcomeStudentActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.widget.GuideContoler;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomePageActivity extends BaseTitleActivity {
    @Override
    public int centerLayoutId() {
        return R.layout.layout_welcomepage;
    }

    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideContoler contoler=new GuideContoler(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> list=new ArrayList<View>();
        // The final page is inflated first but added last, so the list order is guide page 1,
        // guide page 2, final page.
        View View1 = inflater.inflate(R.layout.activity_finalpage_layout,null);
        View View2 = inflater.inflate(R.layout.activity_guidepage1_layout, null);
        View View3 = inflater.inflate(R.layout.activity_guidepage2_layout, null);
        list.add(View2);
        list.add(View3);
        list.add(View1);
        contoler.init(list);
        // Each of the three layouts must contain btn_welcome, because its listener is attached
        // without a null check.
        for (View view : list){
            view.findViewById(R.id.btn_welcome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipToActivity(WelcomeStudentActivity.class);
                    // finish removes the guide from the back stack, so pressing back on the next
                    // screen does not return to it.
                    finish();
                }
            });
        }
        // The final page has a second button, btn_welcome1, that does the same as btn_welcome.
        View1.findViewById(R.id.btn_welcome1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(WelcomeStudentActivity.class);
                finish();
            }
        });
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Disables the open/close animation and hides the top bar so the guide pages fill the
        // screen.
        setOpenCloseAnimation(false);
        showTopView(false);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }
}
