package com.tortetec.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilor.supremo.R;

import java.util.List;

/**
 * Shows the choices of a camera menu item, one string a row.
 */
public class NtkMenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;

	public NtkMenuAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_spinner_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text1)).setText(list.get(position));
		return convertView;
	}
}
