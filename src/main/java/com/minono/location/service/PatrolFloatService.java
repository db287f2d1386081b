/*
 * Supplies the overlay content for the base float service: the app's launcher icon, which opens
 * the app's launch activity when tapped.
 */
package com.minono.location.service;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.forestry.zengcheng.R;

/**
 * 巡护悬浮窗：显示应用图标，点击回到应用
 */
public class PatrolFloatService extends BaseFloatService {

    @Override
    protected View createFloatView() {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_launcher);
        imageView.setOnClickListener(v -> {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // NEW_TASK is required because the activity is started from a service context rather
            // than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        return imageView;
    }
}
