/*
 * Holds one selectable image entry: a flag string, a drawable icon and a selection state.
 */
package com.velvatra.commonlib.applib.imageselector.zone.emotion;

import android.graphics.drawable.Drawable;

public class ImageModel {

    public String flag = null;
    public Drawable icon = null;
    public boolean isSelected = false;
}
