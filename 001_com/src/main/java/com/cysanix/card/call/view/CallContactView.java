/*
 * Draws one contact slot as a custom View: a circular contact image, a name line below it, and a
 * star when the slot is a favorite. The constructor picks one of three metric sets (view id 0,
 * planet layout, grid layout). onSizeChanged turns those metrics into clip rectangles, image
 * bounds and a circular mask. bindContactData and setContactData post a ViewUpdater, which
 * rebuilds displayText and contactImage on the UI thread. Two flip animations drive the offset
 * setters, and flipListener toggles visible, reports to the bound CallFullCard and sets animating
 * so dispatchDraw masks the image. bindCallFullCard must run before any click or flip end, because
 * those callbacks use callFullCard without a null check.
 */
package com.cysanix.card.call.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.cysanix.card.R;
import com.cysanix.card.call.CallCardContext;
import com.cysanix.card.call.CallFullCard;
import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.util.CallCardConfig;
import com.cysanix.card.call.util.CallCardConfigManager;
import com.cysanix.card.call.util.ContactImageResolver;
import com.cysanix.card.call.view.CallToolTipContainer.DirectionType;
import com.cysanix.cfw.L;
import com.cysanix.cfw.old.CFWManagerFactory;
import com.cysanix.cfw.old.IFontManager;

import java.io.IOException;

public class CallContactView extends View {

    /**
     * Static, so every instance shares it. DST_IN keeps the drawn image only where the mask bitmap
     * is opaque, which gives the round shape during animation.
     */
    private static final Paint maskPaint;
    private static final Paint starPaint;

    static {
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        starPaint = new Paint();
        starPaint.setAntiAlias(true);
    }

    /**
     * Receives click, long-click, flipping-state and layout-mode callbacks; it stays null until
     * bindCallFullCard is called.
     */
    private CallFullCard callFullCard = null;
    /**
     * The bound object is changed in place by setContactData, so whoever passed it to
     * bindContactData sees every later change.
     */
    private ContactData contactData = null;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private CallContactView pairContactView = null;

    /**
     * Read from the XML viewId attribute, with -1 as the default. Id 0 makes the view the mySelf
     * slot and also selects the tool-tip direction.
     */
    private int viewId;
    private boolean favorite;
    private boolean planet;
    private boolean mySelf;
    /**
     * Whether the slot shows in the current layout. It is inverted at the end of each layout flip,
     * and ViewUpdater redraws only while it is true.
     */
    private boolean visible;
    private DirectionType toolTipType;

    /**
     * Stays 0 until the first onSizeChanged with a positive size. Until then updateText skips
     * trimming and photos are loaded with width 0.
     */
    private int viewWidth = 0;

    /**
     * An int pixel size so the mask bitmap, the save layer and the image bounds can use it
     * directly.
     */
    private int imageSize;
    private int imageBaseX;
    private float textSize;
    private float textCenterX;
    private float textBaseY;
    /**
     * Measured once in the constructor with the final text size and typeface.
     */
    private float ellipsisWidth = 0;
    private float starSize;
    private float starBaseX;
    private float starBaseY;

    /**
     * Built in onSizeChanged and read only while animating is true.
     */
    private Bitmap maskBitmap = null;
    private final Paint textPaint = new Paint();
    private final RectF textClipRect = new RectF();
    /**
     * Written through the TextOffsetY animator property and added to textBaseY when the text is
     * drawn.
     */
    private float textOffsetY = 0;
    private String displayText = "";
    private final RectF imageClipRect = new RectF();
    private final Rect imageBounds = new Rect();
    /**
     * Null until the first updateImage run. dispatchDraw's catch covers the draw that happens
     * before then.
     */
    private Drawable contactImage = null;
    private final RectF starClipRect = new RectF();
    private float starOffsetY = 0;
    private Bitmap starBitmap = null;

    /**
     * True from the start to the end of any flip AnimatorSet; it switches dispatchDraw to the
     * masked drawing path.
     */
    private boolean animating = false;
    /**
     * Tells flipListener whether the running set is a character flip or a layout flip.
     */
    private boolean flippingCharacter = false;

    public float getImageBaseX() {
        return imageBaseX;
    }

    public float getImageSize() {
        return imageSize;
    }

    public int getContactViewId() {
        return viewId;
    }

    public void setContactViewId(int contactViewId) {
        this.viewId = contactViewId;
    }

    /**
     * The mySelf slot never counts as empty. Any other slot is empty when it has no data or no
     * number.
     */
    public boolean isEmpty() {
        return !mySelf && (contactData == null || contactData.getNumber() == null);
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Reads planet when called, so setPlanet must come first for the planet star set to be used.
     * starClipRect is computed only in onSizeChanged and is not refreshed here.
     */
    public void setFavorite(boolean favorite) {
        // Star sizes come from the dimensions and star bitmap of the layout the view is in.
        this.favorite = favorite;
        if (this.favorite) {
            Resources resources = getResources();
            starSize = resources.getDimension(planet ? R.dimen.cv10_call_planet_contact_view_star_size
                    : R.dimen.cv10_call_grid_contact_view_star_size);
            starBaseX = resources.getDimension(planet ? R.dimen.cv10_call_planet_contact_view_star_base_x
                    : R.dimen.cv10_call_grid_contact_view_star_base_x);
            starBaseY = resources.getDimension(planet ? R.dimen.cv10_call_planet_contact_view_star_base_y
                    : R.dimen.cv10_call_grid_contact_view_star_base_y);
            starBitmap = BitmapFactory.decodeResource(resources,
                    planet ? R.drawable.cv10_call_planet_star : R.drawable.cv10_call_profile_star);
        } else {
            starSize = 0.0f;
            starBaseX = 0.0f;
            starBaseY = 0.0f;
            starBitmap = null;
        }
    }

    /**
     * Only stores the flag. The image, text and star metrics chosen in the constructor are not
     * recomputed.
     */
    public void setPlanet(boolean planet) {
        this.planet = planet;
    }

    public boolean isMySelf() {
        return mySelf;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public DirectionType getToolTipType() {
        return toolTipType;
    }

    public CallContactView getPairContactView() {
        return pairContactView;
    }

    public void bindPairContactView(CallContactView pairContactView) {
        assert (pairContactView != null);
        this.pairContactView = pairContactView;
    }

    public ContactData getContactData() {
        return contactData;
    }

    /**
     * Resets the slot by copying the fields of ContactData.empty() into the bound object, which
     * also schedules a redraw.
     */
    public void clearData() {
        setContactData(ContactData.empty());
    }

    /**
     * Copies five fields into the already bound object instead of swapping the reference, so
     * bindContactData must have run first. It then schedules a refresh.
     */
    public void setContactData(ContactData otherData) {
        assert (contactData != null);
        contactData.setName(otherData.getName());
        contactData.setNumber(otherData.getNumber());
        contactData.setType(otherData.getType());
        contactData.setPhotoUri(otherData.getPhotoUri());
        contactData.setCharacter(otherData.getCharacter());
        update();
    }

    public void bindCallFullCard(CallFullCard callFullCard) {
        assert (callFullCard != null);
        this.callFullCard = callFullCard;
    }

    public void bindContactData(ContactData contactData) {
        assert (contactData != null);
        this.contactData = contactData;
        update();
    }

    /**
     * Each call queues the shared viewUpdater again, so several calls before a frame produce
     * several refreshes.
     */
    public void update() {
        post(viewUpdater);
    }

    /**
     * Text precedence for an empty slot is the empty-favorite string, or "" when the slot is not a
     * favorite. mySelf shows the header, with the name in parentheses when known, for example
     * header + " (Ann)". Other slots show the name, then the formatted number, then the
     * empty-number string; a number equal to "-1" counts as having none.
     */
    public void updateText() {
        if (isEmpty()) {
            if (favorite) {
                displayText = getResources().getString(R.string.cv10_call_empty_favorite_contact_view);
            } else {
                displayText = "";
            }
        } else {
            if (mySelf) {
                String myName = getResources().getString(R.string.cv10_call_planet_my_name_header);
                if (contactData.getName() != null) {
                    displayText = myName + " (" + contactData.getName() + ")";
                } else {
                    displayText = myName;
                }
            } else {
                if (contactData.getName() != null) {
                    displayText = contactData.getName();
                } else if (contactData.getNumber() != null && contactData.getNumber().compareTo("-1") != 0) {
                    displayText = PhoneNumberUtils.formatNumber(contactData.getNumber());
                } else {
                    displayText = getResources().getString(R.string.cv10_call_empty_call_number);
                }
            }
        }

        // trim the text and append an ellipsis when it is wider than the view
        if (viewWidth > 0 && textPaint.measureText(displayText) > viewWidth) {
            StringBuilder trimmedText = new StringBuilder(displayText);
            // Drops one trailing character at a time until the text plus the ellipsis fits. For
            // example, with a width of 100, a text width of 130 and an ellipsis width of 10,
            // characters are removed until the text measures 90 or less.
            while (textPaint.measureText(trimmedText.toString()) + ellipsisWidth > viewWidth) {
                trimmedText.deleteCharAt(trimmedText.length() - 1);
            }
            trimmedText.append("…");
            displayText = trimmedText.toString();
        }
    }

    /**
     * Image precedence is the saved character, then the photo (from cache, or loaded and cached),
     * then the contact type, then a default. The default is the add icon for favorites and the
     * plain round background for other slots.
     */
    public void updateImage() {
        L.d("CallContactView : updateImage : " + viewId + ", mIsFavorite: " + favorite);
        Resources res = getResources();

        if (favorite) {
            contactImage = res.getDrawable(R.drawable.cv10_call_round_add_normal);
        } else {
            contactImage = res.getDrawable(R.drawable.cv10_call_normal_round_bg);
        }

        // An empty slot keeps the default image chosen above.
        if (!isEmpty() && contactData != null) {
            if (contactData.getCharacter() != -1) {
                contactImage = res.getDrawable(CallCardConfigManager.getResourceId(contactData.getCharacter()));
            } else {
                if (contactData.getPhotoUri() != null) {
                    // The current default is passed along, and a null result is what triggers a
                    // fresh load below.
                    contactImage = ContactImageResolver.getCachedDrawable(contactData.getPhotoUri(), contactImage);
                    if (contactImage == null) {
                        Bitmap bmp;
                        try {
                            // The photo is loaded at viewWidth and cropped to a circle before it
                            // is wrapped and cached under its URI.
                            bmp = ContactImageResolver.makeCircularBitmap(ContactImageResolver.loadPhoto(
                                    getContext().getContentResolver(), contactData.getPhotoUri(), viewWidth));
                        } catch (IOException e) {
                            L.e("updateImage() : View ID : " + viewId + " : " + e);
                            e.printStackTrace();
                            // Clearing the URI makes later refreshes skip the failed load and go
                            // straight to the type or default image.
                            contactData.setPhotoUri(null);
                            if (favorite) {
                                contactImage = res.getDrawable(R.drawable.cv10_call_round_add_normal);
                            } else {
                                contactImage = res.getDrawable(R.drawable.cv10_call_normal_round_bg);
                            }
                            if (contactData.getType() != -1) {
                                contactImage = res.getDrawable(CallCardConfigManager.getResourceId(contactData.getType()));
                            }
                            // Returning here means the fallback image is never cached.
                            return;
                        } catch (NullPointerException e) {
                            if (favorite) {
                                contactImage = res.getDrawable(R.drawable.cv10_call_round_add_normal);
                            } else {
                                contactImage = res.getDrawable(R.drawable.cv10_call_normal_round_bg);
                            }
                            if (contactData.getType() != -1) {
                                contactImage = res.getDrawable(CallCardConfigManager.getResourceId(contactData.getType()));
                            }
                            return;
                        }

                        contactImage = new BitmapDrawable(res, bmp);
                        ContactImageResolver.cacheDrawable(contactData.getPhotoUri(), contactImage);
                    }
                } else {
                    if (contactData.getType() != -1) {
                        contactImage = res.getDrawable(CallCardConfigManager.getResourceId(contactData.getType()));
                    }
                }
            }
        }
    }

    /**
     * A visible slot slides its image, text and star out to plus or minus their own size; a hidden
     * slot slides them back in from there to 0. Planet slots move down and grid slots move up. For
     * example, a visible planet slot with imageSize 60 moves its image offset from the current
     * value to 60.
     */
    public void flipForChangeLayout() {
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.addListener(flipListener);
        aniSet.setDuration(300);
        ObjectAnimator aniImageOffset, aniTextOffset, aniStarOffset;
        if (visible) {
            aniImageOffset = ObjectAnimator.ofFloat(this, "ImageOffsetY", planet ? imageSize : -imageSize);
            aniImageOffset.setInterpolator(new AccelerateInterpolator(4));
            aniTextOffset = ObjectAnimator.ofFloat(this, "TextOffsetY", planet ? textSize : -textSize);
            aniTextOffset.setInterpolator(new AccelerateInterpolator(4));
            if (favorite) {
                aniStarOffset = ObjectAnimator.ofFloat(this, "StarOffsetY", planet ? starSize : -starSize);
                aniStarOffset.setInterpolator(new AccelerateInterpolator(4));
            } else {
                aniStarOffset = null;
            }
        } else {
            aniImageOffset = ObjectAnimator.ofFloat(this, "ImageOffsetY", planet ? imageSize : -imageSize, 0);
            aniImageOffset.setInterpolator(new DecelerateInterpolator(4));
            aniTextOffset = ObjectAnimator.ofFloat(this, "TextOffsetY", planet ? textSize : -textSize, 0);
            aniTextOffset.setInterpolator(new DecelerateInterpolator(4));
            if (favorite) {
                aniStarOffset = ObjectAnimator.ofFloat(this, "StarOffsetY", planet ? starSize : -starSize, 0);
                aniStarOffset.setInterpolator(new DecelerateInterpolator(4));
            } else {
                aniStarOffset = null;
            }
        }
        // Only the text animator invalidates. All the animators share the 300 ms duration, so one
        // redraw per frame covers them all.
        aniTextOffset.addUpdateListener(invalidateListener);
        aniSet.play(aniImageOffset).with(aniTextOffset);
        if (favorite) {
            // The star animator, which exists only for favorites, is added to the same set so it
            // runs alongside the others.
            aniSet.playTogether(aniStarOffset);
        }
        aniSet.start();
    }

    /**
     * Saves the new character for the contact's number and sets it on the data before animating.
     * The image then rises to -imageSize, is swapped by imageUpdateListener, and drops in from
     * +imageSize to 0.
     */
    public void flipForChangeCharacter(int character) {
        assert (character >= 0);
        CallCardConfig.getInstance().saveCharacter(contactData.getNumber(), character);
        contactData.setCharacter(character);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.addListener(flipListener);
        aniSet.setDuration(300);
        ObjectAnimator aniFlipUp = ObjectAnimator.ofFloat(this, "ImageOffsetY", -imageSize);
        aniFlipUp.setInterpolator(new AccelerateInterpolator(4));
        aniFlipUp.addListener(imageUpdateListener);
        aniFlipUp.addUpdateListener(invalidateListener);
        ObjectAnimator aniFlipDown = ObjectAnimator.ofFloat(this, "ImageOffsetY", imageSize, 0);
        aniFlipDown.setInterpolator(new DecelerateInterpolator(4));
        aniFlipDown.addUpdateListener(invalidateListener);
        // Set before start so that flipListener.onAnimationStart already reports the flip to the
        // card.
        flippingCharacter = true;
        aniSet.play(aniFlipUp).before(aniFlipDown);
        aniSet.start();
    }

    /**
     * The text is drawn inside textClipRect first. The clip is then replaced with the image
     * rectangle, so the image offset is cut at the image area while sliding.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.clipRect(textClipRect);
        canvas.drawText(displayText, textCenterX, textBaseY + textOffsetY, textPaint);

        canvas.clipRect(imageClipRect, Region.Op.REPLACE);
        try {
            contactImage.setBounds(imageBounds);
            if (animating) {
                // draw the image into a layer and cut it with the circular mask
                int count = canvas.saveLayer(imageBaseX, 0, imageBaseX + imageSize, imageSize, null,
                        Canvas.ALL_SAVE_FLAG);
                contactImage.draw(canvas);
                canvas.drawBitmap(maskBitmap, imageBaseX, 0, maskPaint);
                canvas.restoreToCount(count);
            } else {
                contactImage.draw(canvas);
            }
        } catch (RuntimeException e) {
            L.e("dispatchDraw() : View ID : " + viewId + " : " + e);
        }

        if (favorite) {
            canvas.drawBitmap(starBitmap, starBaseX, starBaseY + starOffsetY, starPaint);
            canvas.clipRect(starClipRect, Region.Op.REPLACE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            viewWidth = w;
            imageClipRect.set(imageBaseX, 0, imageBaseX + imageSize, imageSize);
            textClipRect.set(0, imageSize, w, h);
            starClipRect.set(starBaseX, starBaseY, starBaseX + starSize, starBaseY + starSize);
            // The image bounds start at rest (offset 0) and are then moved by setImageOffsetY
            // during flips.
            imageClipRect.round(imageBounds);

            maskBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            Paint maskCanvasPaint = new Paint();
            maskCanvasPaint.setAntiAlias(true);
            maskCanvasPaint.setARGB(0, 0, 0, 0);
            maskCanvas.drawRect(0, 0, imageSize, imageSize, maskCanvasPaint);
            maskCanvasPaint.setARGB(255, 0, 0, 0);
            maskCanvas.drawCircle(imageSize / 2.0f, imageSize / 2.0f, imageSize / 2.0f, maskCanvasPaint);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public CallContactView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.cv10_call_contact_view_attribute);
        viewId = typedArray.getInt(R.styleable.cv10_call_contact_view_attribute_viewId, -1);
        favorite = typedArray.getBoolean(R.styleable.cv10_call_contact_view_attribute_isFavorite, false);
        planet = typedArray.getBoolean(R.styleable.cv10_call_contact_view_attribute_isPlanet, false);
        typedArray.recycle();

        // Id 0 is the mySelf slot and uses its own metrics.
        mySelf = (viewId == 0);
        toolTipType = resolveToolTipType(viewId, planet);

        Resources res = getResources();
        if (mySelf) {
            imageSize = res.getDimensionPixelSize(R.dimen.cv10_call_myself_contact_view_image_size);
            imageBaseX = res.getDimensionPixelSize(R.dimen.cv10_call_myself_contact_view_image_base_x);
            textSize = res.getDimension(R.dimen.cv10_call_myself_contact_view_text_size);
            textCenterX = res.getDimension(R.dimen.cv10_call_myself_contact_view_width) / 2.0f;
            textBaseY = res.getDimension(R.dimen.cv10_call_myself_contact_view_text_base_y);

            // The initial visibility matches the current mode: the mySelf and planet slots start
            // visible in planet mode, and grid slots start visible otherwise.
            if (CallCardContext.isPlanetMode())
                visible = true;
        } else if (planet) {
            imageSize = res.getDimensionPixelSize(R.dimen.cv10_call_planet_contact_view_image_size);
            imageBaseX = res.getDimensionPixelSize(R.dimen.cv10_call_planet_contact_view_image_base_x);
            textSize = res.getDimension(R.dimen.cv10_call_planet_contact_view_text_size);
            textCenterX = res.getDimension(R.dimen.cv10_call_planet_contact_view_width) / 2.0f;
            textBaseY = res.getDimension(R.dimen.cv10_call_planet_contact_view_text_base_y);

            if (favorite) {
                starSize = res.getDimension(R.dimen.cv10_call_planet_contact_view_star_size);
                starBaseX = res.getDimension(R.dimen.cv10_call_planet_contact_view_star_base_x);
                starBaseY = res.getDimension(R.dimen.cv10_call_planet_contact_view_star_base_y);
                starBitmap = BitmapFactory.decodeResource(res, R.drawable.cv10_call_planet_star);
            }
            if (CallCardContext.isPlanetMode())
                visible = true;
        } else {
            imageSize = res.getDimensionPixelSize(R.dimen.cv10_call_grid_contact_view_image_size);
            imageBaseX = res.getDimensionPixelSize(R.dimen.cv10_call_grid_contact_view_image_base_x);
            textSize = res.getDimension(R.dimen.cv10_call_grid_contact_view_text_size);
            textCenterX = res.getDimension(R.dimen.cv10_call_grid_contact_view_width) / 2.0f;
            textBaseY = res.getDimension(R.dimen.cv10_call_grid_contact_view_text_base_y);

            if (favorite) {
                starSize = res.getDimension(R.dimen.cv10_call_grid_contact_view_star_size);
                starBaseX = res.getDimension(R.dimen.cv10_call_grid_contact_view_star_base_x);
                starBaseY = res.getDimension(R.dimen.cv10_call_grid_contact_view_star_base_y);
                starBitmap = BitmapFactory.decodeResource(res, R.drawable.cv10_call_profile_star);
            }
            if (!CallCardContext.isPlanetMode())
                visible = true;
        }

        // manager type 8 is the font manager
        IFontManager fontManager = (IFontManager) CFWManagerFactory.getManager(8);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(fontManager.getFont(IFontManager.Fonts.SKP_GO_M));
        // Measured after the size and typeface are set, so it matches what the trimming in
        // updateText compares against.
        ellipsisWidth = textPaint.measureText("…");

        final CallContactView contactView = this;
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepts any slot with data, and also an empty favorite slot so it can be filled.
                if (!isEmpty() || (favorite && isEmpty())) {
                    callFullCard.onContactViewClick(contactView);
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed for mySelf and empty slots.
                if (mySelf || isEmpty()) {
                    return false;
                } else {
                    callFullCard.onContactViewLongClick(contactView);
                    return true;
                }
            }
        });
    }

    /**
     * Maps a slot id to its tool-tip direction for each layout. Any id not listed, including grid
     * id 0 and the default -1, yields null.
     */
    private static DirectionType resolveToolTipType(int viewId, boolean isPlanet) {
        if (isPlanet) {
            switch (viewId) {
                case 1:
                case 2:
                case 4:
                    return DirectionType.A;
                case 3:
                case 6:
                case 7:
                    return DirectionType.B;
                case 8:
                case 9:
                    return DirectionType.C;
                case 10:
                case 11:
                case 13:
                case 14:
                    return DirectionType.D;
                case 5:
                case 12:
                    return DirectionType.E;
                case 0:
                    return DirectionType.H;
            }
        } else {
            switch (viewId) {
                case 1:
                    return DirectionType.A;
                case 2:
                    return DirectionType.F;
                case 3:
                    return DirectionType.B;
                case 4:
                case 7:
                case 10:
                    return DirectionType.C;
                case 6:
                case 9:
                case 12:
                    return DirectionType.D;
                case 5:
                case 8:
                case 11:
                    return DirectionType.G;
            }
        }
        return null;
    }

    private final Animator.AnimatorListener flipListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Checked before visible is inverted below. When the id 0 slot finishes a layout flip
            // that hid it, the card switches layout mode.
            if (viewId == 0 && visible && !flippingCharacter)
                callFullCard.changeLayoutMode();
            // A character flip only ends the flipping state. A layout flip inverts visible, so the
            // next flipForChangeLayout runs the opposite direction.
            if (flippingCharacter) {
                callFullCard.setIsFlipping(false);
                flippingCharacter = false;
            } else {
                visible = !visible;
            }
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (flippingCharacter)
                callFullCard.setIsFlipping(true);
            animating = true;
        }
    };

    /**
     * Attached only to the rising half of the character flip, so the image is replaced while it is
     * out of view.
     */
    private final Animator.AnimatorListener imageUpdateListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            updateImage();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    };

    private final ValueAnimator.AnimatorUpdateListener invalidateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    public void setTextOffsetY(float offset) {
        textOffsetY = offset;
    }

    public float getTextOffsetY() {
        return textOffsetY;
    }

    /**
     * Moves the image bounds vertically while keeping their height. For example, offset 12.6 with
     * imageSize 60 gives top 13 and bottom 73. The getter returns the rounded top.
     */
    public void setImageOffsetY(float offset) {
        imageBounds.top = Math.round(offset);
        imageBounds.bottom = Math.round(imageSize + offset);
    }

    public float getImageOffsetY() {
        return imageBounds.top;
    }

    public void setStarOffsetY(float offset) {
        starOffsetY = offset;
    }

    public float getStarOffsetY() {
        return starOffsetY;
    }

    /**
     * A single runnable reused by every update call.
     */
    ViewUpdater viewUpdater = new ViewUpdater();

    private class ViewUpdater implements Runnable {
        @Override
        public void run() {
            L.d("ViewUpdater run Start");
            // Text is rebuilt before the image, and the redraw is requested only for a visible
            // slot.
            updateText();
            updateImage();
            if (visible)
                postInvalidate();
        }
    }
}
