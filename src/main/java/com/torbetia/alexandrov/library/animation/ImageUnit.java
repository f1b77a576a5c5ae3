/*
 * Sets an image resource on the sequence's view as an instant step. Both posts go to a Handler on
 * the calling thread's looper and run in order, so the unit reports its start and sets the image
 * before it reports its end. A view that is not an ImageView is left unchanged.
 */
package com.torbetia.alexandrov.library.animation;

import android.os.Handler;
import android.widget.ImageView;

public class ImageUnit extends Unit
{
	private int m_resId;

	ImageUnit(AnimationSequence sequence, int resId)
	{
		super(sequence);

		m_resId = resId;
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

                if (getView() instanceof ImageView)
                {
					((ImageView) getView()).setImageResource(m_resId);
                }
            }
        });

		new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                onUnitEnded();
            }
        });
    }

	@Override
	protected void cancel()
	{

	}
}
