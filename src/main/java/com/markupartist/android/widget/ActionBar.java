/*
 * Builds a simple title bar: the constructor inflates the actionbar layout into this
 * RelativeLayout and keeps its title view and action row, which the other methods then change.
 * Each added Action becomes an ImageButton tagged with that Action. Later visibility and enable
 * calls find the button by that Action object and do nothing when no button carries it. Clicks are
 * forwarded to the Action's performAction with the clicked view.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.actionbar.R;

/**
 * Wraps the inflated actionbar layout: a title and a row of action buttons, one per Action, each
 * inflated from actionbar_item.
 */
public class ActionBar extends RelativeLayout {

	public interface Action {
		public int getDrawable();

		public void performAction(View view);
	}

	public static abstract class AbstractAction implements Action {
		/**
		 * Image resource id fixed at construction and returned by getDrawable, so subclasses only
		 * have to supply performAction.
		 */
		final private int mDrawable;

		public AbstractAction(int drawable) {
			mDrawable = drawable;
		}

		@Override
		public int getDrawable() {
			return mDrawable;
		}
	}

	private LayoutInflater mInflater;
	private RelativeLayout mBarView;
	private TextView mTitleView;
	private LinearLayout mActionsView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added by hand, so the layout's root becomes the single
		// child of this view.
		mBarView = (RelativeLayout) mInflater.inflate(R.layout.actionbar, null);
		addView(mBarView);

		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) mBarView.findViewById(R.id.actionbar_actions);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	/**
	 * Adds the action as a button at the end of the row; the button's tag is the action.
	 */
	public void addAction(final Action action) {
		// attachToRoot is false, so the row is used only for layout params; the button is added at
		// the end of the row explicitly below.
		ImageButton button = (ImageButton) mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
		button.setImageResource(action.getDrawable());
		button.setTag(action);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		mActionsView.addView(button);
	}

	public void setActionVisible(Action action, boolean visible) {
		// findViewWithTag compares tags with equals, so the same Action instance given to
		// addAction, or an equal one, must be passed.
		View view = mActionsView.findViewWithTag(action);
		// Actions never added are ignored; GONE also frees the button's space in the row, unlike
		// INVISIBLE.
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setActionEnabled(Action action, boolean enabled) {
		View view = mActionsView.findViewWithTag(action);
		if (view != null)
			view.setEnabled(enabled);
	}

	/**
	 * Enables or disables every action button at once.
	 */
	public void setToolbarEnabled(boolean enabled) {
		for (int i = 0; i < mActionsView.getChildCount(); i++) {
			mActionsView.getChildAt(i).setEnabled(enabled);
		}
	}
}
