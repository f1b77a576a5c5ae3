/*
 * Main menu screen that gives six menu labels one shared typeface and wires each menu row to a
 * handler that briefly highlights its label and opens the matching screen. On creation it starts
 * downloads of applications, books and fanfics, and onEvent shows or hides a "new" badge for each
 * section as those results arrive. The apps, library and fanfics entries first check network
 * connectivity and show an error dialog instead of navigating when offline. Intents carry an
 * integer "command" extra, built by getStartIntent, that parseIntent turns into a screen to open
 * and records in settings.
 */
package com.torbetia.alexandrov.app.activities;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.app.content.SettingsManager;
import com.torbetia.alexandrov.app.data.AppDataEngine;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.ApplicationsListActivity;
import com.torbetia.alexandrov.library.activities.BookmarksListActivity;
import com.torbetia.alexandrov.library.activities.BookshelfActivity;
import com.torbetia.alexandrov.library.activities.MainMenuActivity;
import com.torbetia.alexandrov.library.activities.SettingsActivity;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.events.ApplicationEvent;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.manager.StyleManager;

public class MainActivity extends MainMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		// One typeface object is fetched once and shared by every label, so they all stay in the
		// same style.
		Typeface typeface = StyleManager.getInstance(this).getTypeface(StyleManager.FONT_ID_FORM_FIELD);
		((TextView)findViewById(R.id.tv_book_apps)).setTypeface(typeface);
		((TextView)findViewById(R.id.tv_library)).setTypeface(typeface);
		((TextView)findViewById(R.id.tv_fanfics)).setTypeface(typeface);
		((TextView)findViewById(R.id.tv_bookshelf)).setTypeface(typeface);
		((TextView)findViewById(R.id.tv_bookmarks)).setTypeface(typeface);
		((TextView)findViewById(R.id.tv_settings)).setTypeface(typeface);
		
		((LinearLayout)findViewById(R.id.ll_book_apps)).setOnClickListener(new View.OnClickListener() {
			// Each listener passes the non-null clicked view, so every tap takes the highlight
			// branch of its handler.
			@Override
			public void onClick(View v) {
				onAppsClick(v);
			}
		});
		
		((LinearLayout)findViewById(R.id.ll_library)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLibraryClick(v);
			}
		});

		((LinearLayout)findViewById(R.id.ll_fanfics)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFanficsClick(v);
			}
		});

		((LinearLayout)findViewById(R.id.ll_bookshelf)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBookshelfClick(v);
			}
		});

		((LinearLayout)findViewById(R.id.ll_bookmarks)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBookmarksClick(v);
			}
		});

		((LinearLayout)findViewById(R.id.ll_settings)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettingsClick(v);
			}
		});
		
		// These three task types are among those AppDataEngine.createTask maps to download tasks,
		// and they are started on every onCreate. Their results come back through onEvent.
		AppDataEngine.startDataTask(new DataTaskData(DataTaskData.TaskType.DownloadApplications));

        AppDataEngine.startDataTask(new DataTaskData(DataTaskData.TaskType.DownloadBooks));

		AppDataEngine.startDataTask(new DataTaskData(DataTaskData.TaskType.DownloadFanfics));
	}

	@Override
	public void onEvent(Event event) {
		super.onEvent(event);

		// Each case casts the event to the type that carries its flag. Fanfic results use
		// BookInfoEvent, the same class as books, and read its newBooks field. Other task types
		// fall through untouched after the superclass has handled them.
		switch (event.getTaskType()) {
			case DownloadApplications:
				findViewById(R.id.iv_new_apps).setVisibility(((ApplicationEvent)event).newApps ? View.VISIBLE : View.GONE);
				break;
			case DownloadBooks:
				findViewById(R.id.iv_new_books).setVisibility(((BookInfoEvent)event).newBooks ? View.VISIBLE : View.GONE);
				break;
			case DownloadFanfics:
				findViewById(R.id.iv_new_fanfics).setVisibility(((BookInfoEvent)event).newBooks ? View.VISIBLE : View.GONE);
				break;
		}
	}

	@Override
	protected void parseIntent(Intent intent) {
		// A missing extra yields COMMAND_NO, which takes the default branch and is handed to the
		// superclass.
		int command = intent.getIntExtra("command", LibraryDefines.COMMAND_NO);
		switch (command) {
			case LibraryDefines.COMMAND_LIBRARY:
				m_startIntent = new Intent(this, LibraryActivity.class);
				break;
			case LibraryDefines.COMMAND_FANFICS:
				m_startIntent = new Intent(this, FanficsActivity.class);
				break;
			case LibraryDefines.COMMAND_FAQ:
				m_startIntent = new Intent(this, FaqActivity.class);
				break;
			case LibraryDefines.COMMAND_BOOKSHELF:
				m_startIntent = new Intent(this, BookshelfActivity.class);
				break;
			// Commands not listed here, including COMMAND_NO, are resolved by the superclass.
			default:
				super.parseIntent(intent);
		}

		// This runs after the switch, so every command, including unknown ones and COMMAND_NO, is
		// saved as the previous command.
		SettingsManager.getInstance(this).set("previous_command", command);
	}

	public void onAppsClick(View view) {
		// A null view skips only the label highlight. The connectivity check and navigation still
		// run.
		if (view != null)
			push((TextView)findViewById(R.id.tv_book_apps));
		if (checkInternetConnected())
			startActivityForResult(new Intent(this, ApplicationsListActivity.class), 0);
	}

	public void onLibraryClick(View view) {
		if (view != null)
			push((TextView)findViewById(R.id.tv_library));
		if (checkInternetConnected())
			startActivityForResult(new Intent(this, LibraryActivity.class), 0);
	}

	public void onFanficsClick(View view) {
		if (view != null)
			push((TextView)findViewById(R.id.tv_fanfics));
		if (checkInternetConnected())
			startActivityForResult(new Intent(this, FanficsActivity.class), 0);
	}

	/**
	 * Only the highlight depends on view. The bookshelf, bookmarks and settings screens open in
	 * every case, with no connectivity check.
	 */
	public void onBookshelfClick(View view) {
		if (view != null)
			push((TextView)findViewById(R.id.tv_bookshelf));
			startActivityForResult(new Intent(this, BookshelfActivity.class), 0);
	}

	public void onBookmarksClick(View view) {
		if (view != null)
			push((TextView)findViewById(R.id.tv_bookmarks));
			startActivityForResult(new Intent(this, BookmarksListActivity.class), 0);
	}

	public void onSettingsClick(View view) {
		if (view != null)
			push((TextView)findViewById(R.id.tv_settings));
			startActivityForResult(new Intent(this, SettingsActivity.class), 0);
	}

	/**
	 * The label turns to the selected colour at once and reverts to the normal menu colour after
	 * TIME_PUSH_DISPLAY_MS. The reset is posted to the UI thread because it changes a view.
	 */
	protected void push(final TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.menuMainSelectedText));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView.setTextColor(getResources().getColor(R.color.menuMainText));
					}
				});
			}
		}, LibraryDefines.TIME_PUSH_DISPLAY_MS);
	}
	
	/**
	 * When offline, this shows a cancelable dialog with an OK button and returns false, so the
	 * caller skips navigation. Both OK and cancel simply dismiss the dialog.
	 */
	protected boolean checkInternetConnected() {
		if (!NetworkManager.getInstance().isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_internet_error);
			builder.setCancelable(true);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			builder.show();
		
			return false;
		}
		
		return true;
	}
	
	/*
	 * Интерфейс
	 */
    public static Intent getStartIntent(Context context, int command) {
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come to the front,
        // with the activities above it closed. The command is stored under the same "command" key
        // that parseIntent reads.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("command", command);

        return intent;
    }
}
