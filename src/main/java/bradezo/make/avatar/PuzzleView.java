/*
 * Builds an avatar picture on a custom view by stacking a background, freehand strokes and movable
 * stickers, which are decoration bitmaps or text boxes. Each press goes through onTouchEvent to
 * handleTouchDown. That method hit-tests the selected sticker, then the icon row along the bottom
 * edge, then the sticker list. Later moves drag the sticker, resize it or extend a stroke,
 * depending on touchMode and Main.editMode. onDraw composes everything into drawBuffer through
 * drawItems, then copies that buffer and the stroke overlay to the screen. State is shared through
 * static fields and the Main class, and onSizeChanged must create the buffers before the first
 * draw.
 */
package bradezo.make.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import bradezo.make.avatar.Main.EditMode;
import yuku.ambilwarna.AmbilWarnaDialog;

public class PuzzleView extends View {
    /**
     * Color chosen in the picker dialog. It is static, so every instance and the static picker
     * callbacks share one value.
     */
    public static int paintColor = Color.RED;
    /**
     * Pending text size change in points: a plus tap adds 5 and a minus tap subtracts 5. drawItems
     * passes the total to a selected, visible text sticker and then resets it to 0, so taps made
     * while no such sticker exists keep adding up.
     */
    public static int extraPoints;
    /**
     * Set by every constructor call. The static openColorPicker and the resource decoding in
     * loadItemImage use it, so they work with the context of the most recently constructed view.
     */
    public static Context context;
    /**
     * The stroke being drawn. It is painted live into drawBuffer on every draw and committed to
     * overlayBuffer by finishStroke.
     */
    private static Path strokePath;
    public static Paint strokePaint;
    /**
     * True while a picker dialog is showing. Both dialog callbacks clear it, so a repeated tap
     * cannot stack a second dialog.
     */
    private static boolean colorPickerOpen;
    private static Paint circlePaint;
    // bitmap for canvas double buffering
    static Bitmap drawBuffer;
    /**
     * Holds finished strokes. drawItems copies it after drawBuffer, so committed strokes appear
     * above all stickers; updateLayoutSize clears it to transparent.
     */
    static Bitmap overlayBuffer;
    /**
     * Height of the drawing area, computed by updateLayoutSize. The bottom icon row is drawn and
     * hit-tested at canvasHeight - Main.iconSize, so the drawn icons and their touch bands share
     * this value.
     */
    public int canvasHeight;
    int canvasWidth;
    /**
     * Last accepted finger position, shared by the stroke code and the resize branch of
     * onTouchEvent. startStroke sets it on each press, which gives the resize deltas their
     * starting point.
     */
    private float lastX;
    private float lastY;
    // saving off edges of sticker graphic
    RectF bounds = new RectF();
    // array of items - these string can be text, or we can also draw stickers / actual images within this list
    ArrayList<BitmapSticker> items = new ArrayList<>();
    /**
     * Sticker that follows the finger between press and release. While it is null, moves only
     * affect strokes.
     */
    BitmapSticker dragging = null;
    Paint framePaint = new Paint();
    /**
     * Optional layer drawn under scaledBitmap; updateLayoutSize sets it back to null.
     */
    Bitmap layerBitmap = null;
    /**
     * Starts as none and becomes drag on the first move of a press. A corner hit sets resize and a
     * second finger sets zoom; ACTION_UP resets it to none.
     */
    TouchMode touchMode = TouchMode.none;
    /**
     * Finger position minus the sticker origin at press time, so a drag keeps the same point of
     * the sticker under the finger. Example: a sticker at (100,200) pressed at (130,260) gives
     * offsets (30,60), and a move to (230,360) places it at (200,300).
     */
    int dragOffsetX;
    int dragOffsetY;
    int dragStartX;
    int dragStartY;
    /**
     * Sticker whose frame and icon row are shown. For a text sticker, the editable geometry lives
     * in bounds while it is selected, and drawItems copies it back into the sticker.
     */
    BitmapSticker selected;
    /**
     * Time of the last press; ACTION_UP treats a release within 500 ms of it as a tap.
     */
    long lastTouchTime;
    private Canvas drawCanvas;
    private Canvas overlayCanvas;
    /**
     * Background image drawn over layerBitmap. It is filled either by scaleBackground from the
     * picked image or by an avatar resource in loadItemImage, and both stretch it to canvasWidth
     * by canvasHeight.
     */
    Bitmap scaledBitmap;
    /**
     * Makes onSizeChanged create the buffers only once per view; later size changes keep the first
     * buffers.
     */
    boolean sizeInitialized = false;
    public Typeface typeface;

    /**
     * Makes the view focusable and sets up the shared stroke paint: round caps and joins, 12 px
     * wide, red until startStroke applies Main.penColor.
     */
    public PuzzleView(Context ctx, AttributeSet as) {
        super(ctx, as);
        context = ctx;
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The path and both paints are static, so constructing another view replaces the ones that
        // earlier views draw with.
        strokePath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(12);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        typeface = Typeface.DEFAULT;
    }

    /**
     * Paints Main.penColor as a filled circle over the color swatch button. onDraw calls it after
     * the items, so it sits on top of them.
     */
    private void drawColorButton(Canvas cv) {
        drawRoundButton(Main.colorSwatchButton, cv, true, Main.penColor);
    }

    /**
     * Refreshes bounds from this sticker's own position and size, so the shared bounds holds this
     * sticker's frame while the outline and resize handle are drawn.
     */
    private void drawSelectionFrame(Canvas cv, BitmapSticker sticker) {
        framePaint.setColor(Color.RED);
        framePaint.setStrokeWidth(3);
        framePaint.setAntiAlias(true);

        // grab latest edges of sticker

        bounds.left = sticker.getX();
        bounds.top = sticker.getY();
        bounds.right = bounds.left + sticker.getWidth();
        bounds.bottom = bounds.top + sticker.getHeight();

        // draw frame
        cv.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, framePaint);
        cv.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, framePaint);
        cv.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, framePaint);
        cv.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, framePaint);

        // draw controls

        cv.drawBitmap(Main.resizeBitmap, bounds.right - Main.iconSize / 2, bounds.top - Main.iconSize / 2, null);

        // Decoration icons sit in one row at the bottom of the canvas, each Main.iconSize wide.
        // Slots 0 to 3 hold rotate left, rotate right, bring to front and trash, matching the
        // bands tested in handleDecorationTap.
        cv.drawBitmap(Main.rotateLeftBitmap, 0, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.rotateRightBitmap, 0 + Main.iconSize, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.bringToFrontBitmap, 0 + Main.iconSize * 2, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.trashBitmap, 0 + Main.iconSize * 3, canvasHeight - Main.iconSize, null);
    }

    // draw frame around text block and potential resize icon on corner

    private void drawTextFrame(Canvas cv) {

        // Unlike drawSelectionFrame, this uses bounds as it stands, because for a text sticker
        // bounds is the live geometry that drag and resize edit.
        framePaint.setColor(Color.RED);
        framePaint.setStrokeWidth(3);
        // draw frame
        cv.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, framePaint);
        cv.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, framePaint);
        cv.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, framePaint);
        cv.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, framePaint);

        // draw controls

        cv.drawBitmap(Main.resizeBitmap, bounds.right - Main.iconSize / 2, bounds.top - Main.iconSize / 2, null);

        // Text icons fill six slots: picker, plus, minus, font, bring to front and trash, in the
        // same order that handleTextTap tests them.
        cv.drawBitmap(Main.mcBitmap, 0, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.plusBitmap, 0 + Main.iconSize, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.minusBitmap, 0 + Main.iconSize * 2, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.fontBitmap, 0 + Main.iconSize * 3, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.bringToFrontBitmap, 0 + Main.iconSize * 4, canvasHeight - Main.iconSize, null);

        cv.drawBitmap(Main.trashBitmap, 0 + Main.iconSize * 5, canvasHeight - Main.iconSize, null);

    }

    // open the color picker unless it is already showing

    public static void openColorPicker() {
        // Static, so it depends on the static context field; the OK callback redraws through
        // Main.puzzleView.
        if (!colorPickerOpen) {
            colorPickerOpen = true;
            // The dialog opens on the current paintColor. OK stores the new color and cancel keeps
            // the old one; both clear the open flag.
            AmbilWarnaDialog picker = new AmbilWarnaDialog(context, paintColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    paintColor = color;
                    Main.puzzleView.invalidate();
                    colorPickerOpen = false;
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                    colorPickerOpen = false;
                }

            });
            picker.show();
        }
    }

    // handle button or frame resize corner touches, return 4 for the resize corner, 5 for rotation, 3 for other buttons

    private int handleDecorationTap(int x, int y) {

        // is touch inside the resize frame corner ?
        if (x >= bounds.right - Main.iconSize / 2 && x <= bounds.right + Main.iconSize / 2) {
            // The resize handle is a square of side Main.iconSize centred on the frame's top-right
            // corner. It is tested before the icon row, so a point inside both counts as a resize.
            if (y >= bounds.top - Main.iconSize / 2 && y < bounds.top + Main.iconSize / 2) {
                touchMode = TouchMode.resize;
                invalidate();
                return 4;
            }
        }

        // is touch on the rotate left button ?

        if (x >= 0 && x < 0 + Main.iconSize) {
            // The row spans from canvasHeight - iconSize up to canvasHeight. Each x band starts at
            // 0, but earlier bands return first, so each band acts only on its own slot. Example:
            // with iconSize 100, x = 150 fails the first band and rotates right.
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                rotateSelected(false);
                invalidate();
                return 5;
            }
        }

        // is touch on the rotate right button ?

        if (x >= 0 && x < 0 + Main.iconSize * 2) {
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                rotateSelected(true);
                invalidate();
                return 5;
            }
        }

        // is touch on the bring to front button ?
        if (x >= 0 && x < 0 + Main.iconSize * 3) {
            // Moves the selection to the end of items, which drawItems paints last and
            // handleTouchDown scans first.
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                items.remove(selected);
                items.add(selected);
                invalidate();
                return 3;

            }
        }

        // is touch on the trashcan ?

        if (x >= 0 && x < 0 + Main.iconSize * 4) {
            // Removes the selection, frees its bitmap and clears the reference; handleTouchDown
            // checks for a null selection after this returns.
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                items.remove(selected);
                selected.recycle();
                selected = null;
                invalidate();
                return 3;
            }
        }

        // -1 means no handle or icon was hit. handleTouchDown uses it to fall through to the list
        // scan or to hide a sticker.
        return -1;
    }

    // handle both (icon) button and text frame resize corner touches - return 4 if the resize corner was touched

    private int handleTextTap(int x, int y) {

        // is touch on the color picker button ?
        if (x >= 0 && x < 0 + Main.iconSize) {
            // Return codes: 1 for the picker, 2 for plus, 3 for any other icon and 4 for the
            // resize corner. Callers only distinguish 4 and -1 from the rest.
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                openColorPicker();
                return 1;
            }
        }

        if (x >= 0 && x < 0 + Main.iconSize * 2) {
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                // Only changes extraPoints; the size itself changes at the next draw of the
                // selected text.
                extraPoints += 5;
                invalidate();
                return 2;
            }
        }

        if (x >= 0 && x < 0 + Main.iconSize * 3) {
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                extraPoints -= 5;
                invalidate();
                return 3;
            }
        }
        if (x >= 0 && x < 0 + Main.iconSize * 4) {
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {

                Main.pendingFontPick = 1;

                invalidate();

                return 3;
            }
        }

        if (x >= 0 && x < 0 + Main.iconSize * 5) {
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                items.remove(selected);
                items.add(selected);
                invalidate();
                return 3;

            }
        }

        // is touch on the trashcan?

        if (x >= 0 && x < 0 + Main.iconSize * 6) {
            if (y >= canvasHeight - Main.iconSize && y < canvasHeight - Main.iconSize + Main.iconSize) {
                items.remove(selected);
                selected.recycle();
                selected = null;
                invalidate();
                return 3;
            }
        }

        // is touch on resize corner ?

        if (x >= bounds.right - Main.iconSize / 2 && x <= bounds.right + Main.iconSize / 2) {
            // Tested after the icon row here, the reverse of handleDecorationTap, so where the
            // handle overlaps the row the icon wins.
            if (y >= bounds.top - Main.iconSize / 2 && y < bounds.top + Main.iconSize / 2) {
                touchMode = TouchMode.resize;
                invalidate();
                return 4;
            }
        }


        return -1;
    }

    /**
     * Straight-line distance between the first two pointers; for example, pointers at (0,0) and
     * (3,4) give 5. A second pointer must be down.
     */
    private float pointerDistance(MotionEvent me) {
        float x = me.getX(0) - me.getX(1);
        float y = me.getY(0) - me.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void extendStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // A move under 4 px on both axes is ignored and lastX/lastY stay put, so the next segment
        // is measured from the last kept point.
        if (dx >= 4.0F || dy >= 4.0F) {
            // The curve uses the previous point as its control and ends midway to the new point.
            // From (10,10) to (20,14) it ends at (15,12), so consecutive segments join without
            // corners.
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Restarts the path at the press point in the current pen color. onTouchEvent also calls this
     * in text and decoration modes, where the path is never extended and the call mainly resets
     * lastX/lastY for the resize deltas.
     */
    private void startStroke(float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
        strokePaint.setColor(Main.penColor);
    }

    /**
     * Runs the path to the last kept point, paints it into the overlay and empties it, so the live
     * copy in drawBuffer disappears on the next draw.
     */
    private void finishStroke() {
        strokePath.lineTo(lastX, lastY);
        overlayCanvas.drawPath(strokePath, strokePaint);
        strokePath.reset();
    }

    // reset the page and recompute the canvas size

    public void updateLayoutSize() {

        // Does nothing until Main.avatarButton exists, since the height depends on that button's
        // layout params.
        if (Main.avatarButton != null) {
            layerBitmap = null;
            items.clear();
            if (overlayCanvas != null) {
                Paint paint = new Paint();
                // CLEAR mode sets every overlay pixel to transparent, erasing committed strokes.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                overlayCanvas.drawRect(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight(), paint);
            }

            ViewGroup.LayoutParams vp = Main.avatarButton.getLayoutParams();
            // Height is the screen height minus the avatar button's layout height and
            // Main.bannerHeight; for example, 1920 - 200 - 150 = 1570.
            canvasHeight = Main.displayMetrics.heightPixels - vp.height - Main.bannerHeight;
            canvasWidth = Main.displayMetrics.widthPixels;
        }

    }

    //
    // call only when recycling for a whole new composition - otherwise
    // use items.clear and don't recycle the bitmaps
    //

    public void recycleBitmaps() {
        // Nulls the static path and paints and this view's drawCanvas and bounds, and recycles
        // both buffers. Only a constructor recreates the path and paints, and onSizeChanged
        // creates buffers only on a view's first size change.
        strokePath.reset();
        strokePath = null;
        strokePaint = null;
        drawCanvas = null;
        bounds = null;

        if (drawBuffer != null) {
            drawBuffer.recycle();
            drawBuffer = null;
        }
        if (overlayBuffer != null) {
            overlayBuffer.recycle();
            overlayBuffer = null;
        }

        circlePaint = null;

    }

    // scale the picked background image to the canvas size

    public void scaleBackground() {
        // Stretches the picked image to exactly canvasWidth by canvasHeight, ignoring its aspect
        // ratio. Without a picked image, the current background stays.
        if (Main.pickedImage != null)
            scaledBitmap = Bitmap.createScaledBitmap(Main.pickedImage, canvasWidth, canvasHeight, true);
    }

    // set bitmap or text item based on mode and selected index

    public void loadItemImage(int index) {

        Bitmap decorationBitmap = null;

        // Text and decoration modes add a new sticker, while avatar mode only replaces the
        // background. index picks from the resource id list for the current mode, and other modes
        // do nothing.
        switch (Main.editMode) {

            case text:

                framePaint.setAntiAlias(true);
                framePaint.setColor(paintColor);

                // A new text box gets a fixed 500 x 300 px frame at (100,100) in bounds, which
                // then holds the box's live geometry.
                bounds.left = 100f;
                bounds.top = 100f;
                bounds.right = 600f;
                bounds.bottom = 400f;

                touchMode = TouchMode.none;

                Point textLocation = new Point();
                textLocation.x = (int) bounds.left;
                textLocation.y = (int) bounds.top;

                // The previous selection is hidden so that only the new sticker shows a frame and
                // icons.
                if (selected != null)
                    selected.setVisible(false);

                // A text sticker starts with the prompt string, and drawItems renders its text on
                // every draw.
                selected = new BitmapSticker(Main.appContext.getString(R.string.promt), textLocation, Main.editMode);

                selected.setWidth((int) (bounds.right - bounds.left));
                selected.setHeight((int) (bounds.bottom - bounds.top));

                items.add(selected);

                break;

            case avatar:

                // The avatar resource becomes the background, replacing any picked image, and is
                // stretched to the canvas size.
                scaledBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.avatarIds.get(index)));
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, canvasWidth, canvasHeight, true);

                break;

            case decoration:

                Point location = new Point();

                // Each part kind reads its own resource id list. The default case, reached by any
                // kind without its own case, uses the hair list.
                switch (Main.partKind) {

                    case HAT:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.hatIds.get(index)));
                        break;
                    default:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.hairIds.get(index)));
                        break;
                    case EYEBROW:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.eyebrowIds.get(index)));
                        break;
                    case EYE:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.eyeIds.get(index)));
                        break;
                    case NOSE:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.noseIds.get(index)));
                        break;
                    case MOUTH:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.mouthIds.get(index)));
                        break;
                    case EAR:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.earIds.get(index)));
                        break;
                    case BEARD:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.beardIds.get(index)));
                        break;
                    case OTHER:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.otherIds.get(index)));
                        break;
                    case GLASS:
                        decorationBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), Main.glassIds.get(index)));
                        break;

                }

                // An oversized decoration is scaled to half the screen width with its aspect kept.
                // On a 1080 px screen, an 800 x 400 image (aspect 2) becomes 540 x 270.
                float aspect = (float) decorationBitmap.getWidth() / decorationBitmap.getHeight();

                int maxSize = Main.displayMetrics.widthPixels / 2;

                if (decorationBitmap.getWidth() > maxSize) {

                    Bitmap oldBitmap = decorationBitmap;

                    decorationBitmap = Bitmap.createScaledBitmap(decorationBitmap, maxSize, (int) (maxSize / aspect), true);

                    // The unscaled copy is freed once the scaled one exists; images within the
                    // limit keep their size.
                    oldBitmap.recycle();

                }

                location.x = 0;
                // New decorations start at the left edge, Main.bannerHeight pixels from the top.
                location.y = Main.bannerHeight;

                if (selected != null)
                    selected.setVisible(false);

                selected = new BitmapSticker(decorationBitmap, location, Main.editMode);

                items.add(selected);

                break;
        }

    }

    public void drawItems(Canvas cv, boolean isSelected) {

        // Repaints drawBuffer from scratch on each frame in back-to-front order: background color,
        // layerBitmap, scaledBitmap, the live stroke, then the stickers in list order.
        drawCanvas.drawColor(Main.backColor);

        if (layerBitmap != null) {
            drawCanvas.drawBitmap(layerBitmap, 0, 0, null);
        }

        if (scaledBitmap != null)
            drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);

        drawCanvas.drawPath(strokePath, strokePaint);

        for (int i = 0; i < items.size(); i++) {

            BitmapSticker sticker = items.get(i);

            // A sticker dragged below the screen height, less the avatar button's height and 20
            // px, is freed and removed. i is decremented so the item that shifts into its slot is
            // not skipped.
            if (sticker.getY() > Main.displayMetrics.heightPixels - Main.avatarButton.getHeight() - 20) {
                sticker.recycle();
                items.remove(i--);
            } else {

                if (sticker.getBitmap() != null) {

                    drawCanvas.drawBitmap(sticker.getBitmap(), sticker.getX(), sticker.getY(), null);

                    if (sticker.isVisible() && isSelected) {
                        drawSelectionFrame(drawCanvas, sticker);
                    }
                } else {
                    // A selected, visible text sticker takes its geometry from bounds on every
                    // frame, which is how text drags and resizes reach the sticker. extraPoints is
                    // then applied once and reset.
                    if (sticker.isVisible() && isSelected) {
                        drawTextFrame(drawCanvas);
                        sticker.setWidth((int) (bounds.right - bounds.left));
                        sticker.setHeight((int) (bounds.bottom - bounds.top));
                        sticker.setX((int) bounds.left);
                        sticker.setY((int) bounds.top);

                        sticker.applyTextColor();
                        sticker.adjustTextSize(extraPoints);
                        extraPoints = 0;

                    }
                    // Text is re-rendered on every draw into a fresh bitmap the size of the
                    // sticker. It is rotated about the top-left corner by the sticker's rotation
                    // and wrapped to the sticker width by DynamicLayout; text past the height is
                    // cut off.
                    Bitmap textBitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas textCanvas = new Canvas(textBitmap);
                    textCanvas.rotate(sticker.getRotation());

                    TextPaint tp=sticker.getPaint();
                    tp.setTypeface(sticker.getTypeface());

                    DynamicLayout textLayout = new DynamicLayout(sticker.getText(), tp, sticker.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                    textLayout.draw(textCanvas);
                    drawCanvas.drawBitmap(textBitmap, sticker.getX(), sticker.getY(), null);
                }

            }
        }

        // Copies the composed frame to the view, then the stroke overlay on top of it.
        cv.drawBitmap(drawBuffer, 0, 0, null);
        cv.drawBitmap(overlayBuffer, 0, 0, null);
    }

    /**
     * Decides what a press selects. The current selection is checked first (body drag, then its
     * handle and icons), then the stickers from the topmost down; the first hit becomes both
     * selected and dragging.
     */
    void handleTouchDown(int x, int y) {

        int result = -1;

        // CAUTION
        // first check existing selected sticker for either resize or drag request
        //

        if (selected != null && Main.editMode == EditMode.text) {

            // In text mode, a press inside the selected sticker starts a drag even if the sticker
            // is hidden, and shows it again.
            if (x > selected.getX() && x < selected.getX() + selected.getWidth()) {
                if (y > selected.getY() && y < selected.getY() + selected.getHeight()) {
                    dragging = selected;
                    dragStartX = dragging.getX();
                    dragStartY = dragging.getY();
                    dragOffsetX = x - dragStartX;
                    dragOffsetY = y - dragStartY;

                    if (dragging.getEditMode() == EditMode.text) {
                        bounds.left = dragging.getX();
                        bounds.top = dragging.getY();
                        bounds.bottom = dragging.getY() + dragging.getHeight();
                        bounds.right = dragging.getX() + dragging.getWidth();
                    }

                    selected.setVisible(true);
                    return;
                }
            }

            // A hidden selection shows no buttons, so only a visible one is tested for them.
            if (selected.isVisible() && selected.getEditMode() == EditMode.text) {

                result = handleTextTap(x, y);

            } else if (selected.isVisible())
                result = handleDecorationTap(x, y);

            // Result 4 is the resize corner. dragging is set without drag offsets because
            // ACTION_MOVE takes the resize branch. Any other button hit on a visible selection,
            // the trashcan included (it clears the selection), returns before the list scan.
            if (result == 4) {

                dragging = selected;

                return;
            } else if (result != -1 && (selected == null || selected.isVisible()))
                return;
        } else {

            // outside text mode only a visible selected item can be dragged or resized here

            if (selected != null && selected.isVisible()) {


                // Outside text mode the same body drag applies, but only to a visible selection.
                if (x > selected.getX() && x < selected.getX() + selected.getWidth()) {
                    if (y > selected.getY() && y < selected.getY() + selected.getHeight()) {

                        dragging = selected;
                        dragStartX = dragging.getX();
                        dragStartY = dragging.getY();
                        dragOffsetX = x - dragStartX;
                        dragOffsetY = y - dragStartY;

                        selected.setVisible(true);
                        return;
                    }
                }

                result = handleDecorationTap(x, y);

                if (result == 4) {

                    dragging = selected;

                    return;
                } else if (result != -1 && (selected == null || selected.isVisible()))
                    return;
            }

        }

        // see if user clicked inside of a sticker

        for (int i = items.size() - 1; i >= 0; i--) {
            // Scans from the end of items, where the topmost drawn sticker is, so a press on
            // overlapping stickers goes to the one on top.
            BitmapSticker sticker = items.get(i);

            if (sticker != null) {
                // The strict comparisons exclude the edges, so a press exactly on a sticker's
                // border misses it.
                if (x > sticker.getX() && x < sticker.getX() + sticker.getWidth()) {
                    if (y > sticker.getY() && y < sticker.getY() + sticker.getHeight()) {
                        dragging = sticker;
                        dragStartX = dragging.getX();
                        dragStartY = dragging.getY();
                        dragOffsetX = x - dragStartX;
                        dragOffsetY = y - dragStartY;
                        if (selected != null)
                            selected.setVisible(false);

                        if (sticker.getEditMode() == EditMode.text) {
                            bounds.left = sticker.getX();
                            bounds.top = sticker.getY();
                            bounds.bottom = sticker.getY() + sticker.getHeight();
                            bounds.right = sticker.getX() + sticker.getWidth();

                            selected = sticker;
                        }

                        // Selecting a sticker switches Main.editMode to that sticker's kind, and
                        // onTouchEvent reads the mode right after this to choose its stroke
                        // handling.
                        Main.editMode = sticker.getEditMode();

                        sticker.setVisible(true);
                        selected = sticker;

                        return;
                    }
                }

                // A visible sticker that was not hit still gets its handle and icons tested. A
                // corner hit makes it the sticker being resized, and a miss hides it, which clears
                // the frame when empty space is pressed.
                if (sticker.isVisible()) {

                    if (sticker.getEditMode() == EditMode.text) {

                        result = handleTextTap(x, y);

                    } else
                        result = handleDecorationTap(x, y);

                    if (result == 4)
                        dragging = sticker;

                    if (result == -1) {
                        sticker.setVisible(false);
                    }
                }

            }
        }
    }

    /**
     * Rotates the first visible sticker in list order by 10 degrees, positive when up is true. A
     * visible text sticker ends the search without being rotated.
     */
    public void rotateSelected(boolean up) {
        for (int i = 0; i < items.size(); i++) {
            BitmapSticker sticker = items.get(i);

            if (sticker.isVisible()) {
                if (sticker.getEditMode() != EditMode.text) {
                    if (up) {
                        sticker.rotate(10.0F);
                    }

                    else
                        sticker.rotate(-10.0F);
                }

                break;
            }
        }

    }

    /**
     * Fills a circle inset 2 px inside the button's layout box. A 0 to 360 degree arc drawn with
     * the default fill style covers the whole oval.
     */
    void drawRoundButton(Button button, Canvas cv, boolean draw, int color) {
        RectF circleBounds = new RectF();

        // circle inset by 2px inside the button

        circleBounds.top = button.getTop() + 2;
        circleBounds.left = button.getLeft() + 2;
        circleBounds.bottom = button.getTop() + button.getHeight() - 2;
        circleBounds.right = button.getLeft() + button.getWidth() - 2;

        circlePaint.setColor(color);
        cv.drawArc(circleBounds, 0, 360, true, circlePaint);
    }

    public enum TouchMode {
        drag, zoom, resize, none
    }

    /**
     * Draws the composed frame and the color button. Any exception or out-of-memory error leads to
     * a garbage collection and another redraw request instead of propagating.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas cv) {

        if (cv != null) {
            try {

                drawItems(cv, true);
                drawColorButton(cv);

            } catch (Exception | OutOfMemoryError oome) {

                // on failure collect garbage and redraw

                System.gc();
                invalidate();
            }

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Both buffers are the view width by its height minus Main.reservedHeight; for example, a
        // 1080 x 1800 view with 200 reserved gives 1080 x 1600.
        if (!sizeInitialized) {

            drawBuffer = Bitmap.createBitmap(w, h - Main.reservedHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(drawBuffer);

            overlayBuffer = Bitmap.createBitmap(w, h - Main.reservedHeight, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBuffer);

            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            drawCanvas.drawRect(0, 0, w, h - Main.reservedHeight, clearPaint);

            sizeInitialized = true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        float d1;
        float dx;
        float dy;
        int x;
        int y;

        // The first switch compares the raw action, which for the first pointer equals DOWN, MOVE
        // or UP. The second switch masks off the pointer index so that second-finger events match.
        int action = me.getAction();
        x = (int) me.getX();
        y = (int) me.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Recorded before hit-testing so that ACTION_UP can measure how long the press
                // lasted.
                lastTouchTime = System.currentTimeMillis();

                handleTouchDown(x, y);

                // Runs after handleTouchDown, which may have switched Main.editMode to the pressed
                // sticker's kind. In text and decoration modes, this call mainly sets lastX/lastY
                // as the resize baseline.
                if (Main.editMode == EditMode.dcolor || Main.editMode == EditMode.decoration || Main.editMode == EditMode.text) {
                    startStroke(x, y);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Strokes grow only in dcolor mode, alongside any drag.
                if (Main.editMode == EditMode.dcolor)
                    extendStroke(x, y);
                if (dragging != null) {

                    if (touchMode == TouchMode.none || touchMode == TouchMode.drag) {
                        touchMode = TouchMode.drag;
                        // The sticker origin follows the finger minus the press offset. For text,
                        // bounds moves with it so that drawItems keeps the new position.
                        dragging.setX((x - dragOffsetX));
                        dragging.setY((y - dragOffsetY));

                        if (dragging.getEditMode() == EditMode.text) {
                            bounds.left = x - dragOffsetX;
                            bounds.top = y - dragOffsetY;
                            bounds.right = bounds.left + dragging.getWidth();
                            bounds.bottom = bounds.top + dragging.getHeight();

                        }
                    } else if (touchMode == TouchMode.resize)
                    {
                        if (dragging.getEditMode() == EditMode.text) {

                            // Resize drags the top-right corner: top and right follow the finger's
                            // change since the last move, while left and bottom stay fixed.
                            // Example: a box spanning 100 to 600 across and 100 to 400 down, with
                            // the finger moving by (50,-20), gets right 650 and top 80.
                            bounds.top += y - lastY;
                            bounds.right += x - lastX;

                            // Width and height never drop below 30 px; with bottom at 400, a top
                            // dragged to 380 is pushed back to 370.
                            if (bounds.bottom - bounds.top < 30)
                                bounds.top = bounds.bottom - 30;

                            if (bounds.right - bounds.left < 30)
                                bounds.right = bounds.left + 30;

                            lastY = y;
                            lastX = x;

                            // Only the top edge is copied now; width and height reach the sticker
                            // through drawItems on the next draw.
                            dragging.setY((int) bounds.top);

                        }
                        else if (touchMode == TouchMode.resize && dragging.getEditMode()==EditMode.decoration) {

                            // For a decoration, bounds is rebuilt from the sticker first, since
                            // the shared rectangle may still hold another sticker's frame.
                            bounds.left = dragging.getX();
                            bounds.top = dragging.getY();
                            bounds.right = bounds.left + dragging.getWidth();
                            bounds.bottom = bounds.top + dragging.getHeight();

                            bounds.top += y - lastY;
                            bounds.right += x - lastX;

                            lastY = y;
                            lastX = x;

                            dragging.setY((int) bounds.top);
                            // Passes the new height first, then the width.
                            dragging.setSize((int)(bounds.bottom-bounds.top),(int)(bounds.right-bounds.left));
                        }
                    }

                }

                break;
            case MotionEvent.ACTION_UP:

                if (Main.editMode == EditMode.dcolor)
                    finishStroke();

                if (dragging != null) {

                    // A release within 500 ms of the press counts as a tap. A tap on visible text
                    // opens the text dialog for the first matching text sticker in list order,
                    // which is the bottom-most one.
                    if (System.currentTimeMillis() - lastTouchTime <= 500) {

                        int tappedIndex = -1;

                        for (int i = 0; i < items.size(); i++) {

                            BitmapSticker sticker = items.get(i);

                            if (sticker != null) {
                                if (x > sticker.getX() && x < sticker.getX() + sticker.getWidth()) {
                                    if (y > sticker.getY() && y < sticker.getY() + sticker.getHeight()) {
                                        if (sticker.isVisible()) {

                                            if (sticker.getEditMode() == EditMode.text) {
                                                tappedIndex = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (tappedIndex != -1)
                            Main.showTextDialog(items.get(tappedIndex));
                    }

                    // Clearing dragging ends the gesture, so later moves only affect strokes.
                    touchMode = TouchMode.none;
                    dragging = null;
                }
                break;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to zoom, which stops drag and resize in ACTION_MOVE
                // until a finger lifts.
                if (dragging != null) {
                    touchMode = TouchMode.zoom;
                    //save off our initial distance between fingers
                    d1 = pointerDistance(me);

                    // save off our initial angle
                    dx = me.getX(1);
                    dy = me.getY(1);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (dragging != null) {
                    touchMode = TouchMode.drag;
                    // A decoration records its current bitmap size as its scaled size. Clearing
                    // dragging here means the remaining finger no longer moves anything.
                    if (dragging.getEditMode() == EditMode.decoration) {
                        dragging.setScaledWidth(dragging.getBitmap().getWidth());
                        dragging.setScaledHeight(dragging.getBitmap().getHeight());
                    }
                    dragging = null;
                }
                break;
        }
        invalidate();
        return true;
    }
}
