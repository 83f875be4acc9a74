/*
 * Feeds a RecyclerView one ImageView per drawable resource id: each row inflates list_bg_item, and
 * binding sets the id at that position as the image's background.
 */
package com.dravera.pic.blend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/*
 *  Holds background images
 */
public class BgImageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private int[] bgResIds;

    BgImageAdapter(Context context, int [] bgItemIds) {
        bgResIds = bgItemIds;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BgViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View view = inflater.inflate(R.layout.list_bg_item, parent , false);
        return new BgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BgViewHolder) holder, position);
    }

    public void bindHolder(BgViewHolder holder, int position) {
        // Position indexes bgResIds directly; getItemCount returns that array's length, so every
        // position the RecyclerView binds is in range.
        holder.bgImage.setBackgroundResource(bgResIds[position]);
        holder.bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return bgResIds.length;
    }

    class BgViewHolder extends RecyclerView.ViewHolder {

        ImageView bgImage;

        BgViewHolder(View itemView) {
            super(itemView);
            // The lookup happens once per holder, so recycled rows reuse it on each bind.
            bgImage = itemView.findViewById(R.id.bgImageView);
        }
    }
}
