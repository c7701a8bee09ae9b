/*
 * Wraps an inflated RecyclerView item view and exposes it as textView only when the layout's root
 * is a TextView; otherwise textView stays null. The one-argument create uses the default text item
 * layout.
 */
package xyz.fenvaria.wear.reply;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    private TextViewHolder(View itemView) {
        super(itemView);

        if (itemView instanceof TextView) {
            textView = (TextView) itemView;
        }
    }

    public static TextViewHolder create(ViewGroup parent) {
        return create(parent, R.layout.wearreply_item_text);
    }

    public static TextViewHolder create(ViewGroup parent, int layoutId) {
        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches holder views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new TextViewHolder(v);
    }
}
