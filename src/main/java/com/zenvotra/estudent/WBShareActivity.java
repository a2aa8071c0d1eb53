package com.zenvotra.estudent;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Reuses Umeng's WBShareCallBackActivity unchanged, giving it a class inside the app's own
 * package.
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
