/*
 * Callback that receives the wheel along with its old and new item values.
 */
package com.valmefen.cloudpower.app.module.sign.utils;

import com.valmefen.cloudpower.app.view.WheelView;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
