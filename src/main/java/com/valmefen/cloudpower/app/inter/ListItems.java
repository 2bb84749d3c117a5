/*
 * Contract for list rows that report whether they take clicks, name a layout and build their own
 * view.
 */
package com.valmefen.cloudpower.app.inter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface ListItems {
    boolean isClickable();

    int getLayout();

    View getView(Context context, View convertView, LayoutInflater layoutInflater);
}
