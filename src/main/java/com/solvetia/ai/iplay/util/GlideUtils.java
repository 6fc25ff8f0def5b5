package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {

    /**
     * defaultResId shows while loading and when the url is empty or fails.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int defaultResId) {
        Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }
}
