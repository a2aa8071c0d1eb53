package com.velvatra.commonlib.applib.imageselector.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the image selector screens. Each screen says how it leaves its current fragment step.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Goes back one fragment step of the screen (a screen without steps does nothing).
     */
    public abstract void popFragment();
}
