/*
 * Shows 24 fixed rows, one per hour index, each holding a grid of image thumbnails taken from a
 * map keyed by that index. getView inflates or reuses a row, and setData sets the hour label and
 * gives the grid a new inner adapter for that hour's list, or clears the grid when the hour has no
 * list. The inner adapter loads each thumbnail through ImageLoaderUtil and shows a time cut from
 * the model's modify time. It also tags the image with the hour and the cell index so the shared
 * click listener can report both to the caller's OnClickListener.
 */
package com.valmefen.cloudpower.app.module.monitor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.lingcloudpower.app.R;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.universalimageloader.core.imageaware.ImageAware;
import com.videogo.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class EZImageDetailListAdapter extends BaseAdapter {

	private static final String TAG = EZImageDetailListAdapter.class
			.getSimpleName();
	private Context mContext = null;
	/**
	 * Keys are hour indices matched against row positions 0 to 23. This is the caller's own map
	 * instance, so removeItem and clearItem change it for the caller as well.
	 */
	private Map<Integer, List<MonitorInfoBean.OssObjModel>> mIconInfoList = null;
	/** 图片加载类 */
	private ImageLoaderUtil mImageLoader;
	private OnClickListener mListener;
	private ExecutorService mExecutorService = null;
	public Map<String, EZCameraInfo> mExecuteItemMap = null;

	/** 点击事件代理 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// Both tags are written by the inner adapter's setData on every bind: the first is
				// the hour row, the second the index inside that hour's list.
				int position = (Integer) v.getTag(R.id.TAG_POSITION);
				int item_position = (Integer) v.getTag(R.id.TAG_ITEM_POSITION);
				switch (v.getId()) {
				case R.id.iv_img:
					mListener.onDetailClick(EZImageDetailListAdapter.this, v,
							position, item_position);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Keeps the caller's map as is and creates its own image loader helper for the grid cells.
	 */
	public EZImageDetailListAdapter(Context context,
			Map<Integer, List<MonitorInfoBean.OssObjModel>> newResult) {
		Log.e(TAG, "EZImageDetailListAdapter构造器--------------------------》");
		mContext = context;
		mIconInfoList = newResult;
		mImageLoader = new ImageLoaderUtil();
		mExecuteItemMap = new HashMap<String, EZCameraInfo>();
	}

	/**
	 * desc:清除图片缓存<br>
	 */
	public void clearImageCache() {
		mImageLoader.clearImageCache();
	}

	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}

	/**
	 * Image models are only logged and nothing is stored; rows come solely from the map given to
	 * the constructor.
	 */
	public void addItem(Object item) {
		if (item instanceof MonitorInfoBean.OssObjModel) {
			Log.e(TAG, "添加了EZCameraInfo类型的item");
		}
	}

	/**
	 * Treats each index below getCount as a map key and removes that key when its list is the very
	 * same reference as item.
	 */
	public void removeItem(Object item) {
		for (int i = 0; i < getCount(); i++) {

			if (item == mIconInfoList.get(i)) {
				mIconInfoList.remove(i);
			}

		}
	}

	public void clearItem() {
		mIconInfoList.clear();
	}

	/**
	 * Fixed at 24, one row per hour index 0 to 23, however many keys the map holds.
	 */
	@Override
	public int getCount() {
		return 24;
	}

	/**
	 * Returns null for every position; rows are bound straight from the map in setData.
	 */
	@Override
	public MonitorInfoBean.OssObjModel getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row and caches its label and grid on first use; a reused row gets its holder from
	 * the tag, and setData then rebinds it completely.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {



		ViewHolderLv viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolderLv();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_image_record_detail, null);

			viewHolder.mHour = (TextView) convertView
					.findViewById(R.id.tv_hour);
			viewHolder.mLlContainer = (GridView) convertView
					.findViewById(R.id.gv_imagelist);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderLv) convertView.getTag();
		}
		// 绑定数据
			setData(position, viewHolder);
		return convertView;
	}

	private void setData(int position, ViewHolderLv viewHolder) {
		// The label is the raw position, so row 9 shows "9".
		viewHolder.mHour.setText(String.valueOf(position));		
		// A null map or a missing hour key clears the grid for that row.
		if (mIconInfoList != null && mIconInfoList.get(position)!=null) {
			List<MonitorInfoBean.OssObjModel> imgsItem = mIconInfoList.get(position);

			// A new inner adapter is built on every bind, so a recycled row never keeps the
			// previous hour's cells.
			GridViewAdapter gvAdapter = new GridViewAdapter(mContext, imgsItem,
					position);
			viewHolder.mLlContainer.setAdapter(gvAdapter);

			Log.e(TAG, "mIconInfoList.get(" + position + ")------------------>"
					+ imgsItem);
		} else {
			viewHolder.mLlContainer.setAdapter(null);
		}
	}

	/**
	 * Nulling the field after the first shutdown makes repeated calls do nothing.
	 */
	public void shutDownExecutorService() {
		if (mExecutorService != null) {
			if (!mExecutorService.isShutdown()) {
				mExecutorService.shutdown();
			}
			mExecutorService = null;
		}
	}

	static class ViewHolder {
		public ImageView img;
		public TextView imgName;
	}

	public static class ViewHolderLv {
		private ScrollView mScrollView;
		private TextView mHour;
		private GridView mLlContainer;
	}

	/**
	 * position is the hour row and itemPosition the index inside that hour's list, so the caller
	 * can look up the image as the map's list for position, at itemPosition.
	 */
	public interface OnClickListener {
		public void onDetailClick(BaseAdapter adapter, View view, int position,
				int itemPosition);
	}

	/**
	 * Binds one hour's image models into a row's grid. It keeps the hour index so cell clicks can
	 * report which row they came from.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		private List<MonitorInfoBean.OssObjModel> imgsItem;
		private boolean shape;
		private String imageUri;
		private int hourPosition;
		private String timeStr;

		public GridViewAdapter(Context context, List<MonitorInfoBean.OssObjModel> imgsItem,
				int hourPosition) {
			inflater = LayoutInflater.from(context);
			this.imgsItem = imgsItem;
			this.hourPosition = hourPosition;

		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
		}

		/**
		 * A null list counts as empty, so the grid shows no cells.
		 */
		public int getCount() {
			return imgsItem != null ? imgsItem.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_image_record_detail_img,
						parent, false);
				holder = new ViewHolder();

				holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.imgName = (TextView) convertView
						.findViewById(R.id.tv_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 绑定数据
			setData(hourPosition, holder, position);

			return convertView;
		}

		/**
		 * Returns early on an empty list. Otherwise it binds the thumbnail, the time label and the
		 * click tags for one cell.
		 */
		private void setData(int hourPosition, ViewHolder holder, int position) {
			if (imgsItem == null || imgsItem.isEmpty()) {
				return;
			}

			imageUri = imgsItem.get(position).thumb_url;

			Log.e(TAG,
					"imgsItem.get(" + position
							+ ").thumb_url--------------------------------------->"
							+ imageUri);
			Log.e(TAG, "holder.img--------------------------------------->"
					+ holder.img);

			// 为图片显示控件设置ImageAware
			ImageAware imageAware = new ImageViewAware(holder.img, false);
			// 显示图片
			mImageLoader.displayImage(imageUri, imageAware);
			// 显示图片的时间
			timeStr = imgsItem.get(position).modify_time.substring(11, 16);
			// The label is characters 11 to 15 of modify_time. For a timestamp laid out as
			// yyyy-MM-dd HH:mm:ss this is HH:mm, and a string shorter than 16 characters makes
			// substring throw.
			Log.e(TAG, "timeStr--------------------------------------->"
					+ timeStr);

			holder.imgName.setText(timeStr);
			// Tags are rewritten on every bind because grid cells are recycled. The outer
			// adapter's shared listener unboxes both tags for every cell of every row.
			holder.img.setTag(R.id.TAG_POSITION, hourPosition);
			holder.img.setTag(R.id.TAG_ITEM_POSITION, position);
			holder.img.setOnClickListener(mOnClickListener);
		}
	}
}
