/*
 * Feeds a grid view one cell per FileEntity in listAll, sizing each cell from the screen width.
 * Each cell shows a cached thumbnail file when one exists; otherwise it starts an
 * ImageDownloaderTask for the entity's URL. It also overlays a video marker and a selection
 * marker. listSelect, supplied by the caller and read on every getView, decides which cells appear
 * selected. FileListActivity's static pbMode decides whether unselected cells show an unconfirm
 * icon.
 */
package com.tortetec.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarilor.supremo.R;
import com.tortetec.album.ImageDownloaderTask;
import com.tortetec.util.Util;
import com.dorderex.supremo.entity.FileEntity;
import com.dorderex.supremo.util.ProgressWheel;
import com.dorderex.supremo.util.ScreenUtils;

import java.io.File;
import java.util.List;

public class MovieListAdapter extends BaseAdapter {

    private FileListActivity context;
    private List<FileEntity> listAll;
    private List<FileEntity> listSelect;

    private int imgWidth;

    public MovieListAdapter(Context context, List<FileEntity> listAll, List<FileEntity> listSelect) {
        // The cast makes a FileListActivity context a precondition; any other Context throws
        // ClassCastException here.
        this.context = (FileListActivity) context;
        this.listAll = listAll;
        this.listSelect = listSelect;

        // Width in pixels is read only here, so every cell size in getView comes from this one
        // value and later size changes are not picked up.
        imgWidth = ScreenUtils.getScreenWidth(context);

        Util.checkLocalFolder();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return listAll == null ? 0 : listAll.size();
    }

    @Override
    public Object getItem(int position) {
        return listAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated cell is sized and given a ViewHolder; recycled cells carry
        // theirs in the tag, so this sizing runs once per view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, null);

            holder.bg = (ImageView) convertView.findViewById(R.id.photo_pb);

            ViewGroup.LayoutParams photoLayoutParams = holder.bg.getLayoutParams();
            // Integer division runs first: on a 1080 px screen, 1080 / 9 = 120, times 2 = a 240 px
            // square thumbnail.
            photoLayoutParams.width = imgWidth / 9 * 2;
            photoLayoutParams.height = imgWidth / 9 * 2;
            holder.bg.setLayoutParams(photoLayoutParams);

            holder.photo_bg = (ImageView) convertView.findViewById(R.id.photo_bg);
            ViewGroup.LayoutParams photoLayoutParamsBg = holder.photo_bg.getLayoutParams();
            // The background frame is 5 px larger per side than the thumbnail, 245 px in the 1080
            // px example.
            photoLayoutParamsBg.width = imgWidth / 9 * 2+5;
            photoLayoutParamsBg.height = imgWidth / 9 * 2+5;
            holder.photo_bg.setLayoutParams(photoLayoutParamsBg);

            holder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
            RelativeLayout.LayoutParams editIconLayoutParams = (RelativeLayout.LayoutParams) holder.edit_icon.getLayoutParams();
            // Centres the icon in a quarter-width column: for 1080 px, (270 - 240) / 2 = a 15 px
            // right margin. The cast requires edit_icon to sit in a RelativeLayout.
            int editRightMargin = (imgWidth / 4 - (imgWidth / 9 * 2)) / 2;
            editIconLayoutParams.rightMargin = editRightMargin;
            holder.edit_icon.setLayoutParams(editIconLayoutParams);

            holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.progressBar=(ProgressWheel)convertView.findViewById(R.id.progressBar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileEntity entity = listAll.get(position);

        // The placeholder is set first because a recycled cell still holds the previous item's
        // bitmap.
        holder.bg.setImageResource(R.drawable.empty_photo);
        holder.bg.setTag(position);
        // The cache file is keyed by entity name alone, so entities with equal names map to the
        // same file.
        File file = new File(Util.local_thumbnail_path + "/" + entity.getName());
        if (!file.exists()) {
            if(entity.getUrl()!=null&&!entity.getUrl().equals(""))
                new ImageDownloaderTask(holder.bg).execute(entity.getUrl(),entity.getName(),"4002");

        } else {
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.bg.setImageBitmap(myBitmap);
        }

        // The suffix test is case-sensitive, so only upper-case MP4 and MOV paths get the video
        // marker.
        if (entity.getPath().endsWith("MP4") || entity.getPath().endsWith("MOV")) {
            holder.video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.video_icon.setVisibility(View.GONE);
        }

        // Membership uses FileEntity's equals. Selected cells always show the confirm icon and the
        // background frame. Unselected cells hide the frame and show the unconfirm icon only in
        // MODE_OPERATION.
        if (listSelect.contains(entity)) {
            convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_confirm);
            convertView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.photo_bg).setVisibility(View.VISIBLE);

        } else {
            convertView.findViewById(R.id.photo_bg).setVisibility(View.GONE);
            if (FileListActivity.pbMode == FileListActivity.MODE_OPERATION) {
                convertView.findViewById(R.id.edit_icon).setBackgroundResource(R.drawable.image_unconfirm);
                convertView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView bg;
        public ImageView photo_bg;
        public ImageView video_icon;
        public ImageView edit_icon;
        ProgressWheel progressBar;
    }
}
