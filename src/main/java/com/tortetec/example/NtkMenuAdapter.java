package com.tortetec.example;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.drarilor.supremo.R;

import java.util.List;

/**
 * Shows the choices of a camera menu item, one string a row. The list is shared, not copied, so
 * a list refilled in place shows its new entries.
 */
public class NtkMenuAdapter extends ArrayAdapter<String> {

	public NtkMenuAdapter(Context context, List<String> list) {
		super(context, R.layout.simple_spinner_item, R.id.text1, list);
	}
}
