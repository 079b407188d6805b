/*
 * Draws a folder icon on a launcher grid as a small preview of the folder's items plus a badge,
 * and handles drag-and-drop onto it. While an item is dragged over it, the nested
 * FolderRingAnimator stores the ring's cell and size and animates it; the CellLayout that receives
 * the animator reads those sizes. A drop goes from onDrop to animateItemIntoFolder, which adds the
 * item to FolderInfo and flies the drag view to a preview slot found by fillPreviewCenter.
 * Subclasses place each slot through computePreviewItemDrawingParams. Static sizes and drawables
 * are loaded once on the main thread and are reloaded after onSaveInstanceState sets
 * needsResourceLoad again.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.allapps.AllAppsFolderIcon;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the preview drawables and the position and scale of each preview slot. The
 * folder listener callbacks below only redraw and relayout.
 */
public abstract class FolderIcon extends FrameLayout implements FolderInfo.FolderListener, ContentHeightProvider {
	protected Launcher mLauncher;
	protected Folder mFolder;
	protected FolderInfo mFolderInfo;
	protected ImageView mPreviewBackground;
	protected BubbleTextView mFolderName;
	/**
	 * Set by updatePreviewSize. The two offsets are added to every slot position, both when
	 * drawing and when computing where a dropped item lands.
	 */
	protected int mPreviewInnerSize;
	public int mPreviewOffsetX, mPreviewOffsetY;

	public static final boolean SPRING_LOADING_ENABLED = true;
	
	public static final int PREVIEW_STYLE_CARD = 0;
	public static final int PREVIEW_STYLE_GRID = 1;
	
	/**
	 * fillPreviewCenter caps the slot index at this value before asking the subclass for a slot.
	 * dispatchDraw does not use it and draws every drawable that getPreviewIcon returns.
	 */
	public static final int NUM_ITEMS_IN_PREVIEW = 4;
	
	/**
	 * When true, the next FolderRingAnimator constructor reloads the preview size, padding and
	 * leave-behind drawable. onSaveInstanceState sets it again, and so does a failed ring drawable
	 * lookup.
	 */
	private static boolean needsResourceLoad = true;
	
	public static Drawable sSharedFolderLeaveBehind = null;
	
	/**
	 * Mutable holder that is reused: drawingParams is overwritten for each preview item, and
	 * animatingParams holds the single item drawn during animatePreview. rotateY is applied only
	 * in card style.
	 */
	public class DrawParams {
		
        public float rotateY;
		public float transX;
		public float transY;
		public float scale;
		public Drawable drawable;
		public int overlayAlpha;
		
		public DrawParams(float tX, float tY, float s, int oA, float rotateY) {
			transX = tX;
			transY = tY;
			scale = s;
			overlayAlpha = oA;
			this.rotateY = rotateY;
		}
	};
	
	protected Utilities.IconTextStyle iconSetting;
	
	private LongPressHelper longPressHelper;
	private ItemInfo dragItem;
	
    private Matrix matrix;
    private Camera camera;
    public final float PREVIEW_SLOPE_ROTATE_Y = -50;

	/**
	 * The ring's cell and its CellLayout must be set before animateToAcceptState. Otherwise the
	 * animation updates the sizes but invalidates no layout.
	 */
	public static class FolderRingAnimator {
	    public int mCellX;
	    public int mCellY;
	    public FolderIcon mFolderIcon = null;
	    /**
	     * Stays at -1 until the first constructor call on the main thread loads it from the device
	     * profile.
	     */
	    public static int sPreviewSize = -1;
	    public static int sPreviewPadding = -1;
	    /**
	     * Shared by all instances. Each constructor call replaces it whenever a drag is in
	     * progress over a drop target.
	     */
	    public static Drawable sSharedInnerRingDrawable = null;
	    public float mInnerRingWidth;
	    public float mInnerRingHeight;
	    private CellLayout mCellLayout;
	    /**
	     * Used instead of the icon's previewScale when no FolderIcon is attached, so the ring size
	     * becomes sPreviewSize times this scale.
	     */
	    private float defaultScale = 1;

	    public FolderRingAnimator(Launcher launcher, FolderIcon folderIcon) {
	        mFolderIcon = folderIcon;
	        Resources res = launcher.getResources();
	        LauncherApp app = LauncherApp.getInstance();
	        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
	        ResourceManager resourceManager = app.getResourceManager();

	        // Loading is limited to the main thread because the drawables and static sizes are
	        // shared by every folder icon; calling from any other thread throws.
	        if (needsResourceLoad) {
	            if (Looper.myLooper() != Looper.getMainLooper()) {
	                throw new RuntimeException("FolderRingAnimator loading drawables on " +
	                        "non-UI thread " + Thread.currentThread());
	            }

	            sPreviewSize = grid.folderIconSizePx;
	            // The padding is 1.7 times the dimension, cast to int; for example, a 10 px
	            // dimension gives 17 px.
	            sPreviewPadding = (int) (1.7f * res.getDimensionPixelSize(R.dimen.folder_preview_padding));
	            sSharedFolderLeaveBehind = res.getDrawable(R.drawable.portal_ring_rest);
	            needsResourceLoad = false;
	        }
	        DropTarget2 currentDropTarget = null;
	        DragController dragController = launcher.getDragController();
	        if (dragController != null) {
	        	currentDropTarget = dragController.getCurrentDropTarget();
	        }
	        // The workspace uses the regular folder ring, other drop targets the all-apps one
	        if (currentDropTarget != null) {
	        	if( currentDropTarget instanceof Workspace ){
	        		sSharedInnerRingDrawable = resourceManager.getDrawable(R.drawable.foldericon);
	        	}else{
	        		sSharedInnerRingDrawable = resourceManager.getDrawable(R.drawable.allapps_foldericon);
	        	}
	        }
	        // Reached when no drag target was found and no ring drawable was loaded earlier. The
	        // flag is set again so the next construction reloads the static sizes.
	        if( sSharedInnerRingDrawable == null ) {
	        	sSharedInnerRingDrawable = resourceManager.getDrawable(R.drawable.foldericon);
        		needsResourceLoad = true;
	        }
	        
	    }
	    
	    /**
	     * Builds a ring with no FolderIcon behind it. The animations then size it from
	     * sPreviewSize times the given scale and treat it as spanning one cell.
	     */
	    public FolderRingAnimator(Launcher launcher, float scale) {
	    	this(launcher, null);
	    	defaultScale = scale;
	    }
	    
	    protected ValueAnimator mAcceptAnimator;
	    protected ValueAnimator mNaturalAnimator;

	    /**
	     * Cancels any running shrink first so that two animators never write the ring size at
	     * once. Over 100 ms, the width grows by up to 15% divided by the horizontal span, and the
	     * height grows by up to 15%. For example, a 100 px wide preview spanning 2 cells ends
	     * 107.5 px wide, and a 100 px high one ends 115 px high.
	     */
	    public void animateToAcceptState() {
	        if (mNaturalAnimator != null) {
	            mNaturalAnimator.cancel();
	        }
	        mAcceptAnimator = AnimatorFactory.ofFloat(mCellLayout, new float[]{0f, 1f});
	        mAcceptAnimator.setDuration(100);
	        mAcceptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	                float percent = (Float) animation.getAnimatedValue();
	                float scale;
	                if( mFolderIcon != null )
	                	scale = mFolderIcon.previewScale;
	                else
	                	scale = defaultScale;
	                
	                int width = mFolderIcon != null ? mFolderIcon.getPreviewBackgroundWidth() : Math.round(sPreviewSize*scale);
	                int height = mFolderIcon != null ? mFolderIcon.getPreviewBackgroundHeight() :  Math.round(sPreviewSize*scale);
	                int spanX = mFolderIcon != null ? mFolderIcon.getCellCountX() : 1;
	                mInnerRingWidth = width * (1 + (0.15f * percent/spanX));
	                mInnerRingHeight = height * (1 + (0.15f * percent));
	                if (mCellLayout != null) {
	                    mCellLayout.invalidate();
	                }
	            }
	        });
	        // Hides the static preview background while the growing ring is drawn in its place.
	        mAcceptAnimator.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationStart(Animator animation) { 
	            	 if (mFolderIcon != null) {
	                     mFolderIcon.mPreviewBackground.setVisibility(INVISIBLE);
	                 }
	            }
	        });
	        mAcceptAnimator.start();
	    }

	    /**
	     * Mirrors animateToAcceptState by using 1 - percent, so the ring starts at the full 15%
	     * growth and returns to the background size. When it ends, the CellLayout stops drawing
	     * this ring and the preview background is shown again.
	     */
	    public void animateToNaturalState() {
	        if (mAcceptAnimator != null) {
	            mAcceptAnimator.cancel();
	        }
	        mNaturalAnimator = AnimatorFactory.ofFloat(mCellLayout, new float[]{0f, 1f});
	        mNaturalAnimator.setDuration(100);
	        mNaturalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	                float percent = (Float) animation.getAnimatedValue();
	                float scale;
	                if( mFolderIcon != null )
	                	scale = mFolderIcon.previewScale;
	                else
	                	scale = defaultScale;
	                
	                int width = mFolderIcon != null ? mFolderIcon.getPreviewBackgroundWidth() :  Math.round(sPreviewSize*scale);
	                int height = mFolderIcon != null ? mFolderIcon.getPreviewBackgroundHeight() :  Math.round(sPreviewSize*scale);
	                int spanX = mFolderIcon != null ? mFolderIcon.getCellCountX() : 1;
	                mInnerRingWidth = width * (1 + (0.15f * (1 - percent)/spanX));
	                mInnerRingHeight = height * (1 + (0.15f * (1 - percent)));
	                if (mCellLayout != null) {
	                    mCellLayout.invalidate();
	                }
	            }
	        });
	        mNaturalAnimator.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
	                if (mCellLayout != null) {
	                    mCellLayout.hideFolderAccept(FolderRingAnimator.this);
	                }
		            if (mFolderIcon != null) {
		                mFolderIcon.mPreviewBackground.setVisibility(VISIBLE);
		            }
	            }
	        });
	        mNaturalAnimator.start();
	    }

	    /**
	     * Writes the stored cell into loc[0] and loc[1], so the array must have at least two
	     * entries.
	     */
	    public void getCell(int[] loc) {
	        loc[0] = mCellX;
	        loc[1] = mCellY;
	    }

	    public void setCell(int x, int y) {
	        mCellX = x;
	        mCellY = y;
	    }

	    public void setCellLayout(CellLayout layout) {
	        mCellLayout = layout;
	    }
	    
	    public float getInnerRingHeight() {
	        return mInnerRingHeight;
	    }
	    
	    public float getInnerRingWidth() {
	        return mInnerRingWidth;
	    }
	    
	}
	
	public FolderRingAnimator mFolderRingAnimator = null;
	
	/**
	 * Assumes the parent chain goes from this icon to the cell children container, then to the
	 * CellLayout, then to the Workspace; any other chain fails its casts. Drops are refused while
	 * the workspace is in its small state.
	 */
	public boolean isDropEnabled() {
		final ViewGroup cellLayoutChildren = (ViewGroup) getParent();
		final ViewGroup cellLayout = (ViewGroup) cellLayoutChildren.getParent();
		final Workspace workspace = (Workspace) cellLayout.getParent();
		return !workspace.isSmall();
	}
	
	public FolderIcon(Context context) {
		super(context);
		initHelpers();
	}
	
	public FolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHelpers();
	}
	
	/**
	 * Called from both constructors and again from setPreviewStyle. It creates a new long-press
	 * helper and the Matrix and Camera used to tilt card-style previews.
	 */
	private void initHelpers(){
	      longPressHelper = new LongPressHelper(this);

	      matrix = null;
	      camera = null;
	      
	      matrix = new Matrix();
	      camera = new Camera();
	}
	
	/**
	 * Resetting the static flag makes the next FolderRingAnimator reload its sizes and drawables.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		needsResourceLoad = true;
		return super.onSaveInstanceState();
	}
	
	public Folder getFolder() {
		return mFolder;
	}
	
	public void setFolder(Folder folder) {
		mFolder = folder;
	}
	
	/**
	 * Because SPRING_LOADING_ENABLED is a true constant, every style change rebuilds the helpers
	 * before redrawing.
	 */
	public void setPreviewStyle(int previewStyle) {
		this.previewStyle = previewStyle;
		if (SPRING_LOADING_ENABLED) {
			initHelpers();
		}
		invalidate();
	}
	
	public void applyFolderBGColor( int color ){
		if( mFolder != null && mFolder instanceof Folder ) {
			mFolder.applyFolderBGColor(color);
		}
	}
	
	public FolderInfo getFolderInfo() {
		return mFolderInfo;
	}

	public void setFolderInfo(FolderInfo folderInfo) {
		mFolderInfo = folderInfo;
	}
	
	public void setFolderName(BubbleTextView textView) {
		mFolderName = textView;
	}

	public void setPreviewBackground(ImageView imageView) {
		mPreviewBackground = imageView;
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}
	
	/**
	 * These are measured sizes, so they read 0 before the preview background has been measured.
	 */
	public int getPreviewBackgroundWidth() {
		return mPreviewBackground.getMeasuredWidth();
	}
	
	public int getPreviewBackgroundHeight() {
		return mPreviewBackground.getMeasuredHeight();
	}

	// Item types 0, 100 and 1 that are not yet in this folder can be dropped while the folder has room and is closed
	private boolean isAcceptableItem(ItemInfo info) {
		final int itemType = info.itemType;
		// Also refuses the folder's own info, an open folder, and a folder whose Folder view
		// reports it is full.
		return (((itemType == 0
				|| itemType == 100
				|| itemType == 1) && !mFolderInfo.contains(info)) && !mFolder.isFull() && //
				(info != mFolderInfo) && !mFolderInfo.opened);
	}

	/**
	 * With no Folder view, any item is accepted, and isAcceptableItem, which calls mFolder.isFull,
	 * is not reached.
	 */
	public boolean acceptDrop(Object dragInfo) {
		final ItemInfo item = (ItemInfo) dragInfo;
		return (null == mFolder)
				|| (!mFolder.isDestroyed() && isAcceptableItem(item));
	}

	/**
	 * Adding is skipped when FolderInfo already holds the item, so repeated calls for the same
	 * item add it only once.
	 */
	public void addItem(ShortcutInfo item) {
			if (!mFolderInfo.contains(item)) {
				mFolderInfo.add(item);
			}
	}
	
	/**
	 * Uses the same test as acceptDrop. When it passes, the ring is placed on this icon's cell in
	 * the grandparent CellLayout, its accept animation starts, and the layout is told to draw it.
	 * mFolderRingAnimator must already be set, or this throws.
	 */
	public void onDragEnter(Object dragInfo) {
		
		final ItemInfo item = (ItemInfo) dragInfo;
		boolean bStartOcc = false;
		if( null == mFolder || !mFolder.isDestroyed() && isAcceptableItem(item) ) {
			bStartOcc = true;
		}
		
		if( !bStartOcc ) {
			return;
		}

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
		CellLayout cl = (CellLayout) getParent().getParent();
		
		mFolderRingAnimator.setCell(lp.cellX, lp.cellY);
		mFolderRingAnimator.setCellLayout(cl);
        mFolderRingAnimator.animateToAcceptState();
        
        cl.showFolderAccept(mFolderRingAnimator);
        
		dragItem = (ItemInfo) dragInfo;
	}
    
	public void onDragOver(Object dragInfo) {
		
	}

	/**
	 * Uses the top compound drawable of v (index 1 of getCompoundDrawables) as the first preview.
	 * Over 350 ms it shrinks that drawable from full size into slot 0, adds info, and then flies
	 * the dragged item d into slot 1.
	 */
	public void performCreateAnimation(final ShortcutInfo info, final View v,
			final ShortcutInfo d, final DragView dragView, final Rect dragRect,
			final float scaleRelativeToDragLayer, final Runnable postAnimationRunnable ) {
		final Drawable animateDrawable = ((TextView) v).getCompoundDrawables()[1];

		updatePreviewSize(animateDrawable.getIntrinsicWidth(), v.getMeasuredWidth());
		
		animatePreview(animateDrawable, 350 /* milliseconds*/, false, null);
		
		addItem(info);
		
		animateItemIntoFolder(d, dragView, dragRect, scaleRelativeToDragLayer, 1, postAnimationRunnable, null);
	}
	
    /**
     * Runs the preview animation in reverse for 200 ms, from slot 0 back to full size, while
     * fading the preview background; the runnable runs when the animation ends.
     */
    public void performDestroyAnimation(final View v, final Runnable onCompleteRunnable) {
    	final Drawable animateDrawable = ((TextView) v).getCompoundDrawables()[1];
    	updatePreviewSize(animateDrawable.getIntrinsicWidth(), v.getMeasuredWidth());
    	
		animatePreview(animateDrawable, 200 /* milliseconds*/, true, onCompleteRunnable);
    }
	
	public void onDragExit(Object dragInfo){
		onDragExit();
	}

	public void onDragExit() {
        mFolderRingAnimator.animateToNaturalState();
	}

	/**
	 * The slot index is capped at 3, and the item's cell is cleared to -1. Without finalRect, the
	 * icon's rect in the drag layer is measured with scale 1 and the workspace at its final
	 * transition transform, then both are restored. Any exception there cancels the drag. The
	 * target rect is then shifted so that the centre of the drag view lands on the slot centre.
	 */
	private void animateItemIntoFolder(final ShortcutInfo item, DragView icon,
			final Rect finalRect, float scaleRelativeToDragLayer, int index,
			Runnable postAnimationRunnable, DropTarget2.DragObject d) {
		
		if(index > 3){
			index = 3;
		}
		
		item.cellX = -1;
		item.cellY = -1;
		
		if (icon != null) {
			DragLayer dragLayer = mLauncher.getDragLayer();

			Rect from = new Rect();
			dragLayer.getViewRectRelativeToSelf(icon, from);
			Rect to = finalRect;
			if (to == null) {
				to = new Rect();
				Workspace workspace = mLauncher.getWorkspace();
				try {
					workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
					float scaleX = getScaleX();
					float scaleY = getScaleY();
					setScaleX(1.0f);
					setScaleY(1.0f);
					scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(this, to);
					setScaleX(scaleX);
					setScaleY(scaleY);
					workspace.resetTransitionTransform((CellLayout) getParent().getParent());
				} catch (Exception e) {
					mLauncher.getDragController().cancelDrag();
				}
			}
			
			// Example: a slot centre of (40, 30) at a drag-layer scale of 0.5 becomes (20, 15);
			// for an 80 by 80 drag view, the rect is then offset by (-20, -25).
			int[] center = new int[2];
			float scale = fillPreviewCenter(index, center);
			center[0] = Math.round(center[0] * scaleRelativeToDragLayer);
			center[1] = Math.round(center[1] * scaleRelativeToDragLayer);
			to.offset(center[0] - icon.getMeasuredWidth() / 2, center[1]
					- icon.getMeasuredHeight() / 2);
			float alpha = index<4 ? 0.5f : 0f;

			scale *= scaleRelativeToDragLayer;
			dragLayer.animateView(icon, from, to, alpha, 1, 1, scale, scale, 400,
					new DecelerateInterpolator(2), new AccelerateInterpolator(
							2), postAnimationRunnable, 0, null);
			// The item is added and recorded in pendingItems, then hidden in the Folder view until
			// the 400 ms flight ends, so that it does not appear there before it reaches the icon.
			addItem(item);
			pendingItems.add(item);
			
			if( mFolder != null ) {
				mFolder.hideItem(item);
			}
			
			// The delay equals the flight duration passed to animateView above.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					pendingItems.remove(item);
					if(mFolder!=null) {
						mFolder.showItem(item);
					}
					invalidate();
				}
			}, 400);

		} else {
			addItem(item);
		}

		if( mFolder != null ) {
			mFolder.updateCellDimensionIfNeeded(false);
		}
		
	}

	/**
	 * Turns the drag info into a ShortcutInfo: an AppInfo becomes a new shortcut, an item dragged
	 * from AppsCustomizePagedView is copied, and anything else is cast. The current item count is
	 * used as the target slot. An AllAppsFolderIcon that is not under the drag layer, or a drag
	 * with no drag view, skips the flight and does not defer drag view cleanup.
	 */
	public void onDrop(DropTarget2.DragObject d) {
		ShortcutInfo item;
		if (d.dragInfo instanceof AppInfo) {
			item = ((AppInfo) d.dragInfo).makeShortcut();
		} else if (d.dragSource instanceof AppsCustomizePagedView) {
			item = new ShortcutInfo(getContext(), (ShortcutInfo) d.dragInfo);
		} else {
			item = (ShortcutInfo) d.dragInfo;
		}
		if (mFolder != null) {
			mFolder.notifyDrop();
		}
		if (this instanceof AllAppsFolderIcon) {
			Rect to = new Rect();
			mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, to);
			if (Utilities.isAncestorView(mLauncher.getDragLayer(), this) && d.dragView != null) {
				animateItemIntoFolder(item, d.dragView, to, 1.0f, mFolderInfo.contents.size(), d.postAnimationRunnable, d);
			} else {
				d.deferDragViewCleanupPostAnimation = false;
				animateItemIntoFolder(item, null, to, 1.0f, mFolderInfo.contents.size(), d.postAnimationRunnable, d);
			}
		} else {
			animateItemIntoFolder(item, d.dragView, null, 1.0f, mFolderInfo.contents.size(), d.postAnimationRunnable, d);
		}
	}

    /**
     * Holds the intrinsic width of the preview drawable. setPreviewScale sets it to 0 so that the
     * next updatePreviewSize recomputes the offsets.
     */
    protected int previewSize;
    protected Rect savedBounds = new Rect();
    protected int previewStyle = Launcher.folderPreviewStyle;
    protected DrawParams drawingParams = new DrawParams(0, 0, 0, 0, 0);
    protected DrawParams animatingParams = new DrawParams(0, 0, 0, 0, 0);
    /**
     * True between the start and end of animatePreview. While it is true, dispatchDraw draws only
     * animatingParams.
     */
    boolean animating;
    
    /**
     * Holds items that are still flying into the icon; each is removed 400 ms after its flight
     * starts.
     */
    protected ArrayList<ShortcutInfo> pendingItems = new ArrayList<ShortcutInfo>();
	/**
	 * Returns early when neither size changed. Example: a background laid out 120 px high with 17
	 * px padding gives an inner size of 86; in a 150 px wide view, offsetX is then (150 - 86) / 2
	 * = 32.
	 */
	protected void updatePreviewSize(int newPreviewSize, int newIconSize) {

			if (previewSize == newPreviewSize && lastViewWidth == newIconSize) return;
			
			DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
			
			previewSize = newPreviewSize;
			lastViewWidth = newIconSize;
			
			mPreviewInnerSize = mPreviewBackground.getLayoutParams().height - 2 * FolderRingAnimator.sPreviewPadding;
			mPreviewOffsetX = (lastViewWidth - mPreviewInnerSize) / 2;
			mPreviewOffsetY = FolderRingAnimator.sPreviewPadding + grid.folderBackgroundOffset;
        
    }
    
    protected void updatePreviewSizeFor(Drawable d) {
    	updatePreviewSize(d.getIntrinsicWidth(), getMeasuredWidth());
	}

    protected abstract DrawParams computePreviewItemDrawingParams(int index, DrawParams params);
	
	/**
	 * Overwrites the shared drawingParams, adds the preview offsets to it, and returns the slot
	 * scale. The centre is the slot position plus half the scaled preview size; for example,
	 * transX 10 plus offset 32, at scale 0.5 with previewSize 48, gives 42 + 12 = 54.
	 */
	protected float fillPreviewCenter(int i, int[] center) {
		drawingParams = computePreviewItemDrawingParams(
				Math.min(NUM_ITEMS_IN_PREVIEW, i), drawingParams);

        drawingParams.transX += mPreviewOffsetX;
        drawingParams.transY += mPreviewOffsetY;
        
        float x = drawingParams.transX + drawingParams.scale * previewSize / 2.0f;
        float y = drawingParams.transY + drawingParams.scale * previewSize / 2.0f;
        
        center[0] = Math.round(x);
        center[1] = Math.round(y);
        
        return drawingParams.scale;
	}
    
    public abstract ArrayList<Drawable> getPreviewIcon();
    
    /**
     * Moves the canvas to the slot, scales it, and in card style applies a camera rotation about
     * the Y axis. The drawable's bounds are set to a previewSize square while it draws, and its
     * own bounds are restored afterwards; its colour filter is also cleared.
     */
    protected void drawPreviewItem(Canvas canvas, DrawParams p) {
        canvas.save();
        canvas.translate(p.transX + mPreviewOffsetX, p.transY + mPreviewOffsetY);
        canvas.scale(p.scale, p.scale);
        Drawable d = p.drawable;
        
        d.setAlpha(p.overlayAlpha);

        if (previewStyle == PREVIEW_STYLE_CARD) {
            // Tilt the preview item around the Y axis through its centre
            matrix.reset();
            camera.save();
            camera.rotateY(p.rotateY);
            camera.getMatrix(matrix);
            camera.restore();

            // The pre- and post-translations by half of previewSize move the rotation's pivot to
            // the centre of the square.
            matrix.preTranslate(-previewSize / 2, -previewSize / 2);
            
            matrix.postTranslate(previewSize / 2, previewSize / 2);
            canvas.concat(matrix);
        }
        if (d != null) {
            savedBounds.set(d.getBounds());
            d.setBounds(0, 0, previewSize, previewSize);
            d.draw(canvas);
            d.clearColorFilter();
            d.setBounds(savedBounds);
        }
        canvas.restore();
    }
    
	/**
	 * Starts at -1 so that the first updatePreviewSize call always computes the offsets.
	 */
	private int lastViewWidth=-1;
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		super.dispatchDraw(canvas);
		
		if (mFolderInfo == null || (mFolderInfo.getContents().size() == 0 && !animating))
			return;
        
        ArrayList<Drawable> previewItems = getPreviewIcon();
        
        if (animating) {
            updatePreviewSizeFor(animatingParams.drawable);
        }
        else {
	        updatePreviewSizeFor(previewItems.get(0));
        }
        
	        // Draw preview items in reverse order, so 0 is on top
	        if (!animating) {
		        for (int ii = previewItems.size()-1; ii>=0;--ii ) {
		            Drawable d = previewItems.get(ii);	
		            drawingParams = computePreviewItemDrawingParams(ii, drawingParams);
		            drawingParams.drawable = d;
		            drawPreviewItem(canvas, drawingParams);
		        }
	        }
	        else {
	        	drawPreviewItem(canvas, animatingParams);
	        }
        
		// The badge is drawn last so that it sits above the previews.
		drawBadge(canvas);
        
	}

	/**
	 * A folder flagged with needNBadge shows the new badge. Otherwise, each item's count is added,
	 * with a new badge counted as 1 and counts above MAX_BADGE_COUNT skipped, and the sum is
	 * capped at MAX_BADGE_COUNT; for example, counts of 3 and new give 4. For the recent-apps
	 * category, only the first 16 items are counted. An exception keeps the total counted so far.
	 */
	protected void drawBadge(Canvas canvas) {
		int totalBadgeCount = 0;
		if (Launcher.badgeEnabled && mFolderInfo != null && mFolderInfo.contents.size() != 0 
				&& mLauncher != null) {
			if( mFolderInfo.needNBadge )
			{
				totalBadgeCount = BadgeDrawer.NEW_BADGE_COUNT; 
			}
			else {
				try {
					final int length = mFolderInfo.contents.size();
					final int sendCount = ( CategoryDatabase.CATEGORY_ID_RECENTAPP == mFolderInfo.categoryId ) ? Math.min( 16, length ) : length;

					for (int i=0; i< sendCount; ++i) {
						ShortcutInfo sInfo = mFolderInfo.getContents().get(i);
						if (sInfo.intent != null) {
							int individualItemBadgeCount = mLauncher.getBadgeCountList().getBadgeCount(sInfo.intent.getComponent());
							if (individualItemBadgeCount == BadgeDrawer.NEW_BADGE_COUNT) {
								individualItemBadgeCount = 1;
							}
							if (individualItemBadgeCount <= BadgeDrawer.MAX_BADGE_COUNT) totalBadgeCount = Math.min(totalBadgeCount + individualItemBadgeCount, BadgeDrawer.MAX_BADGE_COUNT);
						}
					}
				} catch (Exception e) {
				}
			}
			
			if (totalBadgeCount >0 && mPreviewBackground != null) {
				BadgeDrawer painter = mLauncher.getBadgeCountPainter();

				float scaleFactor = 1.0f;
				if(iconSetting != null) scaleFactor = iconSetting.getIconScale();

				// The badge is anchored at the vertical centre of the background and half a scaled
				// preview in from its right edge, then moved by the badge offsets scaled by the
				// icon scale.
				int drawingTop = mPreviewBackground.getTop() + mPreviewBackground.getHeight()/2;
				int previewSize = Math.round(FolderRingAnimator.sPreviewSize * previewScale);
				int drawingRight = mPreviewBackground.getRight() - previewSize/2;

				int badgeWidth = (int)(Launcher.badgeOffsetX * scaleFactor);
				int badgeHeight = (int)(Launcher.badgeOffsetY * scaleFactor);
				drawingRight+=badgeWidth;
				drawingTop+=badgeHeight;
				painter.drawBadge(canvas, totalBadgeCount, drawingRight, drawingTop, scaleFactor, getWidth());
			}
		}
		
	}
	
    /**
     * The value runs from 0 to 1; with fadeOut it is reversed and also sets the background alpha.
     * At 0, the drawable sits at full size, centred in the inner square; at 1, it sits at slot 0's
     * position and scale. Example: inner size 86 and intrinsic width 48 give finalX = 19 under
     * integer division.
     */
    protected void animatePreview(final Drawable d, final int duration, final boolean fadeOut, final Runnable onCompleteRunnable) {
    	final float finalX = (mPreviewInnerSize - d.getIntrinsicWidth()) / 2;
    	final float finalY = (mPreviewInnerSize - d.getIntrinsicHeight()) / 2 + getPaddingTop();
    		
        animatingParams.drawable = d;
        
        // Passes null and uses the result directly, so the subclass must return a new object in
        // that case.
        final DrawParams dp = computePreviewItemDrawingParams(0, null);
        
        ValueAnimator va = AnimatorFactory.ofFloat(this, new float[] { 0f, 1f });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (fadeOut) {
                    value = 1 - value;
                    mPreviewBackground.setAlpha(value);
                }
                animatingParams.transX = finalX + (dp.transX - finalX) * value;
                animatingParams.transY = finalY + (dp.transY - finalY) * value;
                
                animatingParams.scale = 1+ (dp.scale - 1)*value;
                
                invalidate();
            }
        });
        
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before the runnable runs, so any redraw triggered there
                // already draws the normal preview.
                animating = false;
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        
        va.setDuration(duration);
        va.start();
    }

	public void setTextVisible(boolean visible) {
		if( visible ) {
			mFolderName.setVisibility(VISIBLE);
		} else {
			mFolderName.setVisibility(INVISIBLE);
		}
	}
	
	public boolean getTextVisible(){
		return mFolderName.getVisibility()==VISIBLE;
	}
	
	/**
	 * These folder content callbacks all redraw and relayout so that the preview and badge reflect
	 * the new contents.
	 */
	@Override
	public void onItemsChanged() {				
		invalidate();
		
		requestLayout();
	}	

	@Override
	public void onAdd(ShortcutInfo item) {
		invalidate();
		requestLayout();
	}

	@Override
	public void onRemove(ShortcutInfo item) {
		invalidate();

		requestLayout();
	}

	@Override
	public void onAddRemove(FolderInfo arg0, List<? extends ShortcutInfo> arg1,
			List<? extends ShortcutInfo> arg2) {
		invalidate();
		requestLayout();
	}

	/**
	 * Updates both the visible label and the accessibility description, which is built from the
	 * folder_name_format string.
	 */
	@Override
	public void onTitleChanged(CharSequence title) {
		mFolderName.setText(title.toString());
		setContentDescription(String.format(getContext().getString(R.string.folder_name_format), title));
	}
	
	/**
	 * Schedules the long-press check on down and cancels it on up or cancel. The result from the
	 * superclass is returned unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            longPressHelper.postCheckForLongPress();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            longPressHelper.cancelLongPress();
            break;
        }
        
        return result;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		longPressHelper.cancelLongPress();
	}
	
	protected float previewScale = 1;
	/**
	 * A changed scale zeroes previewSize, so the next draw recomputes the preview offsets. The
	 * ring animations and the badge also read this scale.
	 */
	public void setPreviewScale(float scale) {
		if( scale != previewScale ) {
			previewSize=0;
			requestLayout();
		}
		previewScale = scale;
	}
	
	public float getPreviewScale() {
		return previewScale;
	}

	/**
	 * The ring animations divide the width growth by this span; outside a CellLayout the span
	 * counts as 1.
	 */
	public int getCellCountX() {
		if ( getLayoutParams() instanceof CellLayout.LayoutParams ) {
			return ((CellLayout.LayoutParams) getLayoutParams()).cellHSpan;
		} else {
			return 1;
		}
	}

	public void setIconSetting(Utilities.IconTextStyle iconSetting) {
		this.iconSetting = iconSetting;
		if( mFolderName != null )
			mFolderName.setIconSetting(iconSetting);
	}
	public Utilities.IconTextStyle getIconSetting() {
		return iconSetting;
	}

	public void addItems(List<ShortcutInfo> items, int count) {
		mFolderInfo.add(items, count);
	}
	
	/**
	 * Returns the app icon size times the icon scale, plus the label text size, truncated to int.
	 * For example, 48 px at scale 1.25 with 14 px text gives 74.
	 */
	@Override
	public int getContentHeight() {
		float scale = 1;
		if(iconSetting != null) scale = iconSetting.getIconScale();
		int padding = mFolderName.getCompoundDrawablePadding() * 2;
        float textSize = mFolderName.getTextSize();	
        return (int)((getResources().getDimensionPixelSize(R.dimen.app_icon_size) * scale) + textSize);
	}
}
