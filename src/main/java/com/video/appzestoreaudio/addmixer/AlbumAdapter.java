/*
 * Fills list rows with MixSettingsHolder folders, each showing its name, video count and a Glide
 * thumbnail from its file path. A ViewHolder kept in each view's tag lets a reused row skip
 * inflating and looking up its child views.
 */
package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Items come from the ItemListAdapter base through getItem(position). The stored Context is used
 * for inflating, resources and Glide.
 */
public class AlbumAdapter extends ItemListAdapter<MixSettingsHolder> {

    private Context context;

    public AlbumAdapter(Context context){
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A null convertView means no row can be reused, so the layout is inflated and its views
        // looked up once.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            holder.position = position;
            view = inflater.inflate(R.layout.list_item_gallery_album, null);

            holder.albumNameView = (TextView) view.findViewById(R.id.list_gallery_album_tv_albumname);
            holder.countView = (TextView) view.findViewById(R.id.list_gallery_album_tv_count);
            holder.thumbView = (ImageView) view.findViewById(R.id.list_gallery_album_ib_right_arrow);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MixSettingsHolder folder = getItem(position);

        // The album-name view shows the folder name and the count view its video count in
        // parentheses, e.g. 5 gives "(5) ".
        holder.albumNameView.setText(folder.getFolderName());
        holder.countView.setText("(" + folder.getVideoCount() +") ");
        // With no file path there is nothing to load, so the placeholder is set directly; both
        // branches give the view a new image.
        if(folder.getFilePath() != null) {
            Uri uri = Uri.fromFile(new File(folder.getFilePath()));

            // Load the image from the file into the view, with a placeholder while loading
            Glide.with(context)
                    .load(uri)
                    .centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_placeholder))
                    .into(holder.thumbView);

        } else {
            holder.thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_placeholder));
        }

        // Storing the holder here is what lets the else branch read it back when this view is
        // recycled.
        view.setTag(holder);

        return view;
    }
    private class ViewHolder {
        private int position;
        private TextView albumNameView;
        private TextView countView;
        ImageView thumbView;
    }
}
