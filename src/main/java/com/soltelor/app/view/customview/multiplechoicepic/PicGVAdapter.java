/*
 * Builds every cell in code as a FrameLayout holding the thumbnail and a round red delete badge,
 * and reuses cells through a ViewHolder tag. The adapter works on the caller's own list object, so
 * a delete changes that list first, then the grid refreshes, then the listener is told. Thumbnails
 * load from local file paths through ImageLoaderUtils.
 */
package com.soltelor.app.view.customview.multiplechoicepic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelor.app.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 发帖时已选图片的网格（一行四格）：每格显示一张本地图片的缩略图，右上角的“×”删除该图。
 * 列表就是调用方的 photoPathList，删除后刷新网格并通过 IdelPicListener 告诉调用方剩下的图片和删掉的位置。
 */
public class PicGVAdapter extends BaseAdapter {

    private static final int COLUMNS = 4;

    private Context context;
    /**
     * The constructor stores the caller's list itself, so every removal happens in place on it.
     */
    private ArrayList<String> imgPaths;
    private IdelPicListener delPicListener;

    public interface IdelPicListener {
        void change(ArrayList<String> imgPaths, int delPos);
    }

    public PicGVAdapter(Context context, ArrayList<String> imgPaths) {
        this.context = context;
        this.imgPaths = imgPaths;
    }

    public void setDelPicListener(IdelPicListener delPicListener) {
        this.delPicListener = delPicListener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return imgPaths == null ? 0 : imgPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Cell side is a quarter of the grid width, falling back to the screen width before
            // the grid is laid out. A 1080 px grid gives 270 px squares.
            int width = parent.getWidth() > 0 ? parent.getWidth() : ScreenUtils.getScreenW(context);
            int size = width / COLUMNS;
            int margin = ScreenUtils.dp2px(context, 4);

            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));

            holder = new ViewHolder();
            holder.ivPic = new ImageView(context);
            holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.ivPic.setBackgroundColor(Color.parseColor("#EEEEEE"));
            FrameLayout.LayoutParams picParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            picParams.setMargins(margin, margin, margin, margin);
            cell.addView(holder.ivPic, picParams);

            int delSize = ScreenUtils.dp2px(context, 20);
            holder.tvDel = new TextView(context);
            holder.tvDel.setText("×");
            holder.tvDel.setTextColor(Color.WHITE);
            holder.tvDel.setGravity(Gravity.CENTER);
            GradientDrawable delBg = new GradientDrawable();
            delBg.setShape(GradientDrawable.OVAL);
            delBg.setColor(Color.parseColor("#F03C3C"));
            holder.tvDel.setBackgroundDrawable(delBg);
            cell.addView(holder.tvDel, new FrameLayout.LayoutParams(delSize, delSize,
                    Gravity.TOP | Gravity.RIGHT));

            convertView = cell;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = imgPaths.get(position);
        // The path is kept as the ImageView tag, so a recycled cell that already shows the same
        // file is not loaded again.
        if (!path.equals(holder.ivPic.getTag())) {
            holder.ivPic.setTag(path);
            ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.FILE, path, holder.ivPic);
        }
        // A new listener is bound on every getView so that it captures this cell's current
        // position.
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips a position that no longer exists. After the removal the grid rebinds, so
                // later cells get fresh positions.
                if (position < imgPaths.size()) {
                    imgPaths.remove(position);
                    notifyDataSetChanged();
                    if (delPicListener != null) {
                        // The listener gets the same, already shortened list and the removed
                        // index. Deleting the second of three pictures reports two paths and
                        // position 1.
                        delPicListener.change(imgPaths, position);
                    }
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivPic;
        TextView tvDel;
    }
}
