/*
 * Binds one Application to an item view and reports taps on it. The constructor finds the shared
 * child views and applies the typeface to the title when both exist. setContent stores the
 * application first, then calls the subclass hooks setLogo and setFlags, which read m_app, and
 * then sets the title. A tap on the item first runs the subclass push feedback, then tells the
 * registered listener which application was chosen.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.data.Application;

public abstract class ApplicationViewHolder {

    public interface IApplicationListener {
        public void onApplicationSelected(Application app);
    }

    protected View vItem;
    protected ImageView ivLogo;
    protected ImageView ivNew;
    protected TextView tvTitle;

    protected Application m_app = null;
    protected IApplicationListener m_listener = null;

    public ApplicationViewHolder (final View view, Typeface typeface) {
        super();
        vItem = view.findViewById(R.id.ll_item);
        ivLogo = (ImageView)view.findViewById(R.id.iv_logo);
        ivNew = (ImageView)view.findViewById(R.id.iv_new);

        tvTitle = (TextView)view.findViewById(R.id.tv_title);
        if (tvTitle != null && typeface != null) tvTitle.setTypeface(typeface);

        // push runs before the listener is told. The listener receives m_app, which is still null
        // if the item is tapped before setContent has run.
        vItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                push(v.getContext());
                if (m_listener != null) m_listener.onApplicationSelected(m_app);
            }

        });
    }

    public void setApplicationListener(IApplicationListener listener) {
        m_listener = listener;
    }

    public Application getApplication() {
        return m_app;
    }

    public void setContent(Context context, Application app) {
        // m_app must be assigned before the hooks run, because setLogo and setFlags read it and
        // would fail on a null application.
        m_app = app;
        setLogo(context);
        setFlags();
        if (tvTitle != null) tvTitle.setText(m_app.name);
    }

    protected abstract void setLogo(Context context);
    protected abstract void setFlags();
    protected abstract void push(Context context);
}
