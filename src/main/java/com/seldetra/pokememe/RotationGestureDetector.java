package com.seldetra.pokememe;

import android.view.MotionEvent;

/**
 * Reports the turn of the line between the first two pointers, in degrees, since the second
 * pointer went down. A counter-clockwise turn on screen is positive.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    private static final int INVALID_POINTER_ID = -1;

    private OnRotationGestureListener listener;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private float startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (secondPointerId == INVALID_POINTER_ID) {
                    int index = event.getActionIndex();
                    secondPointerId = event.getPointerId(index);
                    firstPointerId = event.getPointerId(index == 0 ? 1 : 0);
                    startAngle = lineAngle(event);
                    angle = 0.0f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (secondPointerId != INVALID_POINTER_ID) {
                    // Kept within -180..180 so crossing the line's wrap point turns no further.
                    float turn = (startAngle - lineAngle(event)) % 360.0f;
                    angle = turn > 180.0f ? turn - 360.0f : (turn < -180.0f ? turn + 360.0f : turn);
                    if (listener != null) {
                        listener.OnRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ends when any pointer lifts; the next second pointer starts a new one.
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    // Screen angle of the line from the first pointer to the second, in degrees (y grows down)
    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }
}
