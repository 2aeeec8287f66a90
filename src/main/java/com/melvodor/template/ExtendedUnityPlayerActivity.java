/*
 * Extends Unity's player activity with a WebView overlay that game scripts can position, load and
 * show, and with its own hardware-key handling. The back key asks for confirmation before
 * quitting, and it reads the dialog text from string resources looked up by name at runtime. The
 * menu key opens an options menu whose single item sends a capture message into Unity. The volume
 * keys are reported as unhandled.
 */
package com.melvodor.template;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ExtendedUnityPlayerActivity extends UnityPlayerActivity {

 @Override
 protected void onCreate (Bundle savedInstanceState)
 {
	    super.onCreate(savedInstanceState);
   }

	private WebView webView;

	// Called by the game's scripts: one WebView laid over the Unity view with these margins, made on
	// the first call; it loads the url when loadRequest is true and shows only when visibility is.
	public void updateWebView(final String lastRequestedUrl, final boolean loadRequest, final boolean visibility, final int leftMargin, final int topMargin, final int rightMargin, final int bottomMargin)
	{
		// Android views may only be changed on the UI thread, so all view work is posted there and
		// this method returns before it runs.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				// The field keeps one WebView across calls. Later calls only replace its layout
				// params, so the margins can change without a second view being stacked on top.
				if (webView == null) {
					webView = new WebView(ExtendedUnityPlayerActivity.this);
					addContentView(webView, params);
				} else {
					webView.setLayoutParams(params);
				}
				if (loadRequest) {
					webView.loadUrl(lastRequestedUrl);
				}
				// GONE, not INVISIBLE, so a hidden WebView takes no layout space over the Unity
				// view.
				webView.setVisibility(visibility ? View.VISIBLE : View.GONE);
			}
		});
	}

 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// getIdentifier resolves each string by its name in this package and returns 0 when
			// the name is missing, in which case getString throws Resources.NotFoundException.
			Resources resource = getResources();
			new AlertDialog.Builder(this)
			.setTitle(resource.getString(resource.getIdentifier("quit_title", "string", getPackageName())))
			.setMessage(resource.getString(resource.getIdentifier("quit_content", "string", getPackageName())))
			.setPositiveButton(resource.getString(resource.getIdentifier("quit_yes", "string", getPackageName())), 
					new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
			})
			.setNegativeButton(resource.getString(resource.getIdentifier("quit_no", "string", getPackageName())), 
					new DialogInterface.OnClickListener() {
			// Does nothing, because the dialog closes itself on any button click and the game
			// keeps running.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
			}).show();
			// Returning true consumes the back key, so the superclass never gets to finish the
			// activity directly.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Returning false marks the key as unhandled, leaving volume changes to the system's
			// default handling.
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu.FIRST serves as both the item id and its order; onOptionsItemSelected matches on
		// that same id.
		menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "capture");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
		  // Calls the method onCapClick on the Unity GameObject named GrabController, with the
		  // string argument "true".
		  UnityPlayer.UnitySendMessage("GrabController", "onCapClick", "true");
		}
		// Reports every item as handled, including ids that are not matched above.
		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}
}
