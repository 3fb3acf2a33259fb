/*
 * Pairs an Android Context with the CustomCallBack to report to; the constructor sets both, and
 * each has a getter and setter.
 */
package com.application.mps.object;

import android.content.Context;

import com.application.mps.util.CustomCallBack;

public class PushyInfo {
    private Context context;
    private CustomCallBack customCallBack;

    public PushyInfo(Context context, CustomCallBack customCallBack) {
        this.context = context;
        this.customCallBack = customCallBack;
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public CustomCallBack getCustomCallBack() {
        return customCallBack;
    }

    public void setCustomCallBack(CustomCallBack customCallBack) {
        this.customCallBack = customCallBack;
    }
}
