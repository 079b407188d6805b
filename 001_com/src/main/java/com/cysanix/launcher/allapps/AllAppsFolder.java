/*
 * Shows an app folder on the all-apps screen, built on the shared Folder class. When the folder
 * opens it is placed so it stays inside the all-apps view while it grows out of its icon. Its
 * header slides between the name layout and a row of add and remove buttons, and those buttons
 * report to a UserActionListener. In delete mode each icon gets a badge that starts uninstall, and
 * a long click drags either within the folder or through the all-apps view, depending on move
 * mode. addItemToDBWithoutBinding renumbers the contents into screen and cell slots and writes the
 * changes in one batch. setAppsEditModeInterface must be called before the folder opens or its
 * items are created.
 */
package com.cysanix.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.BubbleTextView;
import com.cysanix.launcher.DragLayer;
import com.cysanix.launcher.DropTarget2;
import com.cysanix.launcher.Folder;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.DeviceProfile;
import com.cysanix.launcher.R;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures;

import java.util.ArrayList;
import java.util.Collections;

public class AllAppsFolder extends Folder {
	
	private static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	
	private LinearLayout folderButtonContainer; // 폴더 버튼 컨테이너
	private LinearLayout folderNameLayout; // 폴더 이름 레이아웃 컨테이너 
    private ImageView moreButton; // 이름 레이아웃과 버튼 컨테이너 전환 버튼
    
    private ImageView addButton;  // 앱스크린 폴더 아이템 추가버튼
    private ImageView removeButton; // 앱스크린 폴더 삭제버튼
    
    private View.OnClickListener contentClickListener;
    
    // AppsEditMode에서의 상태를 확인하기 위해
    private TrayModeProvider editMode;
    
    private FolderDeleteDialog confirmDialog;
    private boolean dragPending;
    // 애니메이션 종료 시 최종 visibility를 설정하기 위한 용도 
    private FinalVisibilityListener buttonsVisibilityListener = new FinalVisibilityListener();
    private FinalVisibilityListener nameVisibilityListener = new FinalVisibilityListener();
    
    // 더보기, 추가, 삭제 버튼 클릭 리스너
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The more button toggles the header: if the name is visible the buttons slide in,
			// otherwise the name slides back.
			if (v.getId() == moreButton.getId()) {
				if (folderNameLayout.getVisibility() == View.VISIBLE)
					showButtons(true);
				else showName(true);
			} else if (v.getId() == removeButton.getId()) {
				// A new dialog is made on each press and kept in a field, so onFolderClosed can
				// dismiss it if it is still showing.
				confirmDialog = new FolderDeleteDialog(getContext());
                confirmDialog.setPositiveClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The folder closes first, then the listener deletes it. With no listener
                        // set, confirming only closes the folder.
                        launcher.closeFolder();
                        if (userActionListener != null) {
                            userActionListener.deleteFolder(info);
                        }
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
			} else if (v.getId() == addButton.getId()) {
				if (userActionListener != null) {
                    userActionListener.addAppToFolder(info);
                }
			}
		}
	};
	// 폴더 내 아이콘 참조 시  언인스톨 
    private View.OnClickListener uninstallClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {

            // If the tag is neither AppInfo nor ShortcutInfo, a null component and flags of -1 are
            // passed on.
            ComponentName cn = null;
            int flags = -1;
            if (v.getTag() instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) v.getTag();
                cn = appInfo.getIntent().getComponent();
                flags = appInfo.flags;
            } else if (v.getTag() instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) v.getTag();
                cn = shortcutInfo.getIntent().getComponent();
                flags = shortcutInfo.flags;
            }
            launcher.startApplicationUninstallActivity(cn, flags);
        }
    };
	
    // 앱스크린 폴더 버튼을 클릭했을 때 호출되는 리스너
	private UserActionListener userActionListener;

	public interface UserActionListener {
		  public void addAppToFolder(FolderInfo info);

          public void deleteFolder(FolderInfo info);
     }
    
	public AllAppsFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	static AllAppsFolder inflate2(Context context) {
        // The cast requires the root of allapps_user_folder to be an AllAppsFolder. No parent is
        // given, so layout params come from whoever adds the view.
        return (AllAppsFolder) LayoutInflater.from(context).inflate(
                R.layout.allapps_user_folder, null);
    }
	
	@Override
    protected void onFinishInflate() {
		super.onFinishInflate();
		
		// 버튼 컨테이너 선언 및 클릭 리스너 설정
		folderNameLayout = (LinearLayout) findViewById(R.id.folder_name_layout);
		folderButtonContainer = (LinearLayout) findViewById(R.id.folder_button_container);
		
		moreButton = (ImageView) findViewById(R.id.folder_more_button);
		moreButton.setOnClickListener(buttonClickListener);
		
		addButton = (ImageView) findViewById(R.id.folder_add);
		addButton.setOnClickListener(buttonClickListener);
		
		removeButton = (ImageView) findViewById(R.id.folder_remove);
		removeButton.setOnClickListener(buttonClickListener);
		
        // By default the folder itself handles content clicks. setOnContentClickListener must
        // replace it before items are created, since createViewForItem reads this field.
        contentClickListener = this;
    }
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Each layout pass puts the header back in name mode: the buttons are parked one folder
		// width to the right and hidden, and the name sits at 0. A relayout while the buttons show
		// snaps back to the name.
		if (folderButtonContainer != null) {
			folderButtonContainer.setTranslationX(getWidth());
			folderButtonContainer.setVisibility(View.INVISIBLE);
		}
		
		if (folderNameLayout != null) {
			folderNameLayout.setTranslationX(0);
			folderNameLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void updateLayoutForOpen() {
        // 폴더를 열어 주기 위해 위치 시킨다.
		// 전체 앱스크린 뷰 밖에 폴더가 삽입되기 때문에 폴더가 전체 앱스크린 뷰의 안에 있도록
		// 사이즈를 조절 한다.
		
        DragLayer.DragLayerParams lp = (DragLayer.DragLayerParams) getLayoutParams();
        DragLayer parent = (DragLayer) launcher.findViewById(R.id.drag_layer);
        // 폴더를 열어 주기 위해 위치 시킨다.
        int padding = getPaddingLeft() + getPaddingRight();
        // The folder width is the content's desired width plus the left and right padding.
        int contentWidth = contentView.getDesiredWidth() + padding;
        int height = +getFolderHeight();

        // tempRect gets the icon's bounds in drag-layer coordinates, and the scale returned is
        // applied to its size below.
        float scale = parent.getDescendantRectRelativeToSelf(folderIcon, tempRect);

        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();

        // This centres the folder on the icon. For example, an icon at left 100, width 80, scale 1
        // gives a centre of 140; with contentWidth 400 the folder left becomes 140 - 200 = -60.
        int centeredLeft = (int) (tempRect.left + tempRect.width() * scale / 2);
        int centeredTop = (int) (tempRect.top + tempRect.height() * scale / 2);
        centeredLeft = centeredLeft - contentWidth / 2;
        centeredTop = centeredTop - height / 2;

        // 우선 위치를 알아야 하니 부모를 얻어 온다.
        View parentParent = (View) folderIcon.getParent();
        // 호출 위치에 따라 폴더의 부모가 달라진다.
        if(Gestures.Settings2.AllAppsSortType.VERTICAL == Gestures.Settings2.getAllAppsType(getContext())){
        	// In vertical sort mode the all-apps view, not the icon's parent, is the box the
        	// folder must stay inside.
        	parentParent = launcher.getAllAppsView();
        }
        
        if(parentParent != null){
	        Rect pos = new Rect();
	        parent.getDescendantRectRelativeToSelf(parentParent, pos);
	        // 오른쪽 과 아래가 염려가 된다. 이 값이 pos 의 Right Bottom 값을 넘어가면 안된다.
	        // 그래서 pos Width 에서 contentWidth 를 뺀 값을 기준으로 증가시켜도 된다. 만약에 이 값이 마이너스가 된다면?
	        // 그냥 그 값 그대로 맞추면 되지 않음???
	        // 이럴려면 오른쪽부터 맞추고 왼쪽을 판다고 생각해야지.
	        int minLeft = Math.min(Math.max(pos.left, centeredLeft), pos.left + pos.width() - contentWidth);
	        int minBottom = Math.min(Math.max(pos.top, centeredTop), pos.top + pos.height() - height);
	        
	        // On a phone where the spare width is less than one icon, the folder is centred in the
	        // available width. Otherwise a folder at least as wide as pos is centred on pos, which
	        // may leave a negative offset.
	        if(grid.isPhone() && grid.availableWidthPx - contentWidth < grid.iconSizePx) {
	        	minLeft = (grid.availableWidthPx - contentWidth) / 2;
	        }else if(contentWidth >= pos.width()){
	        	minLeft = pos.left + (pos.width() - contentWidth) / 2;
	        }
	        
	        if(height >= pos.height()){
	        	minBottom = pos.top + (pos.height() - height) / 2;
	        }
	        
	        // The pivot moves by however far clamping shifted the folder, so scaling still starts
	        // at the icon centre. In the example above the pivot is 200 + (-60 - 0) = 140, the
	        // icon centre measured from the folder left of 0.
	        setPivotX(contentWidth / 2 + (centeredLeft - minLeft));
	        setPivotY(height / 2 + (centeredTop - minBottom));
	        
	        // The pivotX and pivotY fields carry the same pivot as a fraction of the folder,
	        // scaled to the icon's measured size.
	        pivotX =  (int)(1.0f * getPivotX() /contentWidth* folderIcon.getMeasuredWidth());
	        pivotY =  (int)(1.0f * getPivotY() /height * folderIcon.getMeasuredHeight());
	        
	        // The layout params change only when parentParent is non-null; otherwise lp keeps its
	        // earlier size and position.
	        lp.width = contentWidth;
	        lp.height = height;
	        
	        lp.x = minLeft;
	        lp.y = minBottom;
        }
    }
    
    @Override
    protected void onFolderOpened() {
    	super.onFolderOpened();
    	
    	// editMode is used without a null check here and in createViewForItem and onLongClick.
    	// setAppsEditModeInterface must be called first.
    	if (editMode.isMoveMode()) startMoveHintAnimations();
    }
    
    @Override
    protected void onFolderClosed() {
    	super.onFolderClosed();
    	
    	// Closing ends any move-hint animations and dismisses a delete dialog that is still open.
    	completeAndClearMoveHintAnimations();
    	if (confirmDialog != null && confirmDialog.isShowing()) {
    		confirmDialog.dismiss();
    	}
    }
    
    @Override
    protected void onFolderEmpty() {
    	// 폴더에 아이템이 없으면 폴더를 삭제한다.
    	new Runnable() {
    		
    		@Override
    		public void run() {
    			// Nothing happens unless the folder is really empty. Then the icon stops being a
    			// drop target, the folder's contents are removed from the database, and dragging
    			// is switched back on.
    			if (1 > getItemCount()) {
    				if (folderIcon instanceof DropTarget2) {
    					dragController.removeDropTarget((DropTarget2) folderIcon);
    				}
    				
    				// 모델단에서 폴더, 아이템 삭제  			
    				LauncherModel.deleteFolderContentsFromDatabase(getContext(), info);
    				
    				dragEnabled = true;
    			}
    		}
    	}.run();
    }
    
    public void setUserActionListener(UserActionListener listener) {
    	this.userActionListener = listener;
    }
    
    private void showButtons(boolean animate) {
    	// The buttons slide from their parked spot to 0 while the name slides out one folder
    	// width, both over 300 ms and slowing down.
    	if (animate) {
    		int screenWidth = getWidth();
    		
    		// The vertical translation is cleared so only the horizontal slide shows.
    		folderButtonContainer.setTranslationY(0);
    		folderNameLayout.setTranslationY(0);

    		AnimatorSet anim = new AnimatorSet();
    		ObjectAnimator folderButtonsAnimator = ObjectAnimator.ofFloat(
                        folderButtonContainer, "translationX", 0f);
    		folderButtonsAnimator.setDuration(300L);
    		folderButtonsAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
    		folderButtonsAnimator.addListener(buttonsVisibilityListener.withFinalVisibility(folderButtonContainer, View.VISIBLE));
    		
    		ObjectAnimator folderNameAnimator = ObjectAnimator.ofFloat(
    				folderNameLayout, "translationX", (float) screenWidth);
    		folderNameAnimator.setDuration(300L);
    		folderNameAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
    		folderNameAnimator.addListener(nameVisibilityListener.withFinalVisibility(folderNameLayout, View.INVISIBLE));
    		
    		anim.playTogether(folderButtonsAnimator, folderNameAnimator);
    		anim.start();
    	} else {
    		folderButtonContainer.setVisibility(View.INVISIBLE);
    		folderNameLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    private void showName(boolean animate) {
    	// This reverses showButtons: the buttons go back out by the folder width and the name
    	// returns to 0.
    	if (animate) {
    		int screenWidth = getWidth();
    		
    		folderButtonContainer.setTranslationY(0);
    		folderNameLayout.setTranslationY(0);

    		AnimatorSet anim = new AnimatorSet();
    		ObjectAnimator folderButtonsAnimator = ObjectAnimator.ofFloat(
                        folderButtonContainer, "translationX", screenWidth);
    		folderButtonsAnimator.setDuration(300L);
    		folderButtonsAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
    		folderButtonsAnimator.addListener(buttonsVisibilityListener.withFinalVisibility(folderButtonContainer, View.INVISIBLE));
    		
    		ObjectAnimator folderNameAnimator = ObjectAnimator.ofFloat(
    				folderNameLayout, "translationX", 0f);
    		folderNameAnimator.setDuration(300L);
    		folderNameAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
    		folderNameAnimator.addListener(nameVisibilityListener.withFinalVisibility(folderNameLayout, View.VISIBLE));
    		
    		anim.playTogether(folderButtonsAnimator, folderNameAnimator);
    		anim.start();
    	} else {
    		folderButtonContainer.setVisibility(View.INVISIBLE);
    		folderNameLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * On start the target is made visible so the view can be seen while sliding. On end the final
     * visibility is applied, unless the animation was cancelled.
     */
    private  class FinalVisibilityListener extends AnimatorListenerAdapter {
    	
    	private View targetView;
    	int endVisibility;
    	private boolean cancelled = false;
    	
    	/**
    	 * The instance is returned so it can be passed straight to addListener. Each call adds the
    	 * same object to a new animator.
    	 */
    	public FinalVisibilityListener withFinalVisibility(View targetView, int visibility) {
    		this.targetView = targetView;
    		this.endVisibility = visibility;
    		
    		return this;
		}
    	
    	@Override
    	public void onAnimationStart(Animator animation) {
    		targetView.setVisibility(View.VISIBLE);
    		// The cancel flag is reset on every start, so one cancelled run does not block the
    		// next.
    		cancelled = false;
    	}
    	
    	@Override
    	public void onAnimationEnd(Animator animation) {
    		if (!cancelled) {
    			targetView.setVisibility(endVisibility);
    		}
    	}
    	@Override
    	public void onAnimationCancel(Animator animation) {
    		cancelled = true;
    	}
    }
    
    public void setOnContentClickListener(View.OnClickListener listener) {
    	this.contentClickListener = listener;
    }
    
    // 아이콘의 삭제 버튼 때문에
    @Override
	protected View createViewForItem(ShortcutInfo item) {
		// Each icon uses contentClickListener for taps and this folder for long clicks.
		BubbleTextView view = (BubbleTextView) contentView.createAndAddShortcut(item, inflater, iconCache, contentClickListener, this);
		
		// In delete mode a badge is drawn, and tapping it starts uninstall of the icon's
		// component.
		if (editMode.isDeleteMode()) {
			view.drawDeleteBadge(uninstallClickListener);
		}
		return view;
	}
    
    
    @Override
    public boolean onLongClick(View v) {
    	// Folders in the recent-apps category use up the long click without starting a drag.
    	if (this.info.categoryId == CategoryDatabase.CATEGORY_ID_RECENTAPP)
    		return true;
    	
        v.getTag();
        if (!v.isInTouchMode()) {
            return false;
        }

        boolean result;
        dragPending = false;
        // In move mode Folder's own drag reorders the icons. Otherwise the all-apps view takes
        // over the drag.
        if (editMode.isMoveMode()) {
            result = super.onLongClick(v);
        } else {
            result = launcher.getAllAppsView().startDrag(v);
        }
        return result;
    }
    
    /**
	 * 폴더에 있는 앱아이템을 디비단에서 정렬
	 */
	public void addItemToDBWithoutBinding(FolderInfo folderInfo ) {
		// The given folder replaces info. A recent-apps folder hides the more button, so its
		// buttons can't be reached.
		info = folderInfo;
		if(CategoryDatabase.CATEGORY_ID_RECENTAPP == info.categoryId) {
			moreButton.setVisibility(View.GONE);
		}
		
        ArrayList<ShortcutInfo> children = info.getContents();
        int largestX = 0;
        int largestY = 0;

        final int sz = children.size();
        for (int i = 0; i < sz; i++) {
        	ShortcutInfo child = children.get(i);
        	largestX = child.cellX>largestX?child.cellX:largestX;
        	largestY = child.cellY>largestY?child.cellY:largestY;
        }
        
 		// The list is sorted with the model's screen comparator only when its first child already
 		// belongs to this folder.
 		if (children.size() > 0 && info.id == children.get(0).container)
			Collections.sort(children, LauncherModel.getScreenComparator());

        // If the content view reports no grid size, the maximum grid size is used in its place.
        int contentWidth =  contentView.getCountX() > 0 ? contentView.getCountX() : maxCountX;
        int contentHeight = contentView.getCountY() > 0 ? contentView.getCountY() : maxCountY;
 		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int idx = 0; idx < sz; idx++) {
        	// Screens are numbered from 1. With a 4x4 grid, index 18 gives screen 2, cellX 2 and
        	// row 4. Row 4 becomes 4 - 4 = 0 on that screen.
        	int screenId = idx / (contentWidth * contentHeight) + 1;
        	int cellX = idx % contentWidth;
        	int cellY = idx / contentWidth; 
        	cellY = cellY - (screenId - 1) * contentHeight;
        	
        	ShortcutInfo child = children.get(idx);
			// Children that already belong to a non-auto folder are left alone, and so is every
			// child of a recent-apps folder. Only the rest are given new slots.
			if ((child.container == info.id && !info.amIAutoFolder())
					|| CategoryDatabase.CATEGORY_ID_RECENTAPP == info.categoryId) {
				continue;
			}

			// 기존에 정렬된 값과 일치 하면 그냥 놔둔다.
        	if (child.screenId == screenId
					&& child.cellX == cellX && child.cellY == cellY) {
                continue;
            }

    		child.screenId = screenId;
    		child.cellX = cellX;
    		child.cellY = cellY;
    		
    		// A container of -1 marks an item not yet stored. It is added to the item map and gets
    		// an insert, while any other item gets an update. Both record this folder's id as the
    		// container.
    		if (child.container == -1L) {
    			// 추가된 아이템을 아이템 맵에 넣어주고 DB에 삽입
    			LauncherModel.putItemIntoMap(child);
    			
    			ops.add(
    					LauncherModel.getContentOperatorInsert(
    							LauncherModel.getContentValueToMoveItem(launcher, child, this.info.id,
    									child.screenId, child.cellX, child.cellY)));
    		} else {
    			LauncherModel.updateItemArrays(child, child.id, null);
    			ops.add(
    				LauncherModel.getContentOperatorUpdate(
    						LauncherModel.getContentValueToMoveItem(launcher, child, this.info.id,
    								child.screenId, child.cellX, child.cellY)));
    		}

		}
 
		// All operations are sent as one batch after the loop. The list is empty if nothing moved.
		LauncherModel.applyBatchSafely(getContext(), ops);
	}
	
	/**
	 * This must be called before the folder opens, creates item views or handles long clicks,
	 * because those read editMode without a null check.
	 */
	public void setAppsEditModeInterface(TrayModeProvider editMode) {
		this.editMode = editMode;
	}
	
	// Let the content view draw the icon text
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Text drawing is switched on before every draw, so it holds even if something switched it
		// off since the last one.
		contentView.setDrawText(true);
		super.dispatchDraw(canvas);
	}	

}
