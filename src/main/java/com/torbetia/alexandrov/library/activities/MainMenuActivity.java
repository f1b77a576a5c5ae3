/*
 * Works as a dispatcher rather than a visible menu: it reads a command number from its intent,
 * maps it to a target screen and launches that screen on each resume. When the target returns
 * RESULT_OK, the returned intent is parsed as the next command, so screens can chain. Any other
 * result, or an unknown command, ends this activity and those below it through finishAffinity. It
 * also pushes the main ad group on create and pops it on destroy.
 */
package com.torbetia.alexandrov.library.activities;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.ad.LibraryChannelAdManager;
import com.squareup.picasso.RequestCreator;

public abstract class MainMenuActivity extends WallpaperActivity
{
	public static final String INTENT_EXTRA_COMMAND = "command";

	protected Intent m_startIntent = null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Parses only when no target is pending yet.
		if( m_startIntent == null )
			parseIntent( getIntent() );

		LibraryChannelAdManager channelAdManager = LibraryApplication.getChannelAdManager();
		channelAdManager.pushActiveGroup( LibraryDefines.AD_GROUP_ID_MAIN );
	}

	@Override
	protected void onDestroy()
	{
		LibraryChannelAdManager channelAdManager = LibraryApplication.getChannelAdManager();
		// Stops the periodic ad schedule, then pops the group pushed in onCreate, so the push and
		// pop stay paired.
		channelAdManager.stopPeriodical();
		channelAdManager.popActiveGroup( LibraryDefines.AD_GROUP_ID_MAIN );

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Also runs after every return from the target, so a chained command opens the next
		// screen. With nothing pending, the menu finishes instead of showing itself.
		if( m_startIntent != null )
			startActivityForResult( m_startIntent, 0 );
		else
			finishAffinity();
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		parseIntent( intent );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// If a target returns RESULT_OK carrying COMMAND_PROFILE, m_startIntent becomes the
		// profile screen and the following onResume opens it.
		if( resultCode == Activity.RESULT_OK )
			parseIntent( data );
		else
			m_startIntent = null;
	}

	protected void parseIntent( Intent intent )
	{
		int command = intent.getIntExtra( INTENT_EXTRA_COMMAND, LibraryDefines.COMMAND_NO );
		switch( command )
		{
			// COMMAND_NO, the fallback when the extra is missing, lands here and clears the
			// target.
			default:
			{
				m_startIntent = null;
			}
			break;

			case LibraryDefines.COMMAND_APPLICATIONS:
			{
				m_startIntent = new Intent( this, ApplicationsListActivity.class );
			}
			break;

			case LibraryDefines.COMMAND_PROFILE:
			{
				m_startIntent = new Intent( this, ProfileActivity.class );
			}
			break;

			case LibraryDefines.COMMAND_BOOKMARKS:
			{
				m_startIntent = new Intent( this, BookmarksListActivity.class );
			}
			break;

			case LibraryDefines.COMMAND_SETTINGS:
			{
				m_startIntent = new Intent( this, SettingsActivity.class );
			}
			break;
		}
	}

	@Override
	protected RequestCreator transformWallpaper( RequestCreator picassoCreator )
	{
		return picassoCreator;
	}

}
