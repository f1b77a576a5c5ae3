/*
 * Shows a full-screen offline ad that cannot be dismissed for five seconds. A Timer ticks once a
 * second on the UI thread and counts m_time down on the progress view. At zero it hides the
 * progress view and reveals the close icon, and back presses only work once m_time is zero or
 * less. The countdown stops with onPause and resumes from the remaining value on onResume. Opening
 * the ad link sets m_time to zero, and OfflineAdChannel is told when the screen is created and
 * destroyed.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.ad.OfflineAdChannel;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.utils.AdUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.library.widget.AppButton;
import com.torbetia.alexandrov.library.widget.ProgressView;
import com.squareup.picasso.RequestCreator;

import java.util.Timer;
import java.util.TimerTask;

public class OfflineAdActivity extends AppCompatActivity
{
	private static final String INTENT_PARAM_AD = "ad";

	private Ad m_ad;
	ProgressView vProgress;
	ImageView ivClose;
	private Timer m_timer = null;
	/**
	 * Seconds left before the ad may be closed; it starts equal to the progress view's maximum of
	 * 5.
	 */
	private int m_time = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_offline_ad);

		// getStartIntent puts the ad in the extras under INTENT_PARAM_AD.
		m_ad = getIntent().getExtras().getParcelable(INTENT_PARAM_AD);

		vProgress = findViewById(R.id.v_progress);
		vProgress.setMaxValue(5);
		vProgress.setValue(m_time);

		ivClose = findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		ImageView ivAd = findViewById(R.id.iv_ad);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		RequestCreator picassoCreator = AdUtils.loadAdCover(this, m_ad);
		picassoCreator.resize(dm.widthPixels, dm.heightPixels).centerInside().into(ivAd);

		AppButton btnFollow = findViewById(R.id.btn_follow);
		btnFollow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Zeroing the count lets back close the screen at once after a successful open of
				// the link.
				if(SoftUtils.openUri(OfflineAdActivity.this, m_ad.link))
					m_time = 0;
			}
		});

		OfflineAdChannel.onAdActivityCreate(this);
	}

	@Override
	protected void onDestroy()
	{
		OfflineAdChannel.onAdActivityDestroy(this);

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The countdown continues from where the pause left it; at zero no timer is started.
		if(m_time > 0)
			startTimer();
	}

	@Override
	protected void onPause()
	{
		stopTimer();

		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Swallows back presses until the countdown ends.
		if(m_time <= 0)
			super.onBackPressed();
	}

	private void startTimer()
	{
		m_timer = new Timer();
		// Fires first after 1000 ms, then every 1000 ms. Starting from 5, the ticks show 4, 3, 2
		// and 1, and the fifth tick reaches 0, which stops the timer and swaps the progress view
		// for the close icon.
		m_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The Timer runs on its own thread, so the change to m_time and the view updates
				// are posted to the UI thread.
				OfflineAdActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						m_time--;
						if(m_time > 0)
							vProgress.setValue(m_time);
						else {
							stopTimer();
							vProgress.setVisibility(View.INVISIBLE);
							ivClose.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Nulls the field so a repeated call does nothing, and startTimer always creates a new Timer
	 * because a cancelled Timer cannot be scheduled again.
	 */
	private void stopTimer()
	{
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	public static Intent getStartIntent(Context context, Ad ad) {
		Bundle bundle = new Bundle();
		bundle.putParcelable( INTENT_PARAM_AD, ad);

		Intent intent = new Intent(context, OfflineAdActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
