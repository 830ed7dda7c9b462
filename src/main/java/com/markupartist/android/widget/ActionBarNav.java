/*
 * A navigation bar that inflates its own layout in the constructor and finds its home button, back
 * indicator, title and open, reload and menu buttons. Each button click goes through
 * publishButtonPressed to one optional listener as a Btn_Id. Callers show or hide buttons with
 * setButtonVisible, swap reload for a progress spinner with animateRefresh and set the title text.
 * The optional buttons and the back indicator start hidden, so the caller must make them visible.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.actionbar.R;

public class ActionBarNav extends RelativeLayout {

	/**
	 * Identifies which button was pressed or which button setButtonVisible should change.
	 */
	public enum Btn_Id { BTN_HOME, BTN_OPEN, BTN_RELOAD, BTN_MENU, };
	
	public interface NavListener {
		public void navButtonPresssed(Btn_Id id);
	}
	
	/**
	 * While null, clicks are dropped without error.
	 */
	NavListener mListener = null;
	
	private LayoutInflater mInflater;
	private RelativeLayout mBarView;
	
	private ImageView mHomeIsBack;
	private ImageButton mHomeBtn;
	private TextView mTitleView;
	private ImageButton mOpenBtn;
	private ImageButton mReloadBtn;
	private ProgressBar mReloadBtnProgress;
	private ImageButton mMenuBtn;
	
	public ActionBarNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBarView = (RelativeLayout) mInflater.inflate(R.layout.actionbarnav, null);
		addView(mBarView);

		mHomeIsBack = (ImageView) mBarView.findViewById(R.id.actionbarnav_home_is_back);
		mHomeBtn = (ImageButton) mBarView.findViewById(R.id.actionbarnav_home_btn);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbarnav_title);
		mOpenBtn = (ImageButton) mBarView.findViewById(R.id.actionbarnav_open_item);
		mReloadBtn = (ImageButton) mBarView.findViewById(R.id.actionbarnav_reload_item);
		mReloadBtnProgress = (ProgressBar) mBarView.findViewById(R.id.actionbarnav_reload_progressBar);
		mMenuBtn = (ImageButton) mBarView.findViewById(R.id.actionbarnav_menu_item);

		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishButtonPressed(Btn_Id.BTN_HOME);
			}
		});

		// The back indicator reports BTN_HOME too, so the listener cannot tell it apart from the
		// home button.
		mHomeIsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishButtonPressed(Btn_Id.BTN_HOME);
			}
		});

		mOpenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishButtonPressed(Btn_Id.BTN_OPEN);
			}
		});
		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishButtonPressed(Btn_Id.BTN_RELOAD);
			}
		});
		mMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishButtonPressed(Btn_Id.BTN_MENU);
			}
		});
		
		// set default visibilities
		mHomeIsBack.setVisibility(View.GONE);
		// After construction only the home button and the title are visible.
		mOpenBtn.setVisibility(View.GONE);
		mReloadBtn.setVisibility(View.GONE);
		mReloadBtnProgress.setVisibility(View.GONE);
		mMenuBtn.setVisibility(View.GONE);
	}

	/**
	 * Configure button visibility.
	 * 
	 * @param isUp
	 *            if {@code true}, the back indicator is shown and the home
	 *            button image is cleared; otherwise the back indicator is hidden
	 */
	public void setHomeIsUp(boolean isUp) {
		if (isUp) {
			mHomeIsBack.setVisibility(View.VISIBLE);
			// The home image is replaced by a transparent color, and the false branch does not
			// restore it.
			mHomeBtn.setImageResource(android.R.color.transparent);
		} else {
			mHomeIsBack.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set visibility for the specified button
	 * @param btnId
	 * @param visible
	 */
	public void setButtonVisible(Btn_Id btnId, boolean visible)
	{
		View mainView = null;
		View subView = null;
		switch(btnId)
		{
			// Default shares the home branch, so any value without its own case changes the home
			// button.
			default:
			case BTN_HOME:
				mainView = mHomeBtn;
				break;
			case BTN_OPEN:
				mainView = mOpenBtn;
				break;
			case BTN_MENU:
				mainView = mMenuBtn;
				break;
			case BTN_RELOAD:
				mainView = mReloadBtn;
				// Reload also drives the progress bar, so setButtonVisible(BTN_RELOAD, true) shows
				// both until animateRefresh hides one of them.
				subView = mReloadBtnProgress;
				break;
		}

		if(visible)
		{
			if(mainView != null)
				mainView.setVisibility(View.VISIBLE);
			
			if(subView != null)
				subView.setVisibility(View.VISIBLE);
		}
		else
		{
			if(mainView != null)
				mainView.setVisibility(View.GONE);
			
			if(subView != null)
				subView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Swaps the reload button for the progress indicator while refreshing.
	 * @param startAnimation
	 * @param duration not used
	 */
	public void animateRefresh(boolean startAnimation, int duration)
	{
		// The visibility checks avoid setting a view to a state it already has; duration is
		// ignored.
		if(startAnimation)
		{
			if(View.GONE != mReloadBtn.getVisibility())
				mReloadBtn.setVisibility(View.GONE);

			if(mReloadBtnProgress.getVisibility() != View.VISIBLE)
				mReloadBtnProgress.setVisibility(View.VISIBLE);
		}
		else
		{

			// Stopping always makes the reload button visible, even if setButtonVisible had hidden
			// it.
			if(mReloadBtn.getVisibility() != View.VISIBLE)
				mReloadBtn.setVisibility(View.VISIBLE);
			
			if(View.GONE != mReloadBtnProgress.getVisibility())
				mReloadBtnProgress.setVisibility(View.GONE);
		}
	}

	public void setListener(NavListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Public, so code can also raise a button event without a real click.
	 */
	public void publishButtonPressed(Btn_Id id)
	{
		if(mListener != null)
			mListener.navButtonPresssed(id);
	}
	
	/**
	 * set the title text
	 * @param txt
	 */
	public void setTitle(CharSequence txt)
	{
		mTitleView.setText(txt);
	}

}
