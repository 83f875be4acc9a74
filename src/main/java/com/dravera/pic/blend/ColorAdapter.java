/*
 * Shows one ImageView per color string in a RecyclerView: each row inflates item_image, and
 * binding parses the string at that position and fills the image's background with it.
 */
package com.dravera.pic.blend;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/*
 * Color Adapter
 *
 */
public class ColorAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private String colors[];

    public ColorAdapter(Context context, String[] colorArray) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colorArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image, parent , false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorViewHolder) holder, position);
    }

    public void bindHolder(ColorViewHolder holder, int position) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // entry fails only when its row is bound; "#FFFFFF" gives opaque white.
        holder.stickerImage.setBackgroundColor(Color.parseColor(colors[position]));
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


    class ColorViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerImage;

        ColorViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so later binds only set the color.
            stickerImage = itemView.findViewById(R.id.sticker_image);
        }
    }
}
