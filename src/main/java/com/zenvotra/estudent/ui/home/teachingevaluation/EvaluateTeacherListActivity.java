/*
 * Hosts a two-tab screen that swaps an EvaluationListFragment into the fl_content container. The
 * radio group picks type 1 or type 2, and the back image button closes the activity. Each tab
 * switch replaces the current fragment with a new instance, so each switch starts a fresh list
 * load.
 */
package com.zenvotra.estudent.ui.home.teachingevaluation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvotra.estudent.R;

public class EvaluateTeacherListActivity extends FragmentActivity {


    private ImageButton ibtnBarLeft;
    private RadioGroup radioGroup;
    private FragmentManager fm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_teacher_list_layout);

        ibtnBarLeft = (ImageButton) findViewById(R.id.ibtn_bar_left);
        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);

        // The left bar button only finishes the activity and sets no result.
        ibtnBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Kept in a field because both the radio listener and the initial transaction below use
        // it.
        fm = getSupportFragmentManager();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction ft = fm.beginTransaction();
                // Only the two known button ids add a fragment. Any other checked id commits an
                // empty transaction, which leaves the current fragment in place.
                switch (checkedId) {
                    case R.id.rbtn_waiting_evaluate:
                        ft.replace(R.id.fl_content, EvaluationListFragment.newInstance(1));
                        break;
                    case R.id.rbtn_evaluated_record:
                        ft.replace(R.id.fl_content, EvaluationListFragment.newInstance(2));
                        break;
                }
                ft.commit();
            }
        });

        // Shows the waiting list (type 1) on creation without going through the radio listener.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_content, EvaluationListFragment.newInstance(1));
        ft.commit();
    }
}
