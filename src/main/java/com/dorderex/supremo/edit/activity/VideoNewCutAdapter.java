/*
 * Binds a list of thumbnails into a RecyclerView, one row each, and passes taps to an optional
 * listener. The list is kept by reference, not copied, so the owner's later changes show once the
 * adapter is notified.
 */
package com.dorderex.supremo.edit.activity;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarilor.supremo.R;

import java.util.ArrayList;

/**
 * The cutter's strip of video thumbnails, one item_video_new_cut per bitmap. A tap reports the
 * item's view and position.
 */
public class VideoNewCutAdapter extends RecyclerView.Adapter<VideoNewCutAdapter.ViewHolder> {
	private ArrayList<Bitmap> list;
	private MyItemClickListener mItemClickListener;

	public interface MyItemClickListener {
		void onItemClick(View view, int position);
	}

	public VideoNewCutAdapter(ArrayList<Bitmap> list) {
		this.list = list;
	}

	/**
	 * May be set or replaced at any time, since the click handler reads the field on each tap; a
	 * null listener makes taps do nothing.
	 */
	public void setOnClickListener(MyItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_new_cut, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.img.setImageBitmap(list.get(position));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					// The position is read at tap time rather than at bind time, so an item moved
					// since binding reports where it is now, and a removed item reports -1.
					mItemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;

		public ViewHolder(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.item_video_new_img);
		}
	}
}
