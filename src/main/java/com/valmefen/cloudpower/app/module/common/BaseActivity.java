package com.valmefen.cloudpower.app.module.common;

import android.app.Activity;

/**
 * 各模块页面的基类
 */
public class BaseActivity extends Activity {
}
