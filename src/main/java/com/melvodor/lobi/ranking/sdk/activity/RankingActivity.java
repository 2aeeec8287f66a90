/*
 * Shows the ranking web page in a WebView. onCreate first handles any bind callback intent, then
 * builds the WebView with RankingWebViewClient, and finally signs up or reuses the saved account.
 * loadRequest needs an account with a token; it signs the account and install parameters and loads
 * them as the query of the ranking URL. Image picking spans two steps: the client stores the
 * page's script in mRequestGalleryJsArgs and starts the gallery, then onActivityResult uploads the
 * chosen file off the UI thread. The static helpers launch other apps, open their store pages, and
 * record ad apps that are waiting to be installed.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.model.InstallId;
import com.melvodor.lobi.ranking.sdk.net.API;
import com.melvodor.lobi.ranking.sdk.net.BindTask;
import com.melvodor.lobi.ranking.sdk.net.ImageUploadTask;
import com.melvodor.lobi.ranking.sdk.net.QueryEncoder;
import com.melvodor.lobi.ranking.sdk.net.RequestSigner;
import com.melvodor.lobi.ranking.sdk.storage.KeyValueStore;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RankingActivity extends Activity {
	public static final String EXTRA_PAGE = "EXTRA_PAGE";
	public static final String EXTRA_TYPE = "EXTRA_TYPE";

	public static final int PAGE_RANKING_LIST = 0;
	public static final int PAGE_AD_RECOMMEND = 1;

	public static final int TYPE_TODAY = 0;
	public static final int TYPE_WEEK = 1;
	public static final int TYPE_LAST_WEEK = 2;
	public static final int TYPE_ALL = 3;
	
	
	/**
	 * Created in onCreate, so loadRequest can run only after onCreate.
	 */
	WebView mWebView;
	/**
	 * Request code that the client passes to startActivityForResult and that onActivityResult
	 * matches.
	 */
	static final int REQUEST_GALLERY = 1001;
	
	/**
	 * Script from the image-pick bridge command. It is set before the gallery opens and cleared
	 * when the picked image can't be opened.
	 */
	String mRequestGalleryJsArgs = null;
	private WebViewClient mWebViewClient;
	
	public RankingActivity() {
		super();
		// The client is built at construction so it already exists when onCreate attaches it to
		// the WebView.
		mWebViewClient = new RankingWebViewClient(this);
	}
	/**
	 * Without the companion package this opens its store page and binds nothing. Otherwise
	 * BindTask runs on the shared API executor, with BindRunnable as its callback.
	 */
	final void bind() {
		if (!Configuration.isInstalled("com.melvodor.nakamap")) {
			showInMarket(this, "com.melvodor.nakamap");
			return;
		}
		
		BindRunnable bindRunnable = new BindRunnable(this);
		API.sExecutor.execute(new BindTask(bindRunnable));
		
	}
	
	private void handleIntent() {
		Intent intent = getIntent();
		if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
			return;
		}
		
		Uri uri = intent.getData();
		Log.v("nakamap-sdk", "intent-filter: " + uri);
		
		String scheme = "nakamapapp-" + Configuration.currentConfiguration().getCliendId();
		if (!scheme.equals(uri.getScheme())) {
			return;
		}
		
		if (!"bind".equals(uri.getHost())) {
			return;
		}
		
		String last = uri.getLastPathSegment();
		if ("finished".equals(last)) {
			KeyValueStore.putValue("kKLRDBPropertyKey1", "bound", "1");
		}
	}
	private static void launchComponent(Context context, String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);	
		intent.setComponent(new ComponentName(packageName, className));
		// NEW_TASK lets the launch work from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	final void loadRequest() {
		Account account = Account.load();
		InstallId install = InstallId.getInstance();
		
		// A missing account and an empty token both show the error alert and load nothing.
		if (account == null || account.token.length() == 0) {
			showErrorAlert(this);
			return;
		}
		
		LoadParams params = new LoadParams(this, account, install);
		// Signing happens before encoding, so the query is built from the params after signing.
		RequestSigner.sign(params);
		String url = String.format("https://%s/ranking/?%s", "ranking.example", QueryEncoder.encode(params));
		mWebView.loadUrl(url);
	}
	
	final void showChangeNameAlert(String script, Map<String, String> params) {
		// The title falls back to the built-in prompt when params is null or has no "title" entry.
		String title = (params != null && params.get("title") != null) ? params.get("title") :"名前を入力してください" ;
		String cancel = getString(android.R.string.cancel);
		String ok = getString(android.R.string.ok);
		EditText editText = new EditText(RankingActivity.this);
		editText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		editText.setMaxLines(1);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RankingActivity.this);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(editText);
		// The listener gets the field and the script, so it can read the typed name when OK is
		// pressed.
		alertDialogBuilder.setPositiveButton(ok, new NameChangeListener(this,editText,script));
		alertDialogBuilder.setNegativeButton(cancel, new CancelListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	static void showErrorAlert(Activity activity) {

		
		// Posted to the UI thread so callers on other threads can use it.
		activity.runOnUiThread(new ErrorRunnable(activity));
	}
	
	private static void showInMarket(Context context, String packageName) {
		String url = String.format("market://details?id=%s", packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	private void signupIfNecessary() {
		Account account = Account.load();
		// A saved account with a token skips signup, and SignupRunnable is posted at once.
		// Otherwise signup uses the configured base name and continues in SignupCallback.
		if (account != null && account.token.length() != 0) {
			runOnUiThread(new SignupRunnable(this));
			return;
		}
		
		API.signupWithBaseName(Configuration.currentConfiguration().getAccountBaseName(), new SignupCallback(this));
	}
		
	static public void startApplication(Context context, String id) {
		try {
			Intent main = new Intent(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_LAUNCHER);	
			main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// Looks through all launcher activities. The first one whose package matches id,
			// ignoring case, is started. If none match, or the lookup throws, the store page opens
			// instead.
			List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(main, 0);
			Iterator<ResolveInfo> iterator = apps.iterator();
			while (iterator.hasNext()) {
				ResolveInfo info = iterator.next();
				if (info.activityInfo.packageName.equalsIgnoreCase(id)) {
					launchComponent(context, info.activityInfo.packageName, info.activityInfo.name);
					return;
				}
			}
			showInMarket(context, id);
		} catch (Exception e) {
			showInMarket(context, id);
		}
	}
	
	/**
	 * An app that is already installed is not recorded. Recording it again with the same ad_id
	 * replaces the earlier row.
	 */
	static public void startInstallation(int ad_id, String packageName){
		if(!Configuration.isInstalled(packageName)){
			KeyValueStore.addWaitingApp(ad_id, packageName, Configuration.currentConfiguration().getCliendId()); 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_GALLERY:
			// go upload the image
			if (resultCode == Activity.RESULT_OK) {
				Cursor c = null;
				try {
					ContentResolver cr = getContentResolver();
					// Asks the provider for the DATA column, which gives a file path for the
					// picked image.
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri uri = intent.getData();
					c = cr.query(uri, proj, null, null, null);
					// An empty cursor stops here, and the finally block still closes it.
					if (!c.moveToFirst()) {
						break;
					}
					
					String path = c.getString(0);
					// A null path becomes an empty-path File, which does not exist, so it shows
					// the "can't open" toast.
					File file = new File(path != null ? path : "");
					if (file.exists()) {
						
						ImagePickCallback callback = new ImagePickCallback(this);
						API.sExecutor.execute(new ImageUploadTask(callback, file));

					} else {
						// Locale.JAPAN is ja_JP, so only that exact default locale gets the
						// Japanese text.
						String message = Locale.JAPAN.equals(Locale.getDefault()) ? "画像が開けません" : "Can't open image";
						Toast.makeText(RankingActivity.this, message,
								Toast.LENGTH_SHORT).show();
						mRequestGalleryJsArgs = null;
					}
				} finally {
					if (c != null) {
						c.close();
						c = null;
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the WebView is built, so a finished bind is saved before signup starts.
		handleIntent();

		mWebView = new WebView(this);
		mWebView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		mWebView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
		mWebView.getSettings().setAppCacheEnabled(true);
		// Pages are never served from cache, whatever the app cache path holds.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		setContentView(mWebView);
		
		
		// Runs last, once mWebView exists and is shown.
		signupIfNecessary();
	}
}
