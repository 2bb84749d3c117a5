/*
 * Declares two setters for a list's empty view, a public one and an internal variant.
 */
package com.valmefen.cloudpower.app.module.monitor.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);

}
