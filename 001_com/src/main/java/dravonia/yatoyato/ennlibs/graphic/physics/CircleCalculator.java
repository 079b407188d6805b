/*
 * Answers circle-overlap questions and weighted-midpoint arithmetic with static float methods.
 * Every overlap test, including the container-edge checks, reduces to isIntersect. isIntersect
 * compares the center distance from VectorCalculator.getDisplacementLength with the sum of the
 * radii, and the edge checks pass a zero-radius point projected onto the edge. The midpoint
 * methods work one axis at a time through getMidCoordinate and write into a PointF the caller
 * supplies.
 */
package dravonia.yatoyato.ennlibs.graphic.physics;

import android.graphics.PointF;

/**
 * 物理演算に関するユーティリティ
 *
 */
public class CircleCalculator {

    private static final String TAG = CircleCalculator.class.getSimpleName();

    /**
     * ユーティリティということで隠蔽
     */
    private CircleCalculator() {
        // 隠蔽
    }

    // 中心 x と y は逆でも同じ結果を得る
    public static boolean isIntersect(float x1, float y1, float radius1, float x2, float y2, float radius2) {

        // ノード間の距離(= 中心間を結ぶ直線グラフの長さ)が半径の合計以下なら交差してる
        return radius1 + radius2 >= VectorCalculator.getDisplacementLength(x1, y1, x2, y2);
    }

    /**
     * Unwraps the PointF fields and delegates. Touching circles count as intersecting: centers
     * (0,0) and (4,3) with radii 3 and 2 give distance 5 = 3 + 2, so the result is true.
     */
    public static boolean isIntersect(PointF point1, float radius1, PointF point2, float radius2) {
        return isIntersect(point1.x, point1.y, radius1, point2.x, point2.y, radius2);
    }

    public static boolean isIntersectWithLine(float x, float y, float radius, float lineX1, float lineY1, float lineX2, float lineY2) {

        throw new UnsupportedOperationException();
    }

    public static boolean isIntersectWithLine(PointF point, float radius, PointF linePoint1, PointF linePoint2) {

        throw new UnsupportedOperationException();
    }

    public static boolean isIntersectWithLine(float x, float y, float radius, float linePointX, float linePointY, float lineAngle) {

        throw new UnsupportedOperationException();
    }

    public static boolean isIntersectWithLine(PointF point, float radius, PointF linePoint, float lineAngle) {

        throw new UnsupportedOperationException();
    }

    public static boolean isIntersectWithContainerEdge(float x, float y, float radius, PointF containerSize) {
        return isIntersectWithContainerEdge(x, y, radius, containerSize.x, containerSize.y);
    }

    public static boolean isIntersectWithContainerEdge(float x, float y, float radius, float containerWidth, float containerHeight) {
        // Short-circuits in the order left, right, top, bottom and stops at the first edge
        // touched; the container spans 0 to containerWidth in x and 0 to containerHeight in y.
        return isIntersectWithContainerLeftEdge(x, y, radius)
                || isIntersectWithContainerRightEdge(x, y, radius, containerWidth)
                || isIntersectWithContainerTopEdge(x, y, radius)
                || isIntersectWithContainerBottomEdge(x, y, radius, containerHeight);
    }

    public static boolean isIntersectWithContainerLeftEdge(float x, float y, float radius) {
        // Treats the left edge as the point (0, y) with radius 0, so the test is |x| <= radius; a
        // circle at x = 5 with radius 5 touches it, one at x = 6 does not.
        return isIntersect(x, y, radius, 0, y, 0);
    }

    public static boolean isIntersectWithContainerRightEdge(float x, float y, float radius, float containerWidth) {
        // Same test against (containerWidth, y), true when |containerWidth - x| <= radius.
        return isIntersect(x, y, radius, containerWidth, y, 0);
    }

    public static boolean isIntersectWithContainerTopEdge(float x, float y, float radius) {
        return isIntersect(x, y, radius, x, 0, 0);
    }

    public static boolean isIntersectWithContainerBottomEdge(float x, float y, float radius, float containerHeight) {
        return isIntersect(x, y, radius, x, containerHeight, 0);
    }

    // 重みづけされた２点を通る補間直線（内分･外分）上の中点を求める
    // 内分･外分は weight の大きさで決定される
    public static void computeMidpoint(float x1, float y1, float weight1, float x2, float y2, float weight2, PointF resultPointPostContainer) {

        // midpoint of coordinates is a midpoint of the points
        resultPointPostContainer.x = CircleCalculator.getMidCoordinate(x1, weight1, x2, weight2);
        resultPointPostContainer.y = CircleCalculator.getMidCoordinate(y1, weight1, y2, weight2);
    }

    // 重みづけされた2値を通る補間直線（内分･外分）上の中点を返す
    public static float getMidCoordinate(float coordinate1, float weight1, float coordinate2, float weight2) {

        // Each coordinate is multiplied by the other point's weight, so the result sits nearer the
        // lighter point: coordinates 0 and 10 with weights 1 and 3 give (0*3 + 10*1) / 4 = 2.5.
        // Equal weights give the plain average, and weights summing to 0 make the float division
        // return infinity or NaN.
        return (coordinate1 * weight2 + coordinate2 * weight1) / (weight1 + weight2);
    }
}
