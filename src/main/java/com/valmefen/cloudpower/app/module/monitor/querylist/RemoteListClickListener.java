/*
 * Receives two list events: a more-button press, with a multiple and a first-start flag, and a
 * clicked item.
 */
package com.valmefen.cloudpower.app.module.monitor.querylist;

import com.valmefen.cloudpower.app.module.monitor.view.ClickedListItem;

public interface RemoteListClickListener {
	public void onMoreBtnClick(final int multiple, final boolean isFirstStart);

	public void onListItemClick(final ClickedListItem clickedListItem);
}
