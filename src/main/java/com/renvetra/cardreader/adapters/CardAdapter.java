/*
 * Feeds a RecyclerView with business cards. Each row shows the card's title, job and company, plus
 * an image that Picasso loads from the storage base URL joined to the card's path. The image is
 * cropped to 200x200 and redrawn as a circle. One circular placeholder is built in the constructor
 * and shared by every row while images load. addItem and clear change only the backing list, so
 * the caller must notify the adapter afterwards. A tap on a row hands its card to the listener.
 */
package com.renvetra.cardreader.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.renvetra.cardreader.R;
import com.renvetra.cardreader.objects.BussinessCard;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private static final String TAG = "CardAdapter";

    private OnCardClickListener listener_;
    private ArrayList<BussinessCard> items_;
    private RoundedBitmapDrawable roundedPlaceholder;

    public CardAdapter(Resources resources, OnCardClickListener listener) {
        listener_ = listener;
        items_ = new ArrayList<>();

        // The cast requires R.drawable.placeholder to be a bitmap resource; a vector or shape
        // drawable would throw ClassCastException.
        Bitmap placeholder = ((BitmapDrawable) resources.getDrawable(R.drawable.placeholder))
                .getBitmap();
        roundedPlaceholder = RoundedBitmapDrawableFactory.create(resources, placeholder);
        roundedPlaceholder.setCircular(true);
        // The radius is half the larger side, e.g. 50 for a 100x80 bitmap.
        roundedPlaceholder.setCornerRadius(
                Math.max(placeholder.getWidth(), placeholder.getHeight()) / 2.0f
        );
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card,
                parent, false));
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setContent(items_.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items_.size();
    }

    public void addItem(BussinessCard item) {
        items_.add(item);
    }

    public void clear() {
        items_.clear();
    }

    /**
     * Inner (non-static) so it can reach listener_, items_ and roundedPlaceholder. It also acts as
     * Picasso's callback for its own image view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, Callback {
        public LinearLayout parent;
        public TextView name;
        public TextView work;
        public TextView company;
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            work = itemView.findViewById(R.id.job);
            company = itemView.findViewById(R.id.company);
            image = itemView.findViewById(R.id.card);
            parent = itemView.findViewById(R.id.parent);
            // Only the inner parent layout takes clicks, not the whole item view.
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener_ != null) {
                // Looks up the card by the holder's current adapter position rather than the
                // position it was bound with.
                listener_.onClick(items_.get(getAdapterPosition()));
            }
        }

        public void setContent(BussinessCard item) {
            name.setText(item.getTitle());
            work.setText(item.getJobTitle());
            company.setText(item.getTitleCompany());
            String imgUrl = image.getContext().getString(R.string.base_url_storage) + item.getPathCard();
            Log.i(TAG, "gambarku " + imgUrl);
            // centerCrop needs the resize() call before it. The rounded placeholder shows until
            // the download completes.
            Picasso.get().load(imgUrl)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(roundedPlaceholder)
                    .into(image, this);
        }

        @Override
        public void onSuccess() {
            // Runs after Picasso has set the loaded bitmap, so the view holds a BitmapDrawable.
            // Rewrapping it gives the circular look, with radius 100 for the 200x200 result.
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(
                    image.getResources(),
                    bitmap);
            rounded.setCircular(true);
            rounded.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);

            image.setImageDrawable(rounded);
        }

        @Override
        public void onError(Exception e) {
        }
    }

    public interface OnCardClickListener {
        void onClick(BussinessCard item);
    }
}
