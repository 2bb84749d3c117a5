/*
 * Declares a one-method callback that is handed a single boolean state value.
 */
package com.valmefen.cloudpower.app.module.firmset.view;

public interface OnChangedListener {

    public abstract void OnChanged(boolean CheckState);
}
