/*
 * Runs a staged touch-screen check. It draws vertical guide lines that the user must drag a finger
 * down, and keeps each finger's path in a pooled Pointer with a ring-buffered trail. On every
 * redraw it judges whether those paths started near the top, moved downward and stayed on a line.
 * onTouchEvent adds, updates and recycles Pointer entries keyed by pointer id, then requests a
 * redraw, so the judging in onDraw follows each touch. Progress is kept in static fields that the
 * hosting activity resets and polls. setContext must be called before the first draw, because
 * onDraw reads its strings through that context.
 */
package com.velrilia.andTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.velrilia.andInfo.R;

public class TouchDisplayView extends View {

    private Context context;

    // Shared with TouchTest, which resets and polls these.
    static int stage = 0;

    /**
     * Set to the current time on the first finger down and zeroed when the last finger lifts, so
     * it is nonzero only while a gesture is in progress.
     */
    public static long lastTouchTime = 0L;
    /**
     * Counts every finger down, first or additional; the down that arrives when it already equals
     * 22 sets tooManyTouches, so the 23rd touch fails the test.
     */
    public static int touchCount = 0;

    /**
     * Compared with 8 in onDraw: above it each stage's two lines sit one spacing step apart,
     * otherwise three steps apart.
     */
    public static double screenSize = 0.0;

    /**
     * Set in onDraw once at least five pointers are down together during stage 3; nothing in this
     * view clears it.
     */
    public static boolean fiveFingersDone = false;
    /**
     * Not used by this view; TouchTest counts its polls here.
     */
    public static int passCount = 0;

    /**
     * Either flag switches onDraw to a plain final message and stops all judging.
     */
    public static boolean passed = false;
    public static boolean tooManyTouches = false;

    /**
     * Inset of the line area from the left and right edges, and also the base height of the top
     * text row.
     */
    private float margin;

    // Display density; all sizes are scaled by it.
    private float density = 2.0f;

    private float circleRadius;
    private float trailRadius;
    private float strokeWidth;

    /**
     * Read once when the view is built; when true, finishing stage 2 moves to the five-finger
     * stage 3 instead of setting passed.
     */
    private boolean fiveFingerMode = (ScrollingActivityStart.testMode >= 5);

    /**
     * Raised on each touch event and on each draw outside the two final screens; TouchTest stores
     * it with the result.
     */
    long frameCount = 0;

    /**
     * Whether each of the current stage's two lines has been traced by a lone finger; both are
     * cleared whenever the stage advances.
     */
    boolean leftDone = false;
    boolean rightDone = false;

    private Paint fingerPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint markerPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Paint linePaint = new Paint();

    /**
     * Finger colors, picked by pointer id modulo the ten entries.
     */
    public final int[] colors = {
            0xFF9BCE02,
            0xFFAC68CE,
            0xFF35B7E7,
            0xFFFFBB33,
            0xFFFF4444,
            0xFF0099CC,
            0xFF9933CC,
            0xFF669900,
            0xFFFF8800,
            0xFFcc0000
    };

    /**
     * Per-finger state: the latest sample plus up to 600 earlier positions, kept in a pool so
     * repeated touches can reuse trails instead of allocating them.
     */
    static final class Pointer {
        public float x;
        public float y;
        public float pressure = 0f;
        public String label = null;

        public int head = 0;

        public int count = 0;

        /**
         * Every slot is filled in the constructor and overwritten in place afterwards, so the
         * points themselves are never null.
         */
        public PointF [] trail = new PointF[600];

        /**
         * Keeps up to 10 released pointers for reuse.
         */
        private static final Pools.ObjectPool<Pointer> pool = new Pools.ObjectPool<>(10);

        public Pointer() {
            for (int i=0; i<trail.length; i++) {
                trail[i] = new PointF();
            }
        }

        /**
         * Takes a free pooled pointer or builds a new one, then stores the sample; count is
         * already zero either way, so the old trail points are ignored.
         */
        public static Pointer obtain(float x, float y, float pressure) {
            Pointer pointer = pool.acquire();
            if (pointer == null) pointer = new Pointer();
            pointer.setSample(x, y, pressure);
            return pointer;
        }

        /**
         * Resetting head and count empties the trail without clearing its points.
         */
        public void recycle() {
            head = 0;
            count = 0;
            pool.release(this);
        }

        /**
         * Ring buffer: slot 0 keeps the first point; once 600 points are stored, head wraps over
         * slots 1-599 and overwrites the oldest of them, and count stays at 600.
         */
        public void addPoint(float x, float y) {
            final PointF point = trail[head];
            point.x = x;
            point.y = y;

            head = (head + 1) % trail.length;
            // Skipping slot 0 on wrap keeps the gesture's starting point, which onDraw checks
            // against the top of the line.
            if (head == 0) head = 1;
            if (count < trail.length) count++;
        }

        /**
         * The j-th stored point in time order: slot 0 first, then the ring from its oldest slot.
         */
        public PointF pointAt(int j) {
            if (j == 0 || count < trail.length) return trail[j];
            // Example once full: with head 1 the next write goes to slot 1, so j=1 maps to
            // 1+(0)%599 = slot 1 (the oldest) and j=599 to slot 599; with head 5, j=1 gives slot 5
            // and j=599 gives slot 4, the newest.
            return trail[1 + (head + j - 2) % (trail.length - 1)];
        }

        public void setSample(float x, float y, float pressure) {
            this.x = x;
            this.y = y;
            this.pressure = pressure;
        }

    };

    private SparseArray<Pointer> pointers = new SparseArray<Pointer>(10);

    public TouchDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        density = getResources().getDisplayMetrics().density;

        // Sizes are in density-independent units raised by 10 percent, then scaled by density; at
        // density 2 that gives circleRadius 110, trailRadius 77, margin 88 and strokeWidth 6.6 px.
        final float INCREASE = 1.1f;
        final float CIRCLE_RADIUS = 50f * INCREASE;
        circleRadius = density * CIRCLE_RADIUS;
        final float TRAIL_RADIUS = 35f * INCREASE;
        trailRadius = density * TRAIL_RADIUS;

        final float TEXT_SIZE = 16f;
        textPaint.setTextSize(density * TEXT_SIZE);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);

        final float HMARGIN = 40f * INCREASE;
        margin = density * HMARGIN;

        final float LINE_WIDTH = 3f * INCREASE;
        strokeWidth = density * LINE_WIDTH;
        linePaint.setStrokeWidth(strokeWidth);

        linePaint.setColor(0xFFFFBD35);
        linePaint.setStyle(Paint.Style.STROKE);

        markerPaint.setColor(0xFFFFBD35);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xFF000000);
    }

    /**
     * Draws the finger as a filled circle in its id's color, with its label above and to the right
     * of the circle's edge; with drawHistory the trail is drawn in raw slot order, which suits
     * drawing since time order does not matter there.
     */
    protected void drawPointer(Canvas canvas, int i, Pointer pointer, boolean drawHistory) {
        int color = colors[i % colors.length];
        fingerPaint.setColor(color);
        float radius = 1.0f * circleRadius;

        if (pointer == null) return;

        canvas.drawCircle(pointer.x, pointer.y, radius, fingerPaint);

        if (drawHistory) {
            // Every color entry is fully opaque, so the setColor at the top of the next call
            // restores full opacity after this translucent 115-of-255 trail.
            fingerPaint.setAlpha(115);
            for (int j = 0; j < pointer.trail.length; j++) {
                if (j >= pointer.count) break;

                final PointF point = pointer.trail[j];

                if (point == null) continue;
                canvas.drawCircle(point.x, point.y, trailRadius, fingerPaint);
            }
        }

        // draw the label
        canvas.drawText(pointer.label, pointer.x + radius, pointer.y - radius, textPaint);
    }

    /**
     * Besides drawing, this is where the test advances: each redraw checks the current touches and
     * may move stage on, set passed or set fiveFingersDone.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any exception, such as a string read before setContext, ends this frame with no further
        // drawing or judging.
        try {
            final int STANDARD_WIDTH = 500;
            final float VPADDING = 15f;

            float midX = getWidth() / 2.0f;

            String temp;

            if (passed) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
                temp = context.getString(R.string.touch_screen_test) + ": " + context.getString(R.string.completed_ok);
                canvas.drawText(temp, midX, margin - density * VPADDING, textPaint);
                return;
            } else if (tooManyTouches) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

                // For Japanese the test-name prefix is left off the failure message.
                if ("ja".equals(context.getString(R.string.lang)))
                    temp = context.getString(R.string.completed_nok);
                else temp = context.getString(R.string.touch_screen_test) + ": " + context.getString(R.string.completed_nok);

                canvas.drawText(temp, midX, margin - density * VPADDING, textPaint);
                return;
            } else if (stage == 3) {
                frameCount++;

                canvas.drawColor(0xFF000000);

                if (fiveFingersDone) {
                    temp = context.getString(R.string.touch_the_screen) + " ... " + context.getString(R.string.completed_ok);
                    canvas.drawText(temp, midX, margin - density * VPADDING, textPaint);
                } else {
                    if ("ja".equals(context.getString(R.string.lang))) {
                        temp = context.getString(R.string.touch_the_display);
                        canvas.drawText(temp, midX, margin - density * VPADDING, textPaint);
                    } else {
                        temp = context.getString(R.string.touch_the_screen) +
                                " ... " + context.getString(R.string.touch_the_display);
                        canvas.drawText(temp, midX, margin - density * VPADDING, textPaint);
                    }


                    temp = context.getString(R.string.touch_with_5_fingers);
                    canvas.drawText(temp, midX, margin + 1f * density, textPaint);
                }

                int numTouches = pointers.size();

                for (int i = 0; i < pointers.size(); i++) {
                    int pointerId = pointers.keyAt(i);

                    Pointer pointer = pointers.valueAt(i);
                    drawPointer(canvas, pointerId, pointer, false);
                }

                // All five pointers must be down in the same frame.
                if (numTouches >= 5) fiveFingersDone = true;

                return;

            } else {
                frameCount++;
            }

            // Example at density 2 on a 1080x1920 view: margin 88, so lines run from y 105.6 to
            // yBelow 1814.4, with the chevron at yFlex 960 and a spacing step of (1080-176)/5 =
            // 180.8.
            float LINE_PADDING_TOP = margin * 1.2f;

            float LINE_DISTANCE_X = (getWidth() - margin * 2) / 5f;

            float left = 0f, right = 0f;

            int numLines = 0;

            float xLines = 0f;
            float yBelow = getHeight() - LINE_PADDING_TOP;
            float yFlex = LINE_PADDING_TOP + (yBelow - LINE_PADDING_TOP) / 2f;

            String phrase = context.getString(R.string.touch_screen);

            // The int casts truncate the offsets: on a small screen stage 0 uses x 88 and 88+542 =
            // 630, while on a large screen stage 2 uses x 811 and 992, which is width minus
            // margin.
            if (screenSize > 8) {
                if (stage == 0) {
                    left = margin;
                    right = margin + (int) (LINE_DISTANCE_X);
                } else if (stage == 1) {
                    phrase = context.getString(R.string.please_repeat);
                    left = margin + (int) (LINE_DISTANCE_X * 2);
                    right = margin + (int) (LINE_DISTANCE_X * 3);
                } else if (stage == 2) {
                    phrase = context.getString(R.string.please_repeat);
                    left = margin + (int) (LINE_DISTANCE_X * 4);
                    right = margin + (int) (LINE_DISTANCE_X * 5);
                }
            } else {
                if (stage == 0) {
                    left = margin;
                    right = margin + (int) (LINE_DISTANCE_X * 3);
                } else if (stage == 1) {
                    phrase = context.getString(R.string.please_repeat);
                    left = margin + (int) (LINE_DISTANCE_X);
                    right = margin + (int) (LINE_DISTANCE_X * 4);
                } else if (stage == 2) {
                    phrase = context.getString(R.string.please_repeat);
                    left = margin + (int) (LINE_DISTANCE_X * 2);
                    right = margin + (int) (LINE_DISTANCE_X * 5);
                }
            }

            canvas.drawColor(0xFF000000);

            // An untraced line is drawn as a vertical stroke, a dot at its top, a downward chevron
            // at mid height and a short bar at its foot; a traced line is no longer drawn.
            if (!leftDone) {
                float x = left;
                // xLines is assigned inside the call and so equals x for the chevron and the bar.
                canvas.drawLine(x, LINE_PADDING_TOP, xLines = x, yBelow, linePaint);
                canvas.drawCircle(x, LINE_PADDING_TOP, strokeWidth * 3, markerPaint);
                canvas.drawLine(x - strokeWidth * 3, yFlex, xLines, yFlex + strokeWidth * 2, linePaint);
                canvas.drawLine(xLines, yFlex + strokeWidth * 2, x + strokeWidth * 3, yFlex, linePaint);
                canvas.drawLine(xLines - strokeWidth * 3, yBelow, x + strokeWidth * 3, yBelow, linePaint);
                numLines++;
            }

            if (!rightDone) {
                float x = right;
                canvas.drawLine(x, LINE_PADDING_TOP, xLines = x, yBelow, linePaint);
                canvas.drawCircle(x, LINE_PADDING_TOP, strokeWidth * 3, markerPaint);
                canvas.drawLine(x - strokeWidth * 3, yFlex, xLines, yFlex + strokeWidth * 2, linePaint);
                canvas.drawLine(xLines, yFlex + strokeWidth * 2, x + strokeWidth * 3, yFlex, linePaint);
                canvas.drawLine(xLines - strokeWidth * 3, yBelow, x + strokeWidth * 3, yBelow, linePaint);
                numLines++;
            }

            temp = phrase + ": " + context.getString(R.string.touch_instructions);

            // The short instruction text is used on views narrower than 500 px and for German and
            // Japanese.
            if (getWidth() < STANDARD_WIDTH || "de".equals(context.getString(R.string.lang)) || "ja".equals(context.getString(R.string.lang)))
                temp = phrase + ": "  +  context.getString(R.string.touch_instructions_short);

            canvas.drawText(temp, midX,
                    margin - density * VPADDING, textPaint);

            if (numLines == 1)
                temp = context.getString(R.string.touch_follow_line);
            else
                temp = context.getString(R.string.touch_follow_lines);

            canvas.drawText(temp, midX, getHeight() - density * VPADDING, textPaint);

            // Horizontal tolerance for being on a line; at density 2 it is 77 * 1.1 = 84.7 px on
            // each side.
            float fudge = trailRadius * 1.1f;

            // Indexed by pointer id; an entry left at 0 means that pointer is on neither line,
            // which works because lines sit at x = margin or further right.
            float[] pointerLineX = new float[3];
            int pointerCount = pointers.size();

            int atBottomCount = 0;
            for (int i = 0; i < pointers.size(); i++) {
                int pointerId = pointers.keyAt(i);
                // Ids 0 and 1 are the only ones that fit pointerLineX; without this skip, higher ids
                // would index past the array.
                if (pointerId < 0 || pointerId >= 2) continue; // Only the first two pointers are evaluated.

                Pointer pointer = pointers.valueAt(i);

                if (pointer.x >= left - fudge && pointer.x <= left + fudge)
                    pointerLineX[pointerId] = left;
                else if (pointer.x >= right - fudge && pointer.x <= right + fudge)
                    pointerLineX[pointerId] = right;

                // A finger counts as at the bottom when it is within 8 px above yBelow or lower.
                if (pointer.y >= yBelow - 8f) atBottomCount++;
            }

            boolean lineTracked = false;

            // One finger must be on a line and at the bottom; with more fingers, pointers 0 and 1
            // must both be on lines and both at the bottom.
            if (pointerCount == 1) {
                if ((pointerLineX[0] > 0f || pointerLineX[1] > 0f) && atBottomCount == 1)
                    lineTracked = true;
            } else {
                if (pointerLineX[0] > 0f && pointerLineX[1] > 0f && atBottomCount == 2)
                    lineTracked = true;
            }

            boolean leftOK = false;
            boolean rightOK = false;

            // Draws the first two fingers with trails, then, only if lineTracked, walks each trail
            // in time order through pointAt.
            for (int i = 0; i < pointers.size(); i++) {
                final int pointerId = pointers.keyAt(i);
                final Pointer pointer = pointers.valueAt(i);

                if (pointerId < 0 || pointerId >= 2) continue; // Only the first two pointers are evaluated.

                drawPointer(canvas, pointerId, pointer, true);

                if (!lineTracked) continue;

                // The walk needs the start near the top, each point at most 8 px higher than the
                // previous one, and every point within fudge of the line this finger matched; a
                // walk with no points leaves the flag false.
                if (pointerId == 0 && pointer.y >= yBelow - 8) {
                    float py = 0f;

                    for (int j = 0; j < pointer.trail.length; j++) {
                        if (j >= pointer.count) break;

                        final PointF point = pointer.pointAt(j);

                        // Make sure the first point is near the top.
                        if (j == 0 && point.y > 1.3f * LINE_PADDING_TOP + trailRadius) {
                            leftOK = false;
                            break;
                        }

                        // py starts at 0, so the first point always passes the height part of this
                        // test.
                        if (point.y >= py - 8f && point.x >= pointerLineX[0] - fudge && point.x <= pointerLineX[0] + fudge) {
                            leftOK = true;
                            py = point.y;
                        } else {
                            leftOK = false;
                            break;
                        }
                    }
                }

                // Same walk for pointer 1 against its own line; leftOK and rightOK refer to
                // pointers 0 and 1, not to the left and right lines.
                if (pointerId == 1 && pointer.y >= yBelow - 8) {
                    float py = 0f;

                    for (int j = 0; j < pointer.trail.length; j++) {
                        if (j >= pointer.count) break;

                        final PointF point = pointer.pointAt(j);

                        // Make sure the first point is near the top.
                        if (j == 0 && point.y > 1.3f * LINE_PADDING_TOP + trailRadius) {
                            rightOK = false;
                            break;
                        }

                        if (point.y >= py - 8f && point.x >= pointerLineX[1] - fudge && point.x <= pointerLineX[1] + fudge) {
                            rightOK = true;
                            py = point.y;
                        } else {
                            rightOK = false;
                            break;
                        }
                    }
                }
            }

            // A lone finger marks done whichever of the two lines it matched, so the two lines of
            // a stage can be traced in separate strokes, in either order.
            if (pointerCount == 1 && (leftOK || rightOK)) {
                if (leftOK) {
                    if (pointerLineX[0] == left)
                        leftDone = true;
                    else if (pointerLineX[0] == right)
                        rightDone = true;
                } else if (rightOK) {
                    if (pointerLineX[1] == left)
                        leftDone = true;
                    else if (pointerLineX[1] == right)
                        rightDone = true;
                }

                // Setting both flags lets the advance below run once both lines of the stage are
                // done.
                if (leftDone && rightDone)
                    leftOK = rightOK = true;
            }

            // With two fingers, both trails passing advances the stage at once, without using
            // leftDone and rightDone.
            if (!leftOK || !rightOK) return;

            // Cleared so the next stage starts with both of its lines untraced.
            leftDone = false;
            rightDone = false;

            // Stages 0 to 2 each need one pass; after stage 2 the test either passes or moves to
            // stage 3.
            if (stage == 0) {
                stage++;
            } else if (stage == 1) {
                stage++;
            } else if (stage == 2) {
                if (!fiveFingerMode)
                    passed = true;
                else
                    stage++;
            }

        } catch (Exception e) {
            // Ignore.
        }
    }

    /**
     * Keeps the pointers map in step with the fingers and always returns true, so this view
     * receives the rest of each gesture after its first down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The mask strips the pointer index bits, so pointer down and up events match their case
        // labels.
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: {
                // When all touches are released (finger up event), all identifiers will be reset
                // and any new touch will be assigned identifier 0.
                frameCount++;

                int pointerId = event.getPointerId(0);

                Pointer pointer = Pointer.obtain(event.getX(0), event.getY(0), event.getPressure(0));
                pointer.label = "1";
                pointers.put(pointerId, pointer);

                if (touchCount++ > 21) tooManyTouches = true;

                lastTouchTime = System.currentTimeMillis();

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                frameCount++;

                // The action index locates the new finger's data in this event, while its id stays
                // stable for the whole gesture and keys the map.
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);

                Pointer pointer = Pointer.obtain(event.getX(pointerIndex), event.getY(pointerIndex), event.getPressure(pointerIndex));
                // Labels are 1-based, so pointer id 2 shows as "3".
                pointer.label = "" + (pointerId + 1);
                pointers.put(pointerId, pointer);
                if (touchCount++ > 21) tooManyTouches = true;

                break;
            }
            case MotionEvent.ACTION_MOVE: { // a pointer was moved
                frameCount++;

                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pointerId = event.getPointerId(i);

                    Pointer pointer = pointers.get(pointerId);
                    // Stores the previous position before taking the new sample, so the trail
                    // begins with the down position and never holds the current one, which
                    // drawPointer draws separately.
                    pointer.addPoint(pointer.x, pointer.y);
                    pointer.setSample(event.getX(i), event.getY(i), event.getPressure(i));
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                frameCount++;

                int pointerId;

                // For a pointer up, the lifting finger is found through the action index; for the
                // final up, only index 0 remains.
                if (actionCode == MotionEvent.ACTION_POINTER_UP) {
                    pointerId = event.getPointerId(event.getActionIndex());
                } else {
                    pointerId = event.getPointerId(0);
                }

                Pointer pointer = pointers.get(pointerId);
                pointers.remove(pointerId);
                // The Pointer goes back to the pool, so it must not be used after this line.
                pointer.recycle();

                if (actionCode != MotionEvent.ACTION_POINTER_UP) {
                    // Zeroed only when the last finger lifts, which stops TouchTest's 12-second
                    // gesture timeout from firing between gestures.
                    lastTouchTime = 0L;
                }

                break;
            }
        }
        // Redraws after every event, so onDraw judges each new touch state.
        postInvalidate();
        return true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
