/*
 * Binds each MixSettingsHolder in the inherited item list to a row that shows the folder name and
 * its video count. Row views handed back by the list are reused through a holder kept in the
 * view's tag.
 */
package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FolderItemAdapter extends ItemListAdapter<MixSettingsHolder> {

	private Context context;

	public FolderItemAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is passed in. Otherwise the holder stored
		// in the view's tag supplies the two text views.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new ViewHolder();
			holder.position = position;
			convertView = layoutInflater.inflate(R.layout.list_item_audio_album, null);

			holder.title = (TextView) convertView.findViewById(R.id.list_gallery_album_tv_albumname);
			holder.count = (TextView) convertView.findViewById(R.id.list_gallery_album_tv_count);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MixSettingsHolder album = getItem(position);
		holder.title.setText(album.getFolderName());

		// A count of 5 shows as "(5) ".
		String countText = "(" + album.getVideoCount();
		countText += ") ";
		holder.count.setText(countText);
		// Setting the tag here lets a later call that gets this view back as convertView recover
		// its holder.
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {

		private TextView title;
		private TextView count;
		private int position;
	}
}
