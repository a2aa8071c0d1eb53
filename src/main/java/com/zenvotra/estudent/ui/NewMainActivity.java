package com.zenvotra.estudent.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velvatra.common.app.activity.ESNewMainActivity;
import com.velvatra.common.nativepage.imfrg.NewImMainFragment;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.estudent.aidl.LocalService;
import com.zenvotra.estudent.ui.fragment.MainHomeNewFragment;
import com.zenvotra.estudent.ui.fragment.MainMyFragment;
import com.zenvotra.estudent.ui.fragment.MainTouristFragment;
import com.zenvotra.estudent.ui.fragment.NewMainOnlineFragment;

/**
 * Main screen of the student app, loaded by name through AppUtil.getActClass() after login or
 * auto-login. The tab bar and pager are run by ESNewMainActivity.
 */
public class NewMainActivity extends ESNewMainActivity {

    /**
     * Once signed in, the keep-alive starts: LocalService binds RemoteService and the two restart
     * each other until a double back on this screen sets the exit flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LocalService.class));
    }

    /**
     * One fragment per entry of bottom_tab_labels, in the same order: home, messages (the
     * socket.io IM whose IMEvent drives the tab-1 badge), campus circle (listens for
     * "REFRESH_ALL", sent when tab 2 is selected), me. A tourist's home is the college's pages.
     */
    @Override
    protected Class<?>[] getFragmentClass() {
        return new Class[]{AppUtil.isTouristMode(this) ? MainTouristFragment.class : MainHomeNewFragment.class, NewImMainFragment.class,
                NewMainOnlineFragment.class, MainMyFragment.class};
    }
}
