/*
 * Animates a set of numbered, randomly coloured circles that move and bounce inside this view's
 * bounds. When a layout pass reports changed bounds, or requestInitialize is called while the view
 * is shown, the balls are rebuilt: the controller gets the view size, radii and top speed are
 * derived, balls are placed at random with random headings and zero speed, and the redraw loop
 * starts. Each tick, posted through RedrawHandler, resolves ball–ball and ball–edge collisions,
 * clamps centres into the container, caps speed, moves every ball, invalidates the view so onDraw
 * paints the list, and reposts itself. The public setters change acceleration, friction, gravity
 * or speed of the current balls between ticks.
 */
package dravonia.yatoyato.ennlibs.bounceball;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.util.RandomUtils;
import dravonia.yatoyato.ennlibs.graphic.physics.CircleCalculator;
import dravonia.yatoyato.ennlibs.graphic.physics.VectorCalculator;
import dravonia.yatoyato.ennlibs.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BallBounceView extends View {
	
	private static final String TAG = BallBounceView.class.getSimpleName();
	
	/** @see #getBall(int) */
	private static final BallUnit NULL_BALL_UNIT = new BallUnit();
	
	private static final float RATIO_DEFAULT_ADJUSTMENT_SPEED = 0.5f;
	private static final float RATIO_DEFAULT_ADJUSTMENT_RADIUS = 2.0f;
	/**
	 * Friction per unit of radius, so larger balls slow faster: a ball of radius 40 gets friction
	 * 40 × 0.000005 = 0.0002.
	 */
	private static final float RATIO_DEFAULT_DECELERATION = 0.000005f;
	private static final int MAX_PLACEMENT_TRIES = 1000;
	
	private List<BallUnit> mBallList;
	/**
	 * Requested ball count; zero or less makes initBalls do nothing. getBallsLength overwrites it
	 * with the real list size.
	 */
	private int mBallsLength;
	/**
	 * The three limits start at -1, meaning "derive from the view size"; any positive value set
	 * through requestInitialize is kept as given.
	 */
	private float mBallMaxRadius;
	private float mBallMinRadius;
	private float mBallMaxSpeed;
	/**
	 * Delay between ticks, read again on every repost, so a change takes effect at the next tick.
	 */
	private int mRedrawTimeoutMillis;
	
	private BallController mController;
	
	private Handler mRedrawHandler;
	
	public BallBounceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public BallBounceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public BallBounceView(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize() {
		mBallsLength = 0;
		mBallMaxRadius = -1;
		mBallMinRadius = -1;
		mBallMaxSpeed = -1;
		mRedrawTimeoutMillis = 20;
		
		mBallList = new ArrayList<BallUnit>();
		
		mRedrawHandler = new RedrawHandler();
		mController = new BallController();
	}
	
	private void initBalls() {
		// With no requested balls the existing list is kept and the loop is neither started nor
		// stopped.
		if (mBallsLength > 0) {
			initBallsController();
			initBallsResource();
			initBallsMovement();
			startBallMoving();
		}
	}
	
	/**
	 * Per-tick edge tests and clamping read the controller's size, so it must match the view
	 * before the balls move.
	 */
	private void initBallsController() {
		mController.setContainerWidth(getWidth());
		mController.setContainerHeight(getHeight());
	}
	
	private void initBallsResource() {
		// Example: a 1080×1920 view with 10 balls gives max radius 1920 / 5 = 384, min radius 1920
		// / 20 = 96 and max speed 384 × 0.5 = 192. Once derived these values are positive, so
		// later rebuilds reuse them even if the view size changes.
		mBallMaxRadius =
				mBallMaxRadius > 0 ?
						mBallMaxRadius :
						Math.max(getWidth(), getHeight()) / (mBallsLength / 2.0f);
		mBallMinRadius =
				mBallMinRadius > 0 ?
						mBallMinRadius :
						Math.max(getWidth(), getHeight()) / (mBallsLength * 2.0f);
		mBallMaxSpeed =
				mBallMaxSpeed > 0 ?
						mBallMaxSpeed :
						mBallMaxRadius * RATIO_DEFAULT_ADJUSTMENT_SPEED;
		
		// newBall checks overlap against mBallList, so old balls must go first or they would block
		// placement.
		mBallList.clear();
		
		for (int i = 0; i < mBallsLength; i++) {
			mBallList.add(newBall(i));
		}
	}
	
	private void initBallsMovement() {
		for (BallUnit ball : mBallList) {
			ball.setMovingAngle(RandomUtils.randomFloat(360.0f));
			// Balls start at rest; shakeBalls, gravity or acceleration must give them motion.
			ball.setSpeed(0);
			ball.setAcceleration(0);
			ball.setFriction(ball.getRadius() * RATIO_DEFAULT_DECELERATION);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (BallUnit ball : mBallList) {
			ball.draw(canvas);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Only a change of bounds rebuilds the balls, so plain relayouts keep positions and
		// motion.
		if (changed)
			initBalls();
		
		StackLog.v(TAG, "changed: " + changed);
	}
	
	private void manageBallMovement() {
		// Collisions are resolved before the move, so each ball moves with the velocity the
		// collision gave it.
		manageBallCollision();
		
		for (BallUnit ball: mBallList) {
			mController.setValidPosition(ball);
			// Caps speed only, never raises it: with max 192 a speed of 250 becomes 192, while 100
			// stays 100.
			ball.setSpeed(Math.min(ball.getSpeed(), mBallMaxSpeed));
			ball.move();
		}
	}
	
	private void manageBallCollision() {
		int size = mBallList.size();
		BallUnit baseBall;
		BallUnit targetBall;
		
		// Each pair is tested once because j starts after i; every ball is also tested against
		// each of the four edges.
		for (int i = 0; i < size; i++) {
			baseBall = mBallList.get(i);
			
			for (int j = i + 1; j < size; j++) {
				targetBall = mBallList.get(j);
				
				if (baseBall.isIntersect(targetBall))
					collideBall(baseBall, targetBall);
			}
			
			for (BallController.ContainerEdge edge: BallController.ContainerEdge.values()) {
				if (mController.isBallIntersectWithEdge(baseBall, edge))
					collideBall(baseBall, edge);
			}
		}
	}
	
	public void startBallMoving() {
		// Removing the pending message first keeps at most one queued, so repeated calls do not
		// make ticks run faster.
		stopBallMoving();
		mRedrawHandler.sendEmptyMessageDelayed(
				RedrawHandler.WHAT_MESSAGE_REDRAW, mRedrawTimeoutMillis);
	}
	
	public void stopBallMoving() {
		mRedrawHandler.removeMessages(RedrawHandler.WHAT_MESSAGE_REDRAW);
	}
	
	public void setBallMoviing(boolean start) {
		if (start)
			startBallMoving();
		else
			stopBallMoving();
	}
	
	private BallUnit newBall(int number) {
		float centerX;
		float centerY;
		float radius;
		int tries = 0;
		
		// Retries until the circle overlaps neither a placed ball nor an edge. Where no such place
		// is found in MAX_PLACEMENT_TRIES tries, the last one is kept.
		do {
			centerX = randomX();
			centerY = randomY();
			radius = RandomUtils.randomFloat(mBallMinRadius, mBallMaxRadius);
		} while (isCircleIntersect(centerX, centerY, radius) && ++tries < MAX_PLACEMENT_TRIES);
		
		BallUnit ball = new BallUnit(centerX, centerY, radius);
		ball.setColor(ResourceUtils.randomColor(0x88));
		ball.setDisplayText(String.valueOf(number));
		ball.setTextSize(radius);
		return ball;
	}
	
	private void collideBall(BallUnit ball1, BallUnit ball2) {
		BallController.collideBall(ball1, ball2);
	}
	private void collideBall(BallUnit ballUnit, BallController.ContainerEdge edge) {
		mController.collideBall(ballUnit, edge);
	}
	
	/**
	 * Used only while placing new balls; tests against getWidth and getHeight directly rather than
	 * the controller.
	 */
	private boolean isCircleIntersect(float centerX, float centerY, float radius) {
		return isCircleIntersectWithBall(centerX, centerY, radius) ||
				isCircleIntersectWithEdge(centerX, centerY, radius);
	}
	private boolean isCircleIntersectWithBall(float centerX, float centerY, float radius) {
		for (BallUnit ball : mBallList) {
			if (ball.isIntersect(centerX, centerY, radius))
				return true;
		}
		
		return false;
	}
	private boolean isCircleIntersectWithEdge(float centerX, float centerY, float radius) {
		return CircleCalculator.isIntersectWithContainerEdge(
				centerX, centerY, radius, getWidth(), getHeight());
	}
	
	/**
	 * Returns the index of the first other ball overlapping the one at index, or -1 when none
	 * does. index must be a valid list position, as get(index) is evaluated.
	 */
	private int checkBallIntersect(int index) {
		for (int i = 0; i < mBallList.size(); i++) {
			if (i != index && mBallList.get(i).isIntersect(mBallList.get(index)))
				return i;
		}
		
		return -1;
	}
	private int checkBallIntersect(BallUnit ball) {
		return checkBallIntersect(mBallList.indexOf(ball));
	}
	
	private BallUnit getBallIntersect(int index) {
		int i = checkBallIntersect(index);
		
		if (i != -1)
			return mBallList.get(i);
		else
			return NULL_BALL_UNIT;
	}
	private BallUnit getBallIntersect(BallUnit ball) {
		return getBallIntersect(mBallList.indexOf(ball));
	}
	
	private boolean isBallIntersect(int index) {
		return checkBallIntersect(index) > -1;
	}
	private boolean isBallIntersect(BallUnit ball) {
		return checkBallIntersect(ball) > -1;
	}
	
	private boolean isBallIntersectEdge(int index) {
		return mController.isBallIntersectWithEdge(mBallList.get(index));
	}
	private boolean isBallIntersectEdge(BallUnit ball) {
		return mController.isBallIntersectWithEdge(ball);
	}
	
	/**
	 * In relative mode the value is divided by radius: acc 10 on a ball of radius 40 gives 0.25,
	 * so larger balls accelerate less.
	 */
	public void setBallsAcceleration(float acc, boolean relative) {
		for (BallUnit ball : mBallList)
			ball.setAcceleration(relative ? acc / ball.getRadius() : acc);
	}
	
	/**
	 * In relative mode the value is multiplied by radius, matching the default set in
	 * initBallsMovement.
	 */
	public void setBallsDeceleration(float fric, boolean relative) {
		for (BallUnit ball : mBallList)
			ball.setFriction(relative ? ball.getRadius() * fric : fric);
	}
	
	/**
	 * Adds the gravity vector to each ball's velocity once: the composed point is where centre
	 * plus velocity plus gravity lands, and the angle and distance from the centre to it become
	 * the new heading and speed. Nothing is stored, so a steady pull needs repeated calls; the
	 * speed cap is applied on the next tick.
	 */
	public void setBallsGravity(float gravX, float gravY) {
		float compositedX;
		float compositedY;
		
		for (BallUnit ball : mBallList) {
			compositedX = VectorCalculator.getCompositionPointX(
					ball.getCenterPointX(), ball.getMovingAngle(), ball.getSpeed(),
					gravX, gravY);
			compositedY = VectorCalculator.getCompositionPointY(
					ball.getCenterPointY(), ball.getMovingAngle(), ball.getSpeed(),
					gravX, gravY);
			ball.setMovingAngle(VectorCalculator.getDisplacementAngle(
					ball.getCenterPointX(), ball.getCenterPointY(), compositedX, compositedY));
			ball.setSpeed(VectorCalculator.getDisplacementLength(
					ball.getCenterPointX(), ball.getCenterPointY(), compositedX, compositedY));
		}
	}
	
	/**
	 * Acts only on existing balls; before the first build the list is empty and nothing happens.
	 */
	public void shakeBalls() {
		for (BallUnit ball : mBallList) {
			ball.setMovingAngle(RandomUtils.randomFloat(360.0f));
			ball.setSpeed(mBallMaxSpeed);
		}
	}
	
	/**
	 * When the view is not shown, only the count is stored, and the rebuild happens at the next
	 * layout with changed bounds.
	 */
	public void requestInitialize(int length) {
		mBallsLength = length;
		
		if (isShown())
			initBalls();
	}
	
	/**
	 * Radii are stored before the rebuild so initBallsResource sees them; values of zero or less
	 * fall back to the derived defaults.
	 */
	public void requestInitialize(int length, float maxRadius, float minRadius) {
		mBallMaxRadius = maxRadius;
		mBallMinRadius = minRadius;
		
		requestInitialize(length);
	}
	
	private float randomX() {
		return RandomUtils.randomFloat(getWidth());
	}
	
	private float randomY() {
		return RandomUtils.randomFloat(getHeight());
	}
	
	public List<BallUnit> getBallList() {
		return mBallList;
	}
	
	public BallUnit getBall(int index) {
		BallUnit ball;
		
		try {
			ball = mBallList.get(index);
		} catch (IndexOutOfBoundsException ex) {
			StackLog.w(TAG, ex.toString() + ", is BallShakeView initialized?");
			ball = NULL_BALL_UNIT;
		}
		
		return ball;
	}
	
	public int getBallsLength() {
		// Syncs the stored count with the list, so after this call mBallsLength reflects the balls
		// actually built.
		return mBallsLength = mBallList.size();
	}
	
	public float getBallMaxRadius() {
		return mBallMaxRadius;
	}
	
	public float getBallMinRadius() {
		return mBallMinRadius;
	}
	
	public  int getRedrawTimeoutMillis() {
		return mRedrawTimeoutMillis;
	}
	
	/**
	 * True while a redraw message is queued, that is between startBallMoving and stopBallMoving.
	 */
	public boolean isRunning() {
		return mRedrawHandler.hasMessages(RedrawHandler.WHAT_MESSAGE_REDRAW);
	}
	
	public void setRedrawTimeoutMillis(int millis) {
		mRedrawTimeoutMillis = millis;
	}
	
	/**
	 * Each message runs one tick and posts the next one, so the loop runs until stopBallMoving
	 * removes the pending message. The no-argument Handler constructor binds it to the looper of
	 * the thread that creates the view.
	 */
	private class RedrawHandler extends Handler {
		
		public static final int WHAT_MESSAGE_REDRAW = 1024;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			manageBallMovement();
			BallBounceView.this.invalidate();
			sendEmptyMessageDelayed(WHAT_MESSAGE_REDRAW, mRedrawTimeoutMillis);
		}
		
	}
	
}
