package com.valmefen.cloudpower.app.module.monitor.view;

/**
 * 远程回放列表中被点击的一项
 */
public class ClickedListItem {
}
