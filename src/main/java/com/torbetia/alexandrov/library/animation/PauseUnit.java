/*
 * Waits a fixed number of milliseconds as one step of a sequence. The start notice is posted to
 * the calling thread's looper. A Timer counts the duration on its own thread and then posts the
 * end to the view's handler, so the sequence advances on the view's thread.
 */
package com.torbetia.alexandrov.library.animation;

import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class PauseUnit extends Unit
{
	private Timer m_timer = null;
	private TimerTask m_timerTask = new TimerTask()
	{
		@Override
		public void run()
		{
			View handlerView = getView();
			if (handlerView != null)
			{
				Handler handler = handlerView.getHandler();
				// A view without a handler gets nothing posted, so the unit reports no end.
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onUnitEnded();
						}
					});
				}
			}
		}
	};
	long m_duration = 0;

	PauseUnit(AnimationSequence sequence, long duration)
	{
		super(sequence);

		m_duration = duration;
	}

	@Override
    protected void start()
    {
		new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                onUnitStarted();
            }
        });

		m_timer = new Timer();
		m_timer.schedule(m_timerTask, m_duration);
    }

	@Override
	protected void cancel()
	{
		if (m_timer != null)
		{
			m_timer.cancel();
		}
	}
}
