/*
 * Supplies camera cards to a list view. Items are kept in an Object list, and each row's child
 * views are looked up once and kept in a holder stored as the row's tag. Every getView call then
 * rebinds the row. addItem stores only camera info objects. For each camera, getView shows its
 * online state and name and starts an asynchronous thumbnail load through the shared image loader;
 * mImgLoadingListener makes the image visible once it is decoded. Row button clicks go through one
 * shared listener, which reads the row position from the button's tag and forwards it to the
 * OnClickListener set by the caller.
 */
package com.valmefen.cloudpower.app.module.monitor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.lingcloudpower.app.R;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.universalimageloader.core.DisplayImageOptions;
import com.videogo.universalimageloader.core.ImageLoader;
import com.videogo.universalimageloader.core.assist.FailReason;
import com.videogo.universalimageloader.core.assist.ImageScaleType;
import com.videogo.universalimageloader.core.listener.ImageLoadingListener;
import com.videogo.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

@SuppressWarnings("SuspiciousMethodCalls")
public class EZCameraListCardAdapter extends BaseAdapter {
    private static final String TAG = "EZCameraListCardAdapter";
    private Context mContext = null;
    /**
     * Backs getCount and getItem; getView checks each element with instanceof to decide how the
     * row is bound.
     */
    private List<Object> mCameraInfoList = null;
    /**
     * Shared loader instance obtained in the constructor; clearImageCache empties its memory
     * cache, which affects every other user of the same instance.
     */
    private ImageLoader mImageLoader;
    /**
     * Receives row button callbacks; while it is null, the dispatcher ignores all clicks.
     */
    private OnClickListener mListener;
    private ExecutorService mExecutorService = null;
    public Map<String, EZCameraInfo> mExecuteItemMap = null;

    /**
     * Thumbnail callback. getView hides the icon before requesting it, and only a successful
     * non-null decode makes it visible again, so a failed load leaves the icon invisible and is
     * only logged.
     */
    private final ImageLoadingListener mImgLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil.errorLog(TAG, "onLoadingFailed: " + failReason.toString());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null &&view instanceof ImageView && loadedImage != null) {
                ImageView imgView = (ImageView) view;
                imgView.setImageBitmap(loadedImage);
                imgView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * One listener instance serves every button of every row, and the row is identified by the
     * Integer tag on the clicked button. Each button routed here must therefore carry that tag, or
     * unboxing it fails.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int position = (Integer) v.getTag();
                // Dispatch is by view id; ids with no matching case fall through to default and
                // are ignored.
                switch (v.getId()) {
                    case R.id.item_play_btn: //播放
                        mListener.onPlayClick(EZCameraListCardAdapter.this, v, position);
                        break;
                    case R.id.camera_del_btn: //删除设备
                        mListener.onDeleteClick(EZCameraListCardAdapter.this, v, position);
                        break;

                    case R.id.tab_alarmlist_btn: //报警列表
                        mListener.onAlarmListClick(EZCameraListCardAdapter.this, v, position);
                        break;
                    case R.id.tab_setdevice_btn: //设置设备

                        mListener.onSetDeviceClick(EZCameraListCardAdapter.this, v, position);
                        break;
                    case R.id.tab_devicepicture_btn: //设备预览图片

                        mListener.onDevicePictureClick(EZCameraListCardAdapter.this, v, position);
                        break;
                    case R.id.tab_devicevideo_btn://设备预览视频

                        mListener.onDeviceVideoClick(EZCameraListCardAdapter.this, v, position);
                        break;
                    case R.id.tab_devicedefence_btn: //设备布防状态

                        mListener.onDeviceDefenceClick(EZCameraListCardAdapter.this, v, position);
                        break;
                    case R.id.camera_detail_btn://云录像

                        mListener.onRemotePlayBackClick(EZCameraListCardAdapter.this, v, position);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Starts with an empty list and an empty map; the context is kept for inflating rows in
     * getView.
     */
    public EZCameraListCardAdapter(Context context) {
        mContext = context;
        mCameraInfoList = new ArrayList<Object>();
        mImageLoader = ImageLoader.getInstance();
        mExecuteItemMap = new HashMap<String, EZCameraInfo>();
    }

    /**
     * Clears only the loader's memory cache; thumbnails also cached on disk by getView's options
     * stay on disk.
     */
    public void clearImageCache() {
        mImageLoader.clearMemoryCache();
    }

    /**
     * Replaces any earlier listener; passing null silences row clicks because the dispatcher
     * checks for null.
     */
    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    /**
     * Appends a camera info to the end of the list. Other types, including the image model, are
     * only logged and not stored, so getCount does not change for them. The caller still has to
     * notify the adapter for the view to refresh.
     */
    public void addItem(Object item) {
        if (item instanceof EZCameraInfo) {
            Log.e(TAG, "添加了EZCameraInfo类型的item");
            mCameraInfoList.add((EZCameraInfo) item);
        } else if (item instanceof MonitorInfoBean.OssObjModel) {
            Log.e(TAG, "添加了OssObjModel类型的item");

        }

    }

    /**
     * Matches by reference identity, not equals. After a removal the next element shifts into
     * index i and the loop then advances past it, so of two adjacent entries holding the same
     * reference only the first is removed in one pass.
     */
    public void removeItem(Object item) {
        for (int i = 0; i < mCameraInfoList.size(); i++) {

            if (item == mCameraInfoList.get(i)) {
                mCameraInfoList.remove(i);
            }

        }
    }

    /**
     * Empties the rows without notifying the adapter's observers.
     */
    public void clearItem() {
        mCameraInfoList.clear();
    }

    @Override
    public int getCount() {
        return mCameraInfoList.size();
    }

    /**
     * Returns null rather than throwing for a position outside 0..count-1; with 3 items, position
     * 3 or -1 gives null.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        if (position < getCount() && position >= 0) {
            item = mCameraInfoList.get(position);
        }
        return item;
    }

    /**
     * The id is just the position, so ids shift whenever an earlier item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list recycles rows. When convertView is null a new row is inflated with a fresh holder;
     * otherwise the holder is read back from the tag. The fields are then set again on every call
     * so a reused row does not keep the previous camera's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object item = getItem(position);

        Log.e(TAG, "mCameraInfoList.get(0)------------------------------->" + mCameraInfoList.size());
        Log.e(TAG, "item" + position + "------------------------------->" + item);

        ViewHolder viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        if (convertView == null) {
            // Looks up child views and wires the play, delete and detail buttons to the shared
            // dispatcher once, at inflation, so recycled rows keep their listeners.
            if (item instanceof EZCameraInfo) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cameralist_small_item_card, null);
                viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.item_icon);
                viewHolder.iconIv.setDrawingCacheEnabled(false);
                viewHolder.iconIv.setWillNotCacheDrawing(true);
                viewHolder.playBtn = (ImageView) convertView.findViewById(R.id.item_play_btn);
                viewHolder.offlineBtn = (ImageView) convertView.findViewById(R.id.item_offline);
                viewHolder.cameraNameTv = (TextView) convertView.findViewById(R.id.camera_name_tv);
                viewHolder.cameraDelBtn = (ImageButton) convertView.findViewById(R.id.camera_del_btn);
                viewHolder.offlineBgBtn = (ImageView) convertView.findViewById(R.id.offline_bg);
                viewHolder.remoteplaybackBtn = (ImageButton) convertView.findViewById(R.id.camera_detail_btn);
                viewHolder.itemIconArea = convertView.findViewById(R.id.item_icon_area);
                viewHolder.playBtn.setOnClickListener(mOnClickListener);
                viewHolder.cameraDelBtn.setOnClickListener(mOnClickListener);
                viewHolder.remoteplaybackBtn.setOnClickListener(mOnClickListener);

            } else if (item instanceof EZCameraInfo) {

                viewHolder2 = new ViewHolder2();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cameralist_small_item_card_two, null);
                viewHolder2.mName = (TextView) convertView.findViewById(R.id.tv_stuff_name);
                viewHolder2.mDep = (TextView) convertView.findViewById(R.id.tv_stuff_dep);
                viewHolder2.mTime = (TextView) convertView.findViewById(R.id.tv_stuff_time);
                viewHolder2.mImage = (ImageView) convertView.findViewById(R.id.item_icon_area_iv);
            }


            // This tag is what the reuse branch reads back on later calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions are rewritten on every bind, not only at inflation, because a recycled row may
        // now stand for a different position and the dispatcher reads these tags.
        viewHolder.playBtn.setTag(position);
        viewHolder.remoteplaybackBtn.setTag(position);
        viewHolder.cameraDelBtn.setTag(position);

        if (item instanceof EZCameraInfo) {

            EZCameraInfo cameraInfo = (EZCameraInfo) item;
            // 在线状态
            if (cameraInfo != null) {
                // An online status of 0 shows the offline icon and background and hides play; any
                // other value does the reverse.
                if (cameraInfo.getOnlineStatus() == 0) {
                    viewHolder.offlineBtn.setVisibility(View.VISIBLE);
                    viewHolder.offlineBgBtn.setVisibility(View.VISIBLE);
                    viewHolder.playBtn.setVisibility(View.GONE);
                } else {
                    viewHolder.offlineBtn.setVisibility(View.GONE);
                    viewHolder.offlineBgBtn.setVisibility(View.GONE);
                    viewHolder.playBtn.setVisibility(View.VISIBLE);
                }
                viewHolder.cameraNameTv.setText(cameraInfo.getCameraName());

                // Kept invisible until the completion callback shows the new image, so a recycled
                // row never flashes the previous camera's picture; with an empty URL it stays
                // hidden.
                viewHolder.iconIv.setVisibility(View.INVISIBLE);
                String imageUri = cameraInfo.getPicUrl();
                Log.e(TAG, "cameraInfo.getPicUrl()--------------------------------------->" + imageUri);
                if (!TextUtils.isEmpty(imageUri)) {
                    // Caches in memory and on disk, applies EXIF orientation, and uses
                    // ImageScaleType.NONE so the bitmap is not scaled down when decoded.
                    BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .decodingOptions(decodingOptions)
                            .imageScaleType(ImageScaleType.NONE)
                            .build();
                    mImageLoader.displayImage(imageUri, viewHolder.iconIv, options, mImgLoadingListener);
                }
            }

        } else if (item instanceof MonitorInfoBean.OssObjModel) {

            MonitorInfoBean.OssObjModel iconInfo = (MonitorInfoBean.OssObjModel) item;
            Log.e(TAG, "item instanceof OssObjModel  iconInfo的CL_USEUSERNAME为------------------------------->" + iconInfo.CL_USEUSERNAME);
            // Fills the name, department and time text from the model's public fields.
            if (iconInfo != null) {
                viewHolder2.mName.setText(iconInfo.CL_USEUSERNAME);
                viewHolder2.mDep.setText(iconInfo.DEP_NAME);
                viewHolder2.mTime.setText(iconInfo.dateTime);

                // The image is requested both through a BitmapUtils created on each bind and
                // through the shared loader, which uses the same options as camera thumbnails.
                BitmapUtils utils = new BitmapUtils(mContext);
                utils.display(viewHolder2.mImage, iconInfo.url);
                String imageUri = iconInfo.url;
                Log.e(TAG, "iconInfo.url--------------------------------------->" + imageUri);
                if (!TextUtils.isEmpty(imageUri)) {
                    BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .decodingOptions(decodingOptions)
                            .imageScaleType(ImageScaleType.NONE)
                            .build();
                    mImageLoader.displayImage(imageUri, viewHolder2.mImage, options, mImgLoadingListener);

                }
            }

        }


        return convertView;
    }


    /**
     * shutdown stops new submissions without blocking, and already queued tasks still run. Nulling
     * the field makes later calls do nothing.
     */
    public void shutDownExecutorService() {
        if (mExecutorService != null) {
            if (!mExecutorService.isShutdown()) {
                mExecutorService.shutdown();
            }
            mExecutorService = null;
        }
    }

    /**
     * Cached child views of one camera card, filled once per inflated row and reused on every
     * rebind.
     */
    public static class ViewHolder {
        public ImageView iconIv;
        public ImageButton cameraDelBtn;
        public View itemIconArea;
        public ImageView playBtn;
        public TextView cameraNameTv;
        public ImageButton remoteplaybackBtn;
        public ImageView offlineBtn;
        public ImageView offlineBgBtn;
    }

    public static class ViewHolder2 {

        public ImageView mStuffIcon;
        public TextView mName;
        public TextView mDep;
        public TextView mTime;
        public ImageView mImage;
    }

    /**
     * Each callback receives this adapter, the clicked view and the row position read from that
     * view's tag; the position can be passed to getItem.
     */
    public interface OnClickListener {
        void onDeleteClick(BaseAdapter adapter, View view, int position);

        void onRemotePlayBackClick(BaseAdapter adapter, View view, int position);

        void onPlayClick(BaseAdapter adapter, View view, int position);

        void onAlarmListClick(BaseAdapter adapter, View view, int position);

        void onSetDeviceClick(BaseAdapter adapter, View view, int position);

        void onDevicePictureClick(BaseAdapter adapter, View view, int position);

        void onDeviceVideoClick(BaseAdapter adapter, View view, int position);

        void onDeviceDefenceClick(BaseAdapter adapter, View view, int position);
    }
}
