/*
 * Holds a container size and does the geometry for balls inside it: edge tests, clamping centres,
 * pushing overlapping shapes apart and setting speed and heading after a hit. Ball–ball methods
 * are static and ignore the container; edge methods read mContainerSize, which stays -1 by -1
 * after the no-argument constructor until setContainerWidth and setContainerHeight are called.
 * Each collision first separates the shapes, then sets the new motion. ContainerEdge supplies the
 * reflection rule for each edge.
 */
package dravonia.yatoyato.ennlibs.bounceball;

import android.graphics.PointF;

import dravonia.yatoyato.ennlibs.graphic.physics.CircleCalculator;
import dravonia.yatoyato.ennlibs.graphic.physics.VectorCalculator;

public class BallController {
	private static final String TAG = BallController.class.getSimpleName();
	
	/**
	 * x holds the width and y the height; getContainerSize hands out this same object.
	 */
	private PointF mContainerSize;
	
	public BallController() {
		this(-1, -1);
	}
	public BallController(float width, float height) {
		mContainerSize = new PointF(width, height);
	}
	
	/**
	 * Both velocities are taken as x/y displacements before anything moves, then each component is
	 * blended with the other ball's, using the two radii as weights. The new speed and heading are
	 * the length and angle from the origin to the blended point.
	 */
	public static void collideBall(BallUnit ball1, BallUnit ball2) {
		float dispX1 = VectorCalculator.getDisplacementPointX(ball1.getMovingAngle(), ball1.getSpeed());
		float dispY1 = VectorCalculator.getDisplacementPointY(ball1.getMovingAngle(), ball1.getSpeed());
		float dispX2 = VectorCalculator.getDisplacementPointX(ball2.getMovingAngle(), ball2.getSpeed());
		float dispY2 = VectorCalculator.getDisplacementPointY(ball2.getMovingAngle(), ball2.getSpeed());
		
		float weightyX1 = VectorCalculator.getWeightyCompositionCoordinate(
				dispX1, ball1.getRadius(), dispX2, ball2.getRadius());
		float weightyY1 = VectorCalculator.getWeightyCompositionCoordinate(
				dispY1, ball1.getRadius(), dispY2, ball2.getRadius());
		float weightyX2 = VectorCalculator.getWeightyCompositionCoordinate(
				dispX2, ball2.getRadius(), dispX1, ball1.getRadius());
		float weightyY2 = VectorCalculator.getWeightyCompositionCoordinate(
				dispY2, ball2.getRadius(), dispY1, ball1.getRadius());
		
		// Separation runs after the velocities are read and before they are written, so moving the
		// balls does not change the velocities used.
		setNoIntersectOnCollision(ball1, ball2);
		
		ball1.setSpeed(
				VectorCalculator.getDisplacementLength(0, 0, weightyX1, weightyY1));
		ball2.setSpeed(
				VectorCalculator.getDisplacementLength(0, 0, weightyX2, weightyY2));
		
		ball1.setMovingAngle(
				VectorCalculator.getDisplacementAngle(0, 0, weightyX1, weightyY1));
		ball2.setMovingAngle(
				VectorCalculator.getDisplacementAngle(0, 0, weightyX2, weightyY2));
	}
	
	public void collideBall(BallUnit ballUnit, ContainerEdge edge) {
		setNoIntersectOnCollsion(ballUnit, edge);
		
		ballUnit.setMovingAngle(getBoundAngle(edge, ballUnit.getMovingAngle()));
	}
	
	/**
	 * A contact point is computed per axis from both centres and radii; the overlap is ball1's
	 * radius minus its distance to that point. Both balls are then moved away from the contact
	 * point by that same length.
	 */
	public static void setNoIntersectOnCollision(BallUnit ball1, BallUnit ball2) {
		float nearestX = CircleCalculator.getMidCoordinate(
				ball1.getCenterPointX(), ball1.getRadius(),
				ball2.getCenterPointX(), ball2.getRadius());
		float nearestY = CircleCalculator.getMidCoordinate(
				ball1.getCenterPointY(), ball1.getRadius(),
				ball2.getCenterPointY(), ball2.getRadius());
		float interlacingLength =
				ball1.getRadius() - VectorCalculator.getDisplacementLength(
						ball1.getCenterPointX(), ball1.getCenterPointY(), nearestX, nearestY);
		ball1.move(
				VectorCalculator.getDisplacementAngle(nearestX, nearestY,
						ball1.getCenterPointX(), ball1.getCenterPointY()),
				interlacingLength);
		ball2.move(
				VectorCalculator.getDisplacementAngle(nearestX, nearestY,
						ball2.getCenterPointX(), ball2.getCenterPointY()),
				interlacingLength);
	}
	
	/**
	 * The edge is handled like a second ball of radius 0 placed at the edge point nearest the
	 * centre, with the same contact and overlap steps as the ball–ball case, but only this ball
	 * moves. None of the four constants reaches the default branch.
	 */
	public void setNoIntersectOnCollsion(BallUnit ball, ContainerEdge edge) {
		float nearestX;
		float nearestY;
		
		switch (edge) {
		case LEFT:
			nearestX = 0;
			nearestY = ball.getCenterPointY();
			break;
		case RIGHT:
			nearestX = mContainerSize.x;
			nearestY = ball.getCenterPointY();
			break;
		case TOP:
			nearestX = ball.getCenterPointX();
			nearestY = 0;
			break;
		case BOTTOM:
			nearestX = ball.getCenterPointX();
			nearestY = mContainerSize.y;
			break;
		default:
			nearestX = -mContainerSize.x;
			nearestY = -mContainerSize.y;
			break;
		}
		
		nearestX = CircleCalculator.getMidCoordinate(
				ball.getCenterPointX(), ball.getRadius(), nearestX, 0);
		nearestY = CircleCalculator.getMidCoordinate(
				ball.getCenterPointY(), ball.getRadius(), nearestY, 0);
		float interlacingLength =
				ball.getRadius() - VectorCalculator.getDisplacementLength(
						ball.getCenterPointX(), ball.getCenterPointY(), nearestX, nearestY);
		ball.move(
				VectorCalculator.getDisplacementAngle(nearestX, nearestY,
						ball.getCenterPointX(), ball.getCenterPointY()),
				interlacingLength);
	}
	
	public static boolean isBallIntersect(BallUnit ball1, BallUnit ball2) {
		return CircleCalculator.isIntersect(ball1.getCenterPoint(), ball1.getRadius(),
				ball2.getCenterPoint(), ball2.getRadius());
	}
	public boolean isBallIntersectWithLeftEdge(BallUnit ballUnit) {
		return CircleCalculator.isIntersectWithContainerLeftEdge(
				ballUnit.getCenterPointX(), ballUnit.getCenterPointY(), ballUnit.getRadius());
	}
	public boolean isBallIntersectWithRightEdge(BallUnit ballUnit) {
		return CircleCalculator.isIntersectWithContainerRightEdge(
				ballUnit.getCenterPointX(), ballUnit.getCenterPointY(),
				ballUnit.getRadius(), mContainerSize.x);
	}
	public boolean isBallIntersectWithTopEdge(BallUnit ballUnit) {
		return CircleCalculator.isIntersectWithContainerTopEdge(
				ballUnit.getCenterPointX(), ballUnit.getCenterPointY(), ballUnit.getRadius());
	}
	public boolean isBallIntersectWithBottomEdge(BallUnit ballUnit) {
		return CircleCalculator.isIntersectWithContainerBottomEdge(
				ballUnit.getCenterPointX(), ballUnit.getCenterPointY(),
				ballUnit.getRadius(), mContainerSize.y);
	}
	public boolean isBallIntersectWithEdge(BallUnit ballUnit) {
		return CircleCalculator.isIntersectWithContainerEdge(
				ballUnit.getCenterPointX(), ballUnit.getCenterPointY(),
				ballUnit.getRadius(), mContainerSize);
	}
	/**
	 * Dispatches to the test for one edge; the default branch returns false.
	 */
	public boolean isBallIntersectWithEdge(BallUnit ballUnit, ContainerEdge edge) {
		switch (edge) {
		case LEFT:
			return isBallIntersectWithLeftEdge(ballUnit);
		case RIGHT:
			return isBallIntersectWithRightEdge(ballUnit);
		case TOP:
			return isBallIntersectWithTopEdge(ballUnit);
		case BOTTOM:
			return isBallIntersectWithBottomEdge(ballUnit);
		default:
			return false;
		}
	}
	
	/**
	 * Clamps only the centre: a centre past the right edge is set to the width, so half the ball
	 * can still overlap the edge until a collision step pushes it back.
	 */
	public void setValidPosition(BallUnit ballUnit) {
		for (ContainerEdge edge : ContainerEdge.values()) {
			if (isInvalidPosition(ballUnit, edge))
				setValidPosition(ballUnit, edge);
		}
	}
	
	public void setValidPosition(BallUnit ballUnit, ContainerEdge edge) {
		switch (edge) {
		case LEFT:
			ballUnit.setCenterPointX(0);
			break;
		case RIGHT:
			ballUnit.setCenterPointX(mContainerSize.x);
			break;
		case TOP:
			ballUnit.setCenterPointY(0);
			break;
		case BOTTOM:
			ballUnit.setCenterPointY(mContainerSize.y);
			break;
		default:
			break;
		}
	}
	
	public boolean isInvalidPosition(BallUnit ballUnit) {
		ContainerEdge[] edges = ContainerEdge.values();
		
		for (ContainerEdge edge : edges) {
			if (isInvalidPosition(ballUnit, edge))
				return true;
		}
		return false;
	}
	
	/**
	 * Tests the centre alone against one edge, not the circle's outline.
	 */
	public boolean isInvalidPosition(BallUnit ballUnit, ContainerEdge edge) {
		switch (edge) {
		case LEFT:
			return ballUnit.getCenterPointX() < 0;
		case RIGHT:
			return ballUnit.getCenterPointX() > mContainerSize.x;
		case TOP:
			return ballUnit.getCenterPointY() < 0;
		case BOTTOM:
			return ballUnit.getCenterPointY() > mContainerSize.y;
		default:
			return false;
		}
	}
	
	/**
	 * Reflects a heading off an edge. Example: heading 30 becomes 180 − 30 = 150 at the left or
	 * right edge, and 360 − 30 = 330 at the top or bottom.
	 */
	public static float getBoundAngle(ContainerEdge baseEdge, float angle) {
		return baseEdge.getBoundAngle(angle);
	}
	
	/**
	 * Returns the live point, so changes made through it change this controller's size.
	 */
	public PointF getContainerSize() {
		return mContainerSize;
	}
	
	public void setContainerWidth(float width) {
		mContainerSize.x = width;
	}
	
	public void setContainerHeight(float height) {
		mContainerSize.y = height;
	}
	
	/**
	 * Each edge stores the constant from which a heading is subtracted to reflect it: 180 for the
	 * vertical edges, 360 for the horizontal ones.
	 */
	public static enum ContainerEdge {
		
		LEFT(180),
		RIGHT(180),
		TOP(360),
		BOTTOM(360);
		
		private float rightAngle;
		
		private ContainerEdge(float right) {
			rightAngle = right;
		}
		
		public float getBoundAngle(float angle) {
			return rightAngle - angle;
		}
		
		public float getRightAngle() {
			return rightAngle;
		}
	}
	
}
