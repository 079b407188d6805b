/*
 * Applies per-page 3D and 2D view transforms while a paged view scrolls, using one of five effect
 * classes picked from a TransitionEffect value. The controller holds the paged view, the screen
 * density and a preference flag that enables rotation of the edge pages on overscroll. setEffect
 * must run before adjustEffect does anything. On each adjustEffect call the chosen effect walks
 * every page and asks the paged view for that page's scroll progress. Unless overscroll is
 * suppressed, it first offers the page to the shared applyOverscroll. Every effect except
 * LinearEffect then applies its own transform to the pages that applyOverscroll declines.
 */
package com.cysanix.launcher;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.preferences.Gestures.Settings2.TransitionEffect;

public class PageEffectController {

	private Launcher launcher;
	private final PagedView pagedView;

	// Setting
	protected boolean overscrollRotation = true;
	private TransitionEffect effect;
	private PageEffect effectTransform;
	private float density;
	
	public PageEffectController(Launcher launcher, PagedView pagedView) {
		this.launcher = launcher;
		this.pagedView = pagedView;
		
		// Cached once so that CardStackEffect can scale its camera distance by density without
		// reading resources on every frame.
		density = launcher.getResources().getDisplayMetrics().density;
		// The Workspace and the other paged views read separate preference keys, and each defaults
		// to enabled.
		if (pagedView instanceof Workspace) {
			overscrollRotation = Settings2.getSettingPreferences(launcher).getBoolean("workspace.page_overscroll", true);
		} else {
			overscrollRotation = Settings2.getSettingPreferences(launcher).getBoolean("allapps.page_overscroll", true);
		}
	}
	
	/**
	 * An effect that matches none of the branches leaves the previous transform in place, so
	 * adjustEffect keeps running the old one.
	 */
	public void setEffect(TransitionEffect effect) {
		this.effect = effect;
		
		if(TransitionEffect.CARD_STACK == effect) {
			this.effectTransform = new CardStackEffect(this);
		} else if(TransitionEffect.CORNER == effect) {
			this.effectTransform = new CornerEffect(this);
		} else if(TransitionEffect.CUBE == effect) {
			this.effectTransform = new CubeEffect(this);
		} else if(TransitionEffect.BULLDOZE == effect) {
			this.effectTransform = new BulldozeEffect(this);
		} else if(TransitionEffect.LINEAR == effect) {
			this.effectTransform = new LinearEffect(this);
		}
	}
	
	public TransitionEffect getEffect() {
		return this.effect;
	}
	
	public void adjustEffect(int overScrollMode) {
		// Before any matching setEffect call there is no transform, and adjusting does nothing.
		if (effectTransform != null) {
			effectTransform.adjust(overScrollMode);
		}
	}
	
	public float getAlpha() {
		// Workspace 일 경우에만 투명도 조절 처리
		if (pagedView instanceof Workspace) {
			// The workspace opacity is treated as a percentage; for example, 80 gives a page alpha
			// of 0.8.
			return launcher.getWorkspaceOpacity()/100.0f;
		} else {
			return 1.0f;
		}
	}
	
	public float getDensity() {
		return density;
	}
	
	public PagedView getPagedView() {
		return pagedView;
	}
	
	public boolean canPerformOverscrollRotation() {
		return this.overscrollRotation;
	}
	
	static class PageEffect {
		protected final PageEffectController controller;
		
		public PageEffect(PageEffectController controller) {
			this.controller = controller;
		}
		
		public void adjust(int overScrollMode) {
		}
		
		/**
		 * Returns true when the page has been handled here, which tells the caller to skip its own
		 * transform; only the first and last pages can return true.
		 */
		protected boolean applyOverscroll(int childCount, int index, View v, float offset) {
			if (index == 0 || index == childCount - 1) {
				
				// At either edge page this returns true whatever the offset, so with rotation
				// disabled the effects leave those pages untouched.
				if (!controller.canPerformOverscrollRotation()) {
					// Overscroll rotation disabled, just skip the overscroll animation
					return true;	
				}
				
				int width = v.getMeasuredWidth();
				boolean isLandscape = offset > 0.0f;
				
				// The first page overscrolls with a negative offset; its pivot sits at 65% of its
				// width, and the last page mirrors this at 35%.
				if (index == 0 && offset < 0.0f) {
					// First page
					v.setPivotX(width * 0.65f);
					
					if(v instanceof CellLayout) {
						((CellLayout)v).setOverScrollAmount(Math.abs(offset), true);
					}
					
				} else if (index == childCount - 1 && isLandscape) {
					// Last page
					v.setPivotX(width * (1 - 0.65f));
					
					if(v instanceof CellLayout) {
						((CellLayout)v).setOverScrollAmount(Math.abs(offset), false);
					}
				} else {
					return false;
				}
				
				// In edit mode the CellLayout applies its own overscroll presentation instead of
				// the rotation below.
				boolean isEditMode = controller.launcher.getEditPage().mode > 0;
				if(isEditMode && v instanceof CellLayout) {
					((CellLayout)v).updateEditModeOverscroll();
				} else {
					// The page rotates against the pull, for example an offset of -0.5 on the
					// first page gives 11 degrees. Translation and scale are reset so that values
					// left by another effect do not stay on the page.
					float rotationAmount = -22.0f * offset;
					v.setRotationY(rotationAmount);				
					v.setTranslationX(0.0f);				
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
					v.setAlpha(controller.getAlpha() * 1.0f);
					
					if(v instanceof CellLayout) {
						((CellLayout)v).setOverscrollTransformsDirty(true);
					}
				}
				
				return true;
			}
			return false;
		}
	};
	
	static class LinearEffect extends PageEffect {

		public LinearEffect(PageEffectController controller) {
			super(controller);
		}

		@Override
		public void adjust(int overScrollMode) {
			// Adds no transform of its own: pages only receive the shared overscroll treatment,
			// and nothing at all when overscroll is suppressed.
			PagedView pageView = controller.getPagedView();
			int count = pageView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = pageView.getPageAt(i);
				if (v != null) {
					float scrollProgress = pageView.getScrollProgress(overScrollMode, v, i);
					
					if (!pageView.isOverscrollSuppressed()) {
						applyOverscroll(count, i, v, scrollProgress);
					} 
				}
			}
		}
	}
	
	static class CubeEffect extends PageEffect {
		
		public CubeEffect(PageEffectController controller) {
			super(controller);
		}
		
		@Override
		public void adjust(int overScrollMode) {
			PagedView pageView = controller.getPagedView();
			int count = pageView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = pageView.getPageAt(i);
				if (v != null) {
					float scrollProgress = pageView.getScrollProgress(overScrollMode, v, i);
					
					// When applyOverscroll returns false, or overscroll is suppressed, the page
					// falls through to the cube transform.
					if(pageView.isOverscrollSuppressed() || !applyOverscroll(count, i, v, scrollProgress)) {
						int width = v.getMeasuredWidth();
						float pivotX = width / 2;
						
						// The page hinges on the edge it shares with its neighbour, at the right
						// for positive progress and the left for negative, so adjacent pages meet
						// like cube faces. A progress of 1 gives a -90 degree rotation.
						if (scrollProgress > 0) {
							pivotX = width;
						} else if (scrollProgress < 0) {
							pivotX = 0;
						}
						
						v.setPivotX(pivotX);
						v.setPivotY(v.getMeasuredHeight() / 2);
						v.setRotationY(-90 * scrollProgress);
					}
				}
			}
		}
	}
	
	static class BulldozeEffect extends PageEffect {

		public BulldozeEffect(PageEffectController controller) {
			super(controller);
		}

		@Override
		public void adjust(int overScrollMode) {
			PagedView pageView = controller.getPagedView();
			int count = pageView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = pageView.getPageAt(i);
				if (v != null) {
					float scrollProgress = pageView.getScrollProgress(overScrollMode, v, i);
					
					if(pageView.isOverscrollSuppressed() || !applyOverscroll(count, i, v, scrollProgress)) {
						// The page shrinks horizontally and is shifted toward its neighbour so
						// that one edge stays in place. For example, width 1000 and progress 0.25
						// give a scale of 0.75 and a shift of (1000 - 750) / 2 = 125.
						float scale = 1 - Math.abs(scrollProgress);
						int width = v.getMeasuredWidth();
						
						float translationX = 0;
						
						if (scrollProgress > 0) {
							translationX = (width - scale * width) / 2f;
						} else if (scrollProgress < 0) {
							translationX = (scale * width - width) / 2f;
						}
						v.setTranslationX(translationX);
						v.setScaleX(scale);
					}
				}
			}
		}
	}
	
	static class CornerEffect extends PageEffect {

		/**
		 * Reused on every frame by computeRotatedShift, which makes this effect stateful and
		 * confined to the thread that calls adjust.
		 */
		private Matrix matrix = new Matrix();
		private Camera camera = new Camera();
		private final float[] pointBuffer = new float[2];
		
		public CornerEffect(PageEffectController controller) {
			super(controller);
		}
		
		@Override
		public void adjust(int overScrollMode) {
			PagedView pageView = controller.getPagedView();
			int count = pageView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = pageView.getPageAt(i);
				if (v != null) {
					float scrollProgress = pageView.getScrollProgress(overScrollMode, v, i);
					if(pageView.isOverscrollSuppressed() || !applyOverscroll(count, i, v, scrollProgress)) {
						// Pages at progress 0 or exactly 1 are reset flat; a progress of 1 gives
						// rotations of up to 12.5 degrees.
						if (scrollProgress != 1.0f && scrollProgress != 0.0f) {
							float rotation = 12.5f * scrollProgress;
							v.setTranslationX(computeRotatedShift(rotation, v.getWidth(), v.getHeight()));
							v.setRotationY(rotation);
						} else {
							v.setTranslationX(0.0f);
							v.setRotationY(0.0f);
						}
						// Opacity falls linearly with distance from the centre, for example
						// progress 0.4 gives 60% of the controller alpha.
						float alpha = Math.abs(scrollProgress);
						v.setAlpha((1 - alpha) * controller.getAlpha());
					}
				}
			}
		}
		
		/**
		 * Projects the page's bottom-right corner through a camera rotation about the page centre.
		 * It returns how far that corner moved in x, signed by the rotation direction, so the
		 * translation offsets the apparent shrink caused by perspective.
		 */
		private float computeRotatedShift(float rotation, int width, int height) {
			matrix.reset();
			camera.save();
			camera.rotateY(Math.abs(rotation));
			camera.getMatrix(matrix);
			camera.restore();
			
			// The pre- and post-translation move the rotation origin from the top-left corner to
			// the page centre.
			matrix.preTranslate(-width * 0.5f, -height * 0.5f);
			matrix.postTranslate(width * 0.5f, height * 0.5f);
			
			pointBuffer[0] = width;
			pointBuffer[1] = height;
			matrix.mapPoints(pointBuffer);
			
			return (rotation > 0.0f ? 1.0f : -1.0f) * (width - pointBuffer[0]);
		}
	}
	
	static class CardStackEffect extends PageEffect {

		private static float cameraDistanceFactor = 6500.0f;
		private static float minScale = 0.74f;
		private Workspace.PageScaleInterpolator settleInterpolator = new Workspace.PageScaleInterpolator(0.5f);
		private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.9f);
		private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(4);
		
		public CardStackEffect(PageEffectController controller) {
			super(controller);
		}
		
		@Override
		public void adjust(int overScrollMode) {
			PagedView pageView = controller.getPagedView();
			int count = pageView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = pageView.getPageAt(i);
				if (v != null) {
					float scrollProgress = pageView.getScrollProgress(overScrollMode, v, i);
					
					if(pageView.isOverscrollSuppressed() || !applyOverscroll(count, i, v, scrollProgress)) {
						float t = 1.0f;
						float pushMultiplier = 0;
						float alpha = 0;
						// Only pages with negative progress shrink, so pages on one side slide
						// away while the other side stays full size. The scale runs from 1 at t =
						// 0 toward minScale (0.74) at t = 1.
						t = settleInterpolator.getInterpolation(Math.abs(Math.min(scrollProgress, 0)));
						float scale = (1 - t) + t * minScale;
						
						// This is nonzero only for negative progress; for example, progress -0.5,
						// width 1000 and left padding 40 give a shift of -480.
						pushMultiplier = Math.min(scrollProgress, 0) * (v.getMeasuredWidth() - pageView.getPaddingLeft());
						
						// Pages with negative progress fade with an accelerating curve, and pages
						// with positive progress fade with a decelerating one.
						if (scrollProgress < 0) 
						{
							if (scrollProgress < 0) {
								alpha = accelerateInterpolator.getInterpolation(1 - Math.abs(scrollProgress));
							} else {
								alpha = 1;
							}
						} 
						else 
						{
							alpha = decelerateInterpolator.getInterpolation(1 - scrollProgress);
						}
						
						// Camera distance is scaled by density so the perspective looks the same
						// across screen densities.
						v.setCameraDistance(controller.getDensity() * cameraDistanceFactor);
						
						int w = v.getMeasuredWidth();
						int h = v.getMeasuredHeight();
						v.setPivotY(h / 2.0f);
																				
						v.setPivotX(w / 2.0f);
						v.setRotationY(0.0f);
						
						v.setTranslationX(pushMultiplier);						
						v.setScaleX(scale);
						v.setScaleY(scale);
						v.setAlpha(alpha * controller.getAlpha());
						
						// An almost transparent page is moved back in place; otherwise it is made visible
						if (v.getAlpha() < 1f / 48f) {
							v.setTranslationX(0);
						} else if (v.getVisibility() != View.VISIBLE) {
							v.setVisibility(View.VISIBLE);
						}
					}					
				}
			}
		}
	}
}
