/*
 * Builds one slide for an image carousel: getView inflates a default slide layout, finds its image
 * view and passes both, with the Picasso instance given at construction, to the base class's
 * bindEventAndShow. The one-argument constructor leaves picasso null.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.commonlib.applib.adver.slideview.BaseSliderView;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

public class CarsouselView extends BaseSliderView {
	
	Picasso picasso;

	public CarsouselView(Context context) {
		super(context);
	}

	public CarsouselView(Context context,Picasso picasso) {
		this(context);
		this.picasso = picasso;
	}

	@Override
	public View getView() {
		// With a null root, no parent layout parameters are applied to the inflated slide.
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.adver_render_type_default, null);
		ImageView mImageView = (ImageView) mView.findViewById(R.id.slider_image);
		bindEventAndShow(mView,mImageView,picasso);
		return mView;
	}

}
