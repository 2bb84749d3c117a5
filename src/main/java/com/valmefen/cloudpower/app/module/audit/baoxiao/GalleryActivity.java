/*
 * Shows one image from the shared Bimp.tempSelectBitmap at the index passed as the "ID" extra,
 * with a position title such as "2/5". The title button removes that image from the shared list,
 * and any click then closes the screen.
 */
package com.valmefen.cloudpower.app.module.audit.baoxiao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.audit.utils.Bimp;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.lingcloudpower.app.R;

/**
 * 预览报销单已选的第 "ID" 张图片，可删除
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Defaults to 0 when the extra is missing; the index must lie within the shared list, or
        // the get below throws.
        index = getIntent().getIntExtra("ID", 0);
        ((TextView) findViewById(R.id.title_center_tv)).setText((index + 1) + "/" + Bimp.tempSelectBitmap.size());
        TextView delete = (TextView) findViewById(R.id.title_right_tv);
        delete.setVisibility(View.VISIBLE);
        delete.setText("删除");
        delete.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_gallery)).setImageBitmap(Bimp.tempSelectBitmap.get(index).getBitmap());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_tv) {
            // Removes by position, so later images each move down one place in the shared list.
            Bimp.tempSelectBitmap.remove(index);
        }
        finish();
    }
}
