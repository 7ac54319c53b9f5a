package com.video.appzestoreaudio.addmixer;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over a list of items; subclasses only build the rows.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	private List<T> items = new ArrayList<T>();

	public void setItems(List<T> items) {
		// The given list is kept, not copied. Later changes to it need another
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setItems.
		return position;
	}
}
