/*
 * Backs a picker list whose mode is fixed by isColor when it is built; getCount, getItem and
 * getView read only that mode's list, so the other list is never touched, and getItemId is simply
 * the row index.
 */
package com.dorderex.supremo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilor.supremo.R;
import com.dorderex.supremo.CameraApplication;
import com.dorderex.supremo.util.AppConstant;
import com.dorderex.supremo.util.MyResources;

import java.util.List;

/**
 * Rows of DialogActivity. Text mode: one row per label, the one equal to current marked. Colour
 * mode: one row per colour, painted with it, the current background colour marked.
 */
public class DialogListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> labels;
	private List<Integer> colours;
	private String current;
	private boolean isColor;

	public DialogListAdapter(Context context, List<String> labels, List<Integer> colours, String current,
			boolean isColor) {
		this.mContext = context;
		this.labels = labels;
		this.colours = colours;
		this.current = current;
		this.isColor = isColor;
	}

	@Override
	public int getCount() {
		return isColor ? colours.size() : labels.size();
	}

	@Override
	public Object getItem(int position) {
		return isColor ? colours.get(position) : labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come from this same adapter, so each bind must reset the text, marker and
		// colours it set before; a new row is inflated only when none is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_textview_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		View selected = convertView.findViewById(R.id.selected);
		boolean isCurrent;
		if (isColor) {
			text.setText("");
			convertView.setBackgroundColor(MyResources.getColor(mContext, colours.get(position)));
			// The Integer is unboxed against the int BgColor, so the resource ids compare by
			// value, not by object identity.
			isCurrent = colours.get(position) == CameraApplication.BgColor;
		} else {
			text.setText(labels.get(position));
			// A null current matches no label, leaving every row unmarked.
			isCurrent = labels.get(position).equals(current);
			text.setTextColor(MyResources.getColor(mContext,
					isCurrent ? AppConstant.TEXT_COLOR_SELECT : AppConstant.TEXT_COLOR_DEFAULT));
		}
		// Set on every bind, because a recycled row may still show the marker of the row it last
		// held.
		selected.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
