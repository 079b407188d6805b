/*
 * Shows an image in an ImageView, either from a resource or from a bitmap loaded from a URI and
 * passed through CallSessionHelper.makeCircular. A flag records whether the current bitmap was
 * made by setImageURI, and only then does recycleBitmap free it before the image is replaced.
 * onDraw skips drawing while the bitmap is recycled.
 */
package com.cysanix.card.call.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysanix.card.call.util.CallSessionHelper;
import com.cysanix.card.call.util.ContactImageResolver;

import java.io.IOException;
import java.util.Random;

public class CallCircularImageView extends ImageView {
  /**
   * True only after setImageURI loads a bitmap; it keeps recycleBitmap from recycling resource
   * images.
   */
  private boolean ownsBitmap = false;

  @Override
  public void setImageResource(int resId) {
    recycleBitmap();
    super.setImageResource(resId);
  }

  public CallCircularImageView(Context context) {
    super(context);
  }

  public CallCircularImageView(Context context, AttributeSet attrs) {
    super(context, attrs);  
  }  
  
  @Override
  protected void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    if (drawable != null && drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      // Drawing a recycled bitmap throws, so nothing is drawn until a new image is set.
      if (bitmap != null && bitmap.isRecycled())
        return;
    }
    super.onDraw(canvas);
  }

  public void recycleBitmap() {
    if (ownsBitmap) {
      Drawable drawable = getDrawable();
      if (drawable instanceof BitmapDrawable) {
        BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
        bmpDrawable.getBitmap().recycle();
        // Detaches the drawable so it no longer calls back into this view.
        drawable.setCallback(null);
      }
      ownsBitmap = false;
    }
  }

  @Override
  public void setImageURI(Uri uri) {
    recycleBitmap();
    try {
      setImageBitmap(CallSessionHelper.makeCircular(CallSessionHelper.loadBitmap(getContext().getContentResolver(), uri, 100)));
      // Set only after loading succeeds, because setImageBitmap itself does not mark ownership.
      ownsBitmap = true;
    } catch (IOException e) {
      e.printStackTrace();
      // On failure a default resource is picked by a random index from 0 to 11.
      int resId = ContactImageResolver.getDefaultImageResId(new Random().nextInt(12));
      setImageResource(resId);
    }
  }
}
