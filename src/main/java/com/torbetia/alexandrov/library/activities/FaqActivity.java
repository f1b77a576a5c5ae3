/*
 * Base screen that shows question-and-answer items in a ListView, with the items supplied by each
 * subclass through getFaqs. As a text-link listener, it opens a social contact page for the "uri"
 * key or an email draft for the "email" key.
 */
package com.torbetia.alexandrov.library.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.FaqAdapter;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

import java.util.List;

public abstract class FaqActivity extends SidePanelActivity implements WidgetUtils.ITextLinkListener
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.content_faq );
		setTitlebarTitle( R.string.title_faq );

		FaqAdapter adapter = new FaqAdapter( this, getFaqs() );
		ListView	lvFaq = findViewById( R.id.lv_faq );
		lvFaq.setAdapter( adapter );
	}

	@Override
	protected int getMenuId(){ return R.id.di_faq; }

	@Override
	public void onClickTextLink( View view, String link )
	{
		// Any other link key is ignored.
		switch ( link )
		{
			case "uri": ContactUtils.contactSocial( this, getString(R.string.uri_contact)); break;
			case "email": ContactUtils.writeEmail( this, getString( R.string.email_contact )); break;
		}
	}

	protected abstract List<FaqAdapter.FaqItem> getFaqs();
}
