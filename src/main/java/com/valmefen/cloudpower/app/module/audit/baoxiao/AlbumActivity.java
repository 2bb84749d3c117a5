/*
 * Lets the user pick device images for the expense form. It loads every image path from
 * MediaStore, newest first, and shows them in a grid. Each tap toggles a pending pick, and the cap
 * applies to images already chosen plus pending picks, limited to PublicWay.num. The title button
 * shows that running total; pressing it appends the pending picks to the shared
 * Bimp.tempSelectBitmap, while back drops them.
 */
package com.valmefen.cloudpower.app.module.audit.baoxiao;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.audit.utils.Bimp;
import com.valmefen.cloudpower.app.module.audit.utils.ImageItem;
import com.valmefen.cloudpower.app.module.audit.utils.PublicWay;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：从设备的图片中选几张，完成后加入报销单已选的图片（Bimp.tempSelectBitmap），最多 PublicWay.num 张
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every image path found on the device, in grid order; filled once in onCreate.
     */
    private final List<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Picks made on this screen only; they reach Bimp.tempSelectBitmap only when the done button
     * is pressed.
     */
    private final List<ImageItem> selected = new ArrayList<ImageItem>();
    private TextView mTvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ((TextView) findViewById(R.id.title_center_tv)).setText("相册");
        mTvDone = (TextView) findViewById(R.id.title_right_tv);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        // loadImages fills images before the grid gets its adapter, and showCount relies on
        // mTvDone being assigned above.
        loadImages();
        showCount();

        final GridView grid = (GridView) findViewById(R.id.gv_album);
        final AlbumAdapter adapter = new AlbumAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ImageItem does not override equals, so contains and remove match the very object
                // taken from images, which is the one added when it was picked.
                ImageItem item = images.get(position);
                // Tapping a picked image again unpicks it.
                if (selected.contains(item)) {
                    selected.remove(item);
                } else if (Bimp.tempSelectBitmap.size() + selected.size() < PublicWay.num) {
                    // A pick is allowed only while chosen plus pending is below the cap: with 6
                    // chosen, 2 pending and a cap of 9, one more fits, making 9 of 9.
                    selected.add(item);
                } else {
                    // At the cap the tap is refused with a toast and nothing changes.
                    ToastUtils.showShort(AlbumActivity.this, "最多选择" + PublicWay.num + "张图片");
                }
                // The counter and the checkmarks both read selected, so both refresh after every
                // tap.
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设备上的图片，新的在前
     */
    private void loadImages() {
        // Asks only for the file path column, sorted by DATE_ADDED descending; a null cursor
        // leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            // Column 0 is the DATA path, as it is the only column requested.
            item.imagePath = cursor.getString(0);
            images.add(item);
        }
        cursor.close();
    }

    private void showCount() {
        // With 6 chosen and 2 pending under a cap of 9 this shows "完成(8/9)".
        mTvDone.setText("完成(" + (Bimp.tempSelectBitmap.size() + selected.size()) + "/" + PublicWay.num + ")");
    }

    @Override
    public void onClick(View v) {
        // Only the done button commits; any other click just finishes, so pending picks are
        // dropped.
        if (v.getId() == R.id.title_right_tv) {
            // Appends to the shared list rather than replacing it; the check on each tap keeps the
            // combined size within PublicWay.num.
            Bimp.tempSelectBitmap.addAll(selected);
        }
        finish();
    }

    /**
     * Reads images and selected straight from the activity, so calling notifyDataSetChanged after
     * selected changes is enough to refresh.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(AlbumActivity.this, R.layout.item_album, null);
            }
            // These items never get a bitmap set, so getBitmap decodes the file again at reduced
            // size each time a cell is bound, on the UI thread.
            ImageItem item = images.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_album_image)).setImageBitmap(item.getBitmap());
            // The checkmark marks pending picks on this screen, not images chosen earlier.
            convertView.findViewById(R.id.iv_album_checked).setVisibility(selected.contains(item) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
