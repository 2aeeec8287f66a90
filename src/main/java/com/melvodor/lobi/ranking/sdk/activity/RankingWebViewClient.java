/*
 * Sends every URL the ranking WebView loads through BridgeCommand.parse and acts on the command
 * type it returns. Type 0 lets the WebView load the URL. The other types run native actions:
 * loading scripts, opening or launching apps, going back, closing, binding, picking images,
 * renaming, or signing up again after an expired token. Each non-zero type, and any unknown type,
 * returns true so the WebView does not load that URL itself. onPageStarted runs the same dispatch,
 * so commands reached by loadUrl, which does not call shouldOverrideUrlLoading, still run.
 */
package com.melvodor.lobi.ranking.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvodor.lobi.ranking.sdk.model.Account;
import com.melvodor.lobi.ranking.sdk.model.BridgeCommand;
import com.melvodor.lobi.ranking.sdk.model.Configuration;
import com.melvodor.lobi.ranking.sdk.net.API;

final class RankingWebViewClient extends WebViewClient {
	final RankingActivity rankingActivity;
	
	RankingWebViewClient(RankingActivity activity) {
		super();
		rankingActivity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The returned flag is dropped here, because the page has already started loading.
		shouldOverrideUrlLoading(view, url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Any load error shows the same error alert as a missing token.
		RankingActivity.showErrorAlert(rankingActivity);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	
		BridgeCommand command = BridgeCommand.parse(url);
		
		switch (command.getType()) {
		case 0:
			// not a bridge command: let the WebView load it
			return false;

		case 1:
			// load the script URL
			if (command.getScript() != null) {
				view.loadUrl(command.getScript());
			}
			return true;
			
		case 2:
			// open an ad link in the browser, remembering the app for installation
			if (command.getParams() != null) {
				String adId = command.getParams().get("ad_id") ;
				String packageName = command.getParams().get("package");
				String linkUrl = command.getParams().get("link_url");
				// The waiting app is recorded only when both ad_id and package are present. adId
				// must be decimal digits for parseInt.
				if(adId!=null && packageName != null) {
					RankingActivity.startInstallation(Integer.parseInt(adId), packageName);
				}

				Account account = Account.load();
				Uri uri = Uri.parse(linkUrl);
				if (uri.isRelative()) {
					Uri reference = Uri.parse(view.getUrl());
					uri = Uri.parse(String.format("%s://%s%s?token=%s", reference.getScheme(), reference.getHost(), linkUrl,account.token));
				}
				

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				rankingActivity.startActivity(intent);
			}
			return true;

		case 3:
			// launch the app if installed, otherwise open its link
			if (command.getParams() != null) {
				String packageName = command.getParams().get("package");
				String uri = command.getParams().get("link_url");
				
				// An installed package is launched, and otherwise its link_url opens in a viewer.
				if (Configuration.isInstalled(packageName)) {
					RankingActivity.startApplication(rankingActivity, packageName);
				} else {
					Uri targetUri = Uri.parse(uri);
					Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
					rankingActivity.startActivity(intent);
				}
			}
			return true;
			
		case 4:
			return true;
 
		
		case 5:
			view.goBack();
			return true;
		case 6:
			return true;
			
		case 7:
			return true;
			
		case 8:
			view.loadUrl(command.getScript());
			return true;
			
		case 9:
			String result = command.getParams().get("token_expired");
			// Only the exact string "true" means the token expired. Signup then reuses the saved
			// account name if there is one, else the configured base name, and
			// SignupResultCallback reloads the page. Any other value closes the activity.
			if(result!=null && result.equals("true")){
				//Unauthorized
				String tempName;
				Account account = Account.load();
				if(account!=null && !TextUtils.isEmpty(account.name))
					tempName = account.name;
				else
					tempName = Configuration.currentConfiguration().getAccountBaseName();
				
				API.signupWithBaseName(tempName, new SignupResultCallback(this));
				
			}else{
				rankingActivity.finish();
			}
			return true;
			
		case 10:
			rankingActivity.bind();
			return true;
			
		case 11:
			// pick an image from the gallery
			rankingActivity.mRequestGalleryJsArgs = command.getScript();
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			rankingActivity.startActivityForResult(intent, RankingActivity.REQUEST_GALLERY);
			return true;
		case 12:
			rankingActivity.showChangeNameAlert(command.getScript(), command.getParams());
			return true;
		case 13:
			// open the given URL in a browser
			String userUrl = command.getParams().get("url") ;
			// A null or empty url opens nothing, but the command is still consumed.
			if(userUrl != null && userUrl.length() != 0) {
				Uri profileUrl = Uri.parse(userUrl);
				Intent intent_userUrl = new Intent(Intent.ACTION_VIEW, profileUrl);
				rankingActivity.startActivity(intent_userUrl);
			}	
			return true;
		}
		return true;
	}
}
