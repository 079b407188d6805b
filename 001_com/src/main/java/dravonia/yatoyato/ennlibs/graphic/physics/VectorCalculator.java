/*
 * Converts between polar vectors (angle in degrees, length) and Cartesian x/y offsets, measures
 * the distance and angle between points, and blends pairs of weighted coordinates. Angles go
 * through Math.toRadians into Math.cos and Math.sin, so 0 points along +x and 90 along +y. The
 * compute* methods write into a PointF the caller supplies, while the get* methods return one axis
 * at a time. The PointF overloads unpack the fields and delegate to the float versions.
 */
package dravonia.yatoyato.ennlibs.graphic.physics;

import android.graphics.PointF;

/**
 * 物理演算に関するユーティリティ
 *
 */
public class VectorCalculator {

    private static final String TAG = VectorCalculator.class.getSimpleName();

    /**
     * ユーティリティということで隠蔽
     */
    private VectorCalculator() {
        // 隠蔽
    }

    public static void computeMovementPoint(PointF targetPointPostContainer, float angle, float distance) {

        // Adds to the container's current coordinates, so the point moves by the vector;
        // computeDisplacementPoint instead overwrites them with the bare offset.
        targetPointPostContainer.x += getDisplacementPointX(angle, distance);
        targetPointPostContainer.y += getDisplacementPointY(angle, distance);
    }

    public static float getMovementPointX(float targetX, float angle, float distance) {
        return targetX + getDisplacementPointX(angle, distance);
    }

    public static float getMovementPointY(float targetY, float angle, float distance) {
        return targetY + getDisplacementPointY(angle, distance);
    }

    public static void computeDisplacementPoint(PointF displacementPointPostContainer, float angle, float distance) {

        displacementPointPostContainer.x = getDisplacementPointX(angle, distance);
        displacementPointPostContainer.y = getDisplacementPointY(angle, distance);
    }

    public static void computeDisplacementPoint(PointF displacementPointPostContainer, float angle) {
        // Length 1 yields the unit direction vector for the angle.
        computeDisplacementPoint(displacementPointPostContainer, angle, 1);
    }

    public static float getDisplacementPointX(float angle, float distance) {
        // Computed in double and narrowed to float, so exact axes come out only approximately:
        // angle 90 gives a tiny nonzero x instead of 0.
        return (float) (Math.cos(Math.toRadians(angle)) * distance);
    }

    public static float getDisplacementPointX(float angle) {
        return getDisplacementPointX(angle, 1);
    }

    public static float getDisplacementPointY(float angle, float distance) {
        return (float) (Math.sin(Math.toRadians(angle)) * distance);
    }

    public static float getDisplacementPointY(float angle) {
        return getDisplacementPointY(angle, 1);
    }

    /**
     * 点1を原点とみなした場合の点2の位置の大きさを得る
     */
    public static float getDisplacementLength(float x1, float y1, float x2, float y2) {

        float xLength = Math.abs(x2 - x1);
        float yLength = Math.abs(y2 - y1);

        // Euclidean distance; points (0,0) and (3,4) give sqrt(9 + 16) = 5.
        return (float) Math.sqrt(xLength * xLength + yLength * yLength);
    }

    public static float getDisplacementLength(PointF point1, PointF point2) {
        return getDisplacementLength(point1.x, point1.y, point2.x, point2.y);
    }

    public static float getDisplacementAngle(float x1, float y1, float x2, float y2) {
        // atan2 of the deltas converted to degrees, so the result lies in -180 to 180 rather than
        // 0 to 360: (0,0) to (-1,-1) gives -135, which absAngle maps to 225.
        return (float) Math.toDegrees((float) Math.atan2(y2 - y1, x2 - x1));
    }

    public static float getDisplacementAngle(PointF point1, PointF point2) {
        return getDisplacementAngle(point1.x, point1.y, point2.x, point2.y);
    }

    public static void computeCompositionPoint(PointF originPoint, float vector1Angle, float vector1Length,
                                               float vector2Angle, float vector2Length, PointF compositionPointPostContainer) {

        // The result is the origin plus both vectors' offsets; origin (0,0) with length 2 at 0
        // degrees and length 3 at 90 degrees gives about (2, 3).
        compositionPointPostContainer.x = getCompositionPointX(originPoint.x, vector1Angle, vector1Length, vector2Angle, vector2Length);
        compositionPointPostContainer.y = getCompositionPointY(originPoint.y, vector1Angle, vector1Length, vector2Angle, vector2Length);
    }

    public static float getCompositionPointX(float originX, float vector1Angle, float vector1Length, float vector2Angle, float vector2Length) {
        return originX + VectorCalculator.getDisplacementPointX(vector1Angle, vector1Length) + VectorCalculator.getDisplacementPointX(vector2Angle, vector2Length);
    }

    public static float getCompositionPointY(float originY, float vector1Angle, float vector1Length, float vector2Angle, float vector2Length) {
        return originY + VectorCalculator.getDisplacementPointY(vector1Angle, vector1Length) + VectorCalculator.getDisplacementPointY(vector2Angle, vector2Length);
    }

    /**
     * 重みづけされた２つの位置座標から合成座標を求める
     *
     * @param compositionPointPostContainer1 合成座標も戻り値になる
     * @param compositionPointPostContainer2 合成座標も戻り値になる
     */
    public static void computeWeightyCompositionPoint(PointF compositionPointPostContainer1, float weight1,
                                                      PointF compositionPointPostContainer2, float weight2) {

        // Both inputs are captured before any write because both containers are overwritten;
        // reading container1 after its update would feed its new values into container2's result.
        float x1 = compositionPointPostContainer1.x;
        float y1 = compositionPointPostContainer1.y;
        float x2 = compositionPointPostContainer2.x;
        float y2 = compositionPointPostContainer2.y;

        // compositionPointPostContainer1 の結果
        compositionPointPostContainer1.x = getWeightyCompositionCoordinate(x1, weight1, x2, weight2);
        compositionPointPostContainer1.y = getWeightyCompositionCoordinate(y1, weight1, y2, weight2);

        // compositionPointPostContainer2 の結果
        compositionPointPostContainer2.x = getWeightyCompositionCoordinate(x2, weight2, x1, weight1);
        compositionPointPostContainer2.y = getWeightyCompositionCoordinate(y2, weight2, y1, weight1);
    }

    /**
     * 一次元上の座標の重みづけする合成座標
     */
    public static float getWeightyCompositionCoordinate(float coordinate1, float weight1, float coordinate2, float weight2) {

        // Same algebraic form as the one-dimensional elastic collision velocity formula.
        // Coordinates 0 and 10 with weights 3 and 1 give (0*2 + 2*1*10) / 4 = 5 for the first and
        // (10*(-2) + 2*3*0) / 4 = -5 for the second; equal weights swap the two values.
        return (coordinate1 * (weight1 - weight2) + 2 * weight2 * coordinate2) / (weight1 + weight2);
    }

    /**
     * @return 0 - 360
     */
    public static float absAngle(float angle) {

        // Adds 360 until the value is non-negative, then the remainder folds values of 360 or
        // more; -30 becomes 330 and 720 becomes 0.
        while (angle < 0) {
            angle += 360;
        }

        return angle % 360;
    }
}
