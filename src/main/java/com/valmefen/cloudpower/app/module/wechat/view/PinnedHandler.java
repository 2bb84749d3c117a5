/*
 * Single-method callback that hands a View to its implementer.
 */
package com.valmefen.cloudpower.app.module.wechat.view;

import android.view.View;

public interface PinnedHandler {  
    public void handlerPinnedView(View v);  
}
