/*
 * Base for pages shown inside a ViewPager host. Subclasses supply their root view through
 * initView, which the Context constructor calls at once, and they may override the empty lifecycle
 * hooks and data hooks that the host calls.
 */
package com.valmefen.cloudpower.app.baseclass;

import android.content.Context;
import android.view.View;

import com.valmefen.cloudpower.app.bean.Comment;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.activity.SignHistoryActivity;

import java.util.List;

/**
 * viewpager的base
 */
public abstract class BasePager {

    public Context context;
    public MainActivity mainActivity;
    public SignHistoryActivity srActivity;

    public View rootView;

    /**
     * Leaves context and rootView null, so getRootView returns null until a subclass sets rootView
     * itself.
     */
    public BasePager() {
    }

    public BasePager(Context context) {
        this.context = context;
        mainActivity = new MainActivity();
        srActivity = new SignHistoryActivity();
        // initView runs inside the base constructor, before the subclass's own field initializers
        // and constructor body, so it cannot rely on those fields yet.
        rootView = initView();
    }

    public abstract View initView();

    public void initData() {
    }

    public View getRootView() {
        return rootView;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }



    /*
     * 获取分页数据
     */
    public void setData(int catalog, int flag, List<Comment> comments) {

    }

    /*
     * 删除评论数据
     */
    public void deleteData(int catalog, int id, List data) {

    }

    public void setColl(int pos, int isColl) {

    }
}
