/*
 * Shows a push notification as a popup built from the launching intent's extras: title, message,
 * image bytes, link and linkType. If there are no extras at all, it finishes before inflating
 * anything. Missing parts are hidden or left at their layout defaults. The image goes into the
 * image view when there is message text, and becomes the content area's background when there is
 * none. The go button is kept only when linkType names something that can be opened, and tapping
 * it hands link and linkType to RemoteNotifications.NotiHandlerService.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PushPopup extends Activity {

	/**
	 * Kept from onCreate so that onButtonClick can forward them later.
	 */
	private String link;
	private String linkType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// With no extras there is nothing to show, so the layout is never set and the activity
		// ends.
		if (bundle == null) {
	        Log.i("PushPopup", "extra is null.");
	        finish();
			return;
		}
		
		setContentView(R.layout.pushpopup_layout);
		

		TextView title_tv = (TextView)findViewById(R.id.title);
		LinearLayout content_linear = (LinearLayout)findViewById(R.id.content);
		ImageView image_imageview = (ImageView)findViewById(R.id.image);
		TextView message_tv = (TextView)findViewById(R.id.message);
		TextView go_button_tv = (TextView)findViewById(R.id.go_button);
		
		
		String title = bundle.getString("title");
		// A null or empty title removes the title view, so it takes no space.
		if (title == null || title.isEmpty()) {
			title_tv.setVisibility(View.GONE);
		} else {
			title_tv.setText(title);
		}
		
		String message = null;
		message = bundle.getString("message");
		// An empty message leaves the layout's own text in place; the image branches below test
		// the same condition.
		if (message != null && !message.isEmpty())	{
			message_tv.setText(message);
		}
		
		
    	byte[] image = null;
    	image = bundle.getByteArray("image");
        
        if (image != null)	{
        	try
        	{
	            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
	            if (bitmap != null) {
	            	// A failed decode yields null, so the density is only set on a real bitmap;
	            	// the value governs how the bitmap is scaled when drawn.
	            	bitmap.setDensity(320);
	            }
	            // With text, the picture sits beside it in the image view; with no text, the
	            // picture fills the content area as its background.
	            if (message != null && !message.isEmpty())	{
	    			image_imageview.setImageBitmap(bitmap);
	            } else {
	            	Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		    		content_linear.setBackgroundDrawable(drawable);
	            }
            } catch (OutOfMemoryError e)	{
            	e.printStackTrace();
            	
            	// 이미지만 있는 상태인데 OOM예외가 발생한 경우 팝업을 종료함
            	if (message == null || message.isEmpty())	{
	            	Log.i("PushPopup", "OutOfMemoryError, message is a null");
	                finish();
	
	    	        return;
            	}
            }
	    } else {
    		// With no image, the message is the only content and is centred.
    		message_tv.setGravity(Gravity.CENTER);
	    }
        
        String link = null;
        String linkType = null;
        link = bundle.getString("link");
        linkType = bundle.getString("linkType");
        
        this.link = link;
        this.linkType = linkType;
        
        // A missing linkType, or "None" in any letter case, means there is nothing to open.
        if (linkType == null || linkType.isEmpty() || linkType.equalsIgnoreCase("None"))	{
        	go_button_tv.setVisibility(View.GONE);
        } else {
			// ThemeShop keeps the button even without a link; any other type needs a non-empty
			// link.
			if (linkType.equalsIgnoreCase("ThemeShop") || (link != null && !link.isEmpty()))	{
			} else {
				// no link to open for this link type
				go_button_tv.setVisibility(View.GONE);
			}
        }
        
	}
	
	/**
	 * Acts on the clicked view's tag: "close" just finishes, "go" forwards the link and then
	 * finishes, and any other tag does nothing.
	 */
	public void onButtonClick(View v) {
        Object tag = v.getTag();
        if ("close".equals(tag)) {
            finish();
        } else if ("go".equals(tag)) {
        	// With a null linkType no service is started, but the popup still closes.
        	if (linkType != null) {
    			final Intent goIntent = new Intent(this, RemoteNotifications.NotiHandlerService.class);
    			goIntent.putExtra("link", link);
    			goIntent.putExtra("linkType", linkType);
    			startService(goIntent);
        	}
        	finish();
        }
    }
}
