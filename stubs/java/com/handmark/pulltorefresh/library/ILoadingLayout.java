/*
 * Stand-in for the handmark pull-to-refresh library, which no registry serves: the labels of a
 * list's pull header or footer.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
