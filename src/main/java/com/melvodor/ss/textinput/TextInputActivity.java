/*
 * Full-screen activity that Unity opens so the user can edit a share message.
 * StartTextInputActivity packs the title, text, length limit, button labels, a Facebook flag and
 * optional image bytes into extras, and onCreate reads them back under the same keys. Every view
 * is found by name at runtime through UnityHelper. Both buttons and the back key send the edited
 * text to Unity's "SSManager" object, as OK or cancel, before the activity closes.
 */
package com.melvodor.ss.textinput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class TextInputActivity extends Activity {

	InputMethodManager imm;
	
	ActionEditText edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Window features must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    
	    // The layout id is resolved by name, at runtime, in the package of Unity's current
	    // activity.
	    setContentView(UnityHelper.getLayoutId("text_input_layout"));
	    
	    String title =getIntent().getStringExtra("TITLE");
	    setTitle(title);
	    
	    edt = (ActionEditText)findViewById(UnityHelper.getIdentifier("shareMessageText", "id"));
	    edt.setText(getIntent().getStringExtra("MESSAGE"));
	    // Falls back to 144 characters when the caller sent no limit.
	    int maxLength = getIntent().getIntExtra("MAX_LENGTH", 144);
	    InputFilter[] fArray = new InputFilter[1];
	    fArray[0] = new InputFilter.LengthFilter(maxLength);
	    // Replaces any filters the view had with this single limit, so typing past maxLength is
	    // blocked.
	    edt.setFilters(fArray);
	    View toBeHidden;
	    // Facebook mode hides the Twitter label, and any other mode hides the Facebook label. The
	    // null check covers a layout that lacks that label.
	    if(getIntent().getBooleanExtra("IS_FB", false)){
	        toBeHidden = findViewById(UnityHelper.getIdentifier("labelTwitter", "id"));	
	    }
	    else{
	        toBeHidden = findViewById(UnityHelper.getIdentifier("labelFacebook", "id"));
	    }

	    if (toBeHidden != null) {
	        toBeHidden.setVisibility(View.GONE);
	    }

	    // The buttons show the caller's words.
	    ((Button)findViewById(UnityHelper.getIdentifier("btnCancel", "id"))).setText(getIntent().getStringExtra("CANCEL_TEXT"));
	    ((Button)findViewById(UnityHelper.getIdentifier("btnOK", "id"))).setText(getIntent().getStringExtra("OK_TEXT"));
	    
	   
	    // Only the seven-argument starter sets this extra, so the image view stays hidden when the
	    // other starter is used.
	    byte[] img = getIntent().getByteArrayExtra("IMAGE_VIEW");
	    
	    ImageView imgView = (ImageView)findViewById(UnityHelper.getIdentifier("imageSendId", "id"));
	    if (null != img)
	    {
	       imgView.setVisibility(View.VISIBLE);
	       imgView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
	       imgView.setScaleType(ImageView.ScaleType.CENTER_CROP );
	    }
	    else
	    {
	    	imgView.setVisibility(View.GONE);
	    }

	}
	
	/**
	 * Starts from Unity's current activity.
	 */
	public static void StartTextInputActivity(String title, String message, int maxLength, String cancelText, String okText, boolean isFacebook)
	{
	    Intent intent = new Intent(UnityPlayer.currentActivity, TextInputActivity.class);
	    intent.putExtra("TITLE", title);
	    intent.putExtra("MESSAGE", message);
	    intent.putExtra("MAX_LENGTH", maxLength);
	    intent.putExtra("CANCEL_TEXT", cancelText);
	    intent.putExtra("OK_TEXT", okText);
	    intent.putExtra("IS_FB", isFacebook);
	    UnityPlayer.currentActivity.startActivity(intent);
	}
	
	public static void StartTextInputActivity(String title, String message, int maxLength, String cancelText, String okText, boolean isFacebook, byte[] imageView)
	{
	    Intent intent = new Intent(UnityPlayer.currentActivity, TextInputActivity.class);
	    intent.putExtra("TITLE", title);
	    intent.putExtra("MESSAGE", message);
	    intent.putExtra("MAX_LENGTH", maxLength);
	    intent.putExtra("CANCEL_TEXT", cancelText);
	    intent.putExtra("OK_TEXT", okText);
	    intent.putExtra("IS_FB", isFacebook);
	    intent.putExtra("IMAGE_VIEW", imageView);
	    UnityPlayer.currentActivity.startActivity(intent);
	}
	
	public void onCancelClick(View v){
	    // Reports the text as it stands even on cancel, then finishes.
	    UnityPlayer.UnitySendMessage("SSManager", "OnTextInputCancelClick", edt.getText().toString());
	    Close();
	}
	
	public void onOKClick(View v){
	    UnityPlayer.UnitySendMessage("SSManager", "OnTextInputOKClick",edt.getText().toString());
	    Close();
	}

	private void Close(){
	    finish();
	}
	
	@Override
	public void onBackPressed() {
	    // Back counts as cancel; super then finishes the activity as usual.
	    UnityPlayer.UnitySendMessage("SSManager", "OnTextInputCancelClick", edt.getText().toString());
	    super.onBackPressed();
	}
}
