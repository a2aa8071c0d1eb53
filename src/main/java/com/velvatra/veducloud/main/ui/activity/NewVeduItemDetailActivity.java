/*
 * Reuses VeduVideoPlayActivity's playback screen with no centre layout (0) and no top view, and
 * finishes on a back click.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.os.Bundle;
import android.view.View;

public class NewVeduItemDetailActivity extends VeduVideoPlayActivity {

    @Override
    public int centerLayoutId() {
        return 0;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void rightTwoClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Hides the top view once the inherited screen has built its centre view.
        showTopView(false);
    }

}
