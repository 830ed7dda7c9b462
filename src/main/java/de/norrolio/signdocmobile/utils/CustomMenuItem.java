package de.norrolio.signdocmobile.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * An entry of the screens' menu dialogs: a text with an icon.
 */
public class CustomMenuItem {
    public final String text;
    public final int icon;

    public CustomMenuItem(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Shows each item's text in the row's text view, with its icon to the left of it.
     */
    public static class CustomMenuAdapter extends ArrayAdapter<CustomMenuItem> {
        private final int mTextViewId;

        public CustomMenuAdapter(Context context, int resource, int textViewId, CustomMenuItem[] items) {
            super(context, resource, textViewId, items);
            mTextViewId = textViewId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(mTextViewId);
            tv.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
            int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
            tv.setCompoundDrawablePadding(padding);
            return v;
        }
    }
}
