/*
 * Drives the brush and point tools of a picture-editing screen. One shared controller builds two
 * floating menus, one for motion-type tools and one for mask tools, plus a size/length seek bar, a
 * duration seek bar and a delete button. It turns each menu pick into a numeric mode and a call on
 * a BrushToolListener. Mask painting and erasing go through the inner BrushLayer, which owns a
 * red, half-transparent, image-sized mask bitmap and returns the pixels each stroke changed;
 * drawOverlay composites that mask, a dashed selection rectangle and a cursor ring onto a frame.
 * selectArea and clearPointSelection gray or ungray the points held by PointManager. getInstance
 * must run before the other methods because it rebinds the activity and rebuilds every view
 * reference, paint and the mask layer, and setListener should follow before any menu is used,
 * since most handlers call the listener without a null check.
 */
package com.mimenia.cinemagraph.pro.brush;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mimenia.cinemagraph.pro.PictureEditActivity;
import com.mimenia.cinemagraph.pro.PreferenceHelper;
import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.adutils.AdHelper;
import com.mimenia.cinemagraph.pro.model.DrawConfig;
import com.mimenia.cinemagraph.pro.model.PointMarker;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import ads.mediation.loader.InterstitialAdManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The mode numbers used throughout are: 1 motion, 2 stabilize, 3 mask, 4 select, 5 sequence, 6
 * erase mask and 7 zoom. Mode 7 is also the start value and the one a non-delete click falls back
 * to.
 */
public class BrushToolController implements View.OnClickListener {
    /**
     * Minimum length of the sequence marker.
     */
    public static final int MIN_SEQUENCE_LENGTH = 24;
    /**
     * Maximum length of the sequence marker.
     */
    public static final int MAX_SEQUENCE_LENGTH = 240;
    /**
     * Starting sequence length. Because the bar's range is offset by MIN_SEQUENCE_LENGTH, the seek
     * bar shows it as progress 40.
     */
    private static final int DEFAULT_SEQUENCE_LENGTH = 64;
    /**
     * Stroke width of the cursor and selection outlines.
     */
    private static float outlineWidth = 4.0F;
    /**
     * Whether the velocity of a motion is being edited.
     */
    public static boolean editingVelocity = false;
    /**
     * Interstitial loader created by getInstance only while the show_ads preference is on. The
     * motion button checks the same preference before calling show on it.
     */
    static InterstitialAdManager adLoader;
    /**
     * The single shared controller. getInstance creates it once and reuses it when later
     * activities call in.
     */
    private static BrushToolController instance;
    Drawable menuIconBackground;
    private Activity activity;
    private ImageView previewImage;
    private FloatingActionButton deleteButton;
    private RelativeLayout maskToolPanel;
    private LinearLayout velocityPanel;
    private RapidFloatingActionLayout motionLayout;
    private RapidFloatingActionButton motionButton;
    private RapidFloatingActionHelper motionMenu;
    private RapidFloatingActionLayout maskLayout;
    private RapidFloatingActionButton maskButton;
    private RapidFloatingActionHelper maskMenu;
    private BrushLayer brushLayer;
    private SeekBar brushSizeBar;
    private SeekBar tempoBar;
    private BrushToolListener listener;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint selectionPaint;
    /**
     * Mask opacity out of 255. It is pushed into the mask paint at the end of setupTools and
     * reported by getMaskAlpha.
     */
    private int alpha = 150;
    /**
     * Brush radius in image pixels at zoom 1. The size bar keeps it between 3 and 100 as progress
     * plus 3.
     */
    private int brushSize = 20;
    /**
     * Sequence marker length in pixels, from 24 to 240. It is edited through the same seek bar as
     * brushSize while mode is 5.
     */
    private int sequenceLength = DEFAULT_SEQUENCE_LENGTH;
    /**
     * The Current Touch Position X, y are the coordinates.
     */
    private float touchX;
    /**
     * The Current Touch Position X, y are the coordinates.
     */
    private float touchY;
    /**
     * Start and end points of the rectangular selection.
     */
    private PointMarker selectionStart;
    private PointMarker selectionEnd;
    /**
     * Read by drawOverlay to decide whether the ring at the last paint or erase position is drawn.
     */
    private boolean showCursor = false;
    /**
     * Set by selectArea and setHasSelection. drawOverlay draws the dashed rectangle only while
     * this is true and both corners are present.
     */
    private boolean hasSelection = false;
    private boolean eraseMaskSelected = false;
    /**
     * Current tool number; 7, the zoom tool, at start.
     */
    private int mode = 7;
    /**
     * Keeps the mask guide eligible to show until its tap sequence has finished once.
     */
    private boolean canMask = true;

    /**
     * Private, so instances come only from getInstance.
     */
    private BrushToolController() {
    }


    /**
     * Gets alpha of mask for image.
     *
     * @return the alpha
     */
    public static int getMaskAlpha() {
        // Before the first getInstance call, this falls back to 150, the same value the alpha
        // field starts with.
        if (instance == null) {
            return 150;
        }

        return instance.alpha;
    }

    /**
     * Gets mask color.
     *
     * @return the color [int]
     */
    public static int getMaskColor() {
        // Without an instance, this reports red, the same color the mask paint is built with.
        if (instance == null) {
            return Color.RED;
        }

        return instance.brushLayer.getColor();
    }

    /**
     * Gets mask.
     *
     * @return the mask [bitmap]
     */
    public static Bitmap getMask() {
        // The live bitmap is returned, not a copy, so callers see later strokes. It is null before
        // the first stroke and after a clear.
        if (instance != null) {
            return instance.brushLayer.mask;
        }
        return null;

    }

    /**
     * Gets size of Brush.
     *
     * @return Size [int]
     */
    public static int getBrushSize() {
        return instance.brushSize;
    }

    /**
     * Gets instance of Brush Tool.
     *
     * @param activity  Activity
     * @return the instance
     */
    public static BrushToolController getInstance(Activity activity) {
        // Lazy creation of the shared controller. Later calls reuse it but still run all the setup
        // below.
        if (instance == null) {
            instance = new BrushToolController();
        }

        // Rebinding the activity on each call lets the controller attach to a new screen.
        // setupTools then replaces every view reference, the paints and the BrushLayer, so any
        // mask drawn earlier is no longer held here.
        instance.activity = activity;
        instance.setupTools();

        int currentMode = instance.mode;

        // While ads are on, a fresh interstitial is requested on every call. The listener passed
        // here does nothing when the ad ends.
        if (PreferenceHelper.getBoolean("show_ads", true)) {
            AdHelper.setup(activity, false);

            adLoader = new InterstitialAdManager(activity);
            adLoader.load(
                    AdHelper.interstitialIdPrimary,
                    AdHelper.interstitialIdSecondary,
                    AdHelper.interstitialIdTertiary,
                    true,
                    new EmptyAdListener());
        }

        return instance;
    }

    /**
     * Gets current mode.
     *
     * @return the mode [int]
     */
    public int getMode() {
        return mode;
    }

    /**
     * Gets the length of the sequence marker.
     *
     * @return the sequence length [int]
     */
    public int getSequenceLength() {
        return sequenceLength;
    }

    /**
     * Gets whether the velocity is being edited.
     *
     * @return true(editing) or false(not editing)
     */
    public boolean isEditingVelocity() {
        return editingVelocity;
    }

    /**
     * Builds the cursor preview for the mask tools: a square with side 2 × brushSize + 2 ×
     * outlineWidth. With brushSize 20 it is 48 pixels wide, and the circle of radius 20 sits at
     * 24,24 with 4 pixels of margin left for the outline.
     */
    private Bitmap createCursorBitmap() {
        //Create Cursor Bitmap
        Bitmap result = Bitmap.createBitmap(
                Math.round(getBrushSize() * 2 + outlineWidth * 2),
                Math.round(getBrushSize() * 2 + outlineWidth * 2),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        strokePaint.setStrokeWidth(outlineWidth);
        // Red in mask mode 3 and green otherwise. Only modes 3 and 6 reach this method, so green
        // means the erase tool.
        fillPaint.setColor(mode == 3 ? Color.RED : Color.GREEN);
        canvas.drawCircle(
                Math.round(result.getWidth() / 2f),
                Math.round(result.getHeight() / 2f),
                getBrushSize(),
                fillPaint);
        // The outline is drawn after the fill so the white ring stays on top of the colored disk.
        canvas.drawCircle(
                Math.round(result.getWidth() / 2f),
                Math.round(result.getHeight() / 2f),
                getBrushSize(),
                strokePaint);

        return result;
    }

    /**
     * Builds the sequence marker preview: a bitmap sequenceLength + 10 wide and 10 high, with the
     * marker running from 5,5 to sequenceLength + 5,5. A length of 64 gives a 74-pixel-wide bitmap
     * with 5 pixels of margin at each end.
     */
    private Bitmap createSequencePreview() {
        //Create sequence marker preview Bitmap
        Bitmap result = Bitmap.createBitmap(sequenceLength + 10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        PointMarker startPoint = new PointMarker(5.0F, 5.0F, sequenceLength + 5, 5.0F);
        startPoint.drawArrow(canvas, 255, 1.0F);
        startPoint.drawMarker(canvas, 255, 1.0F);

        return result;
    }

    /**
     * Draws the mask, the selection rectangle and the cursor onto the bitmap.
     *
     * @param result the result
     * @param scale  the scale
     */
    public void drawOverlay(Bitmap result, float scale) {
        // The mask goes down first, so the selection and cursor outlines drawn next stay visible
        // above it.
        brushLayer.drawOnto(result);
        Canvas canvas = new Canvas(result);
        // The outline width in frame pixels shrinks as zoom grows, but never below half the base
        // width. Scale 4 gives max(1, 2) = 2, and scale 0.5 gives max(8, 2) = 8.
        float strokeWidth = Math.max(outlineWidth / scale, outlineWidth / 2);
        if (selectionEnd != null && selectionStart != null && hasSelection) {
            // A new dash effect is built on every call so the dashes keep a steady on-screen
            // length: each dash is dashLength / scale long and each gap twice that.
            selectionPaint.setPathEffect(
                    new DashPathEffect(
                            new float[]{
                                    DrawConfig.dashLength / scale,
                                    DrawConfig.dashLength * 2 / scale
                            },
                            0
                    ));

            selectionPaint.setStrokeWidth(strokeWidth);
            canvas.drawRect(
                    selectionStart.getStartX(),
                    selectionStart.getStartY(),
                    selectionEnd.getStartX(),
                    selectionEnd.getStartY(),
                    selectionPaint
            );
        }

        if (showCursor) {
            strokePaint.setStrokeWidth(strokeWidth);
            // Cursor ring at the last paint or erase position. Its radius is divided by scale in
            // the same way as the outline width.
            canvas.drawCircle(
                    touchX,
                    touchY,
                    getBrushSize() / scale,
                    strokePaint
            );
        }
    }

    /**
     * Starts editing the velocity.
     */
    public void startVelocityEdit() {
        // The flag is static, so every caller of isEditingVelocity sees it. exitTool and
        // setupTools clear it again.
        editingVelocity = true;
        // The mask panel and the velocity panel take turns on screen; this shows the velocity one.
        maskToolPanel.setVisibility(View.INVISIBLE);
        velocityPanel.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onVelocityEdit();
        }
    }

    /**
     * Sets up the tool views, menus and paints.
     */
    public void setupTools() {

        // A new layer starts with no mask bitmap, so each setup begins with an empty mask.
        brushLayer = new BrushLayer();

        ToolState.init();
        // The preview image shows the duration text only while the tempo bar is being dragged.
        previewImage = activity.findViewById(R.id.detailsTop);
        previewImage.setVisibility(View.INVISIBLE);
        // Three paints are set up: selectionPaint for the dashed rectangle, strokePaint for the
        // cursor outlines and fillPaint for the cursor disk. Each stroked paint starts at
        // outlineWidth.
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setFilterBitmap(true);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStrokeWidth(outlineWidth);

        //Create 'stroke Paint'.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(outlineWidth);

        //Create 'fill Paint'.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(brushLayer.getAlpha());
        fillPaint.setColor(brushLayer.getColor());

        // Shared background for every menu label built below.
        menuIconBackground = activity.getResources().getDrawable(R.drawable.bg_card_transparent);

        //Delete button.
        deleteButton = activity.findViewById(R.id.btnDelete);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setImageResource(R.drawable.ic_delete);
        // The controller's own onClick handles the delete button.
        deleteButton.setOnClickListener(this);

        //Motion의 Click Event.
        motionButton = activity.findViewById(R.id.rfab);
        maskButton = activity.findViewById(R.id.rfab2);
        motionLayout = activity.findViewById(R.id.rfal);
        maskLayout = activity.findViewById(R.id.rfal2);
        RapidFloatingActionContentLabelList motionLabels =
                new RapidFloatingActionContentLabelList(activity);
        List<RFACLabelItem> motionItems =
                new ArrayList<RFACLabelItem>();

        RFACLabelItem motionItem =
                new RFACLabelItem<>();
        motionItem.setLabel("Motion");
        motionItem.setResId(R.drawable.tool_movement);
        motionItem.setIconNormalColor(Color.parseColor("#f7c63e"));
        motionItem.setIconPressedColor(Color.BLACK);
        motionItem.setLabelColor(Color.parseColor("#f7c63e"));
        motionItem.setWrapper(0);
        motionItem.setLabelBackgroundDrawable(menuIconBackground);
        motionItems.add(motionItem);

        RFACLabelItem smartItem =
                new RFACLabelItem<>();
        smartItem.setLabel("Sequence");
        smartItem.setResId(R.drawable.tool_mov_sequence);
        smartItem.setIconNormalColor(Color.parseColor("#f7c63e"));
        smartItem.setIconPressedColor(Color.BLACK);
        smartItem.setLabelColor(Color.parseColor("#f7c63e"));
        smartItem.setLabelSizeSp(14);
        smartItem.setWrapper(1);
        smartItem.setLabelBackgroundDrawable(menuIconBackground);
        motionItems.add(smartItem);

        RFACLabelItem markItem =
                new RFACLabelItem<>();
        markItem.setLabel("Stabilize");
        markItem.setResId(R.drawable.tool_estabilizar);
        markItem.setIconNormalColor(Color.parseColor("#f7c63e"));
        markItem.setIconPressedColor(Color.BLACK);
        markItem.setLabelColor(Color.parseColor("#f7c63e"));
        markItem.setWrapper(2);
        markItem.setLabelBackgroundDrawable(menuIconBackground);
        motionItems.add(markItem);

        RFACLabelItem stabItem =
                new RFACLabelItem<>();
        stabItem.setLabel("Select");
        stabItem.setResId(R.drawable.tool_remover_points);
        stabItem.setIconNormalColor(Color.parseColor("#f7c63e"));
        stabItem.setIconPressedColor(Color.BLACK);
        stabItem.setLabelColor(Color.parseColor("#f7c63e"));
        stabItem.setWrapper(3);
        stabItem.setLabelBackgroundDrawable(menuIconBackground);
        motionItems.add(stabItem);

        RFACLabelItem ItemZoom =
                new RFACLabelItem<>();
        ItemZoom.setLabel("Zoom");
        ItemZoom.setResId(R.drawable.tool_zoom);
        ItemZoom.setIconNormalColor(Color.parseColor("#f7c63e"));
        ItemZoom.setIconPressedColor(Color.BLACK);
        ItemZoom.setLabelColor(Color.parseColor("#f7c63e"));
        ItemZoom.setWrapper(4);
        ItemZoom.setLabelBackgroundDrawable(menuIconBackground);
        motionItems.add(ItemZoom);

        motionLabels.setItems(motionItems);
        motionLabels.setIconShadowRadius(5);
        motionLabels.setIconShadowColor(R.color.yellow);
        motionLabels.setIconShadowDy(5);
        motionLabels.setRight(30);

        // build ties the label list to its layout and button. The same local variable is reused
        // later for the mask menu, so motionMenu keeps this first helper.
        RapidFloatingActionHelper menu = new RapidFloatingActionHelper(activity, motionLayout, motionButton, motionLabels);
        menu.build();
        motionMenu = menu;
        motionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dim layer's visibility stands for whether the menu is open. When it is
                // showing, this tap closes the menu, hides both overlays and, with ads on, shows
                // the interstitial loaded in getInstance.
                if (PictureEditActivity.menuDim.getVisibility() == View.VISIBLE) {
                    setMenuOverlaysVisible(false);

                    if (PreferenceHelper.getBoolean("show_ads", true)) {
                        adLoader.show();
                    }
                } else {
                    // Opening path: the overlays appear before toggleContent expands the menu.
                    setMenuOverlaysVisible(true);
                }

                motionMenu.toggleContent();
            }
        });

        motionLabels.setOnRapidFloatingActionContentLabelListListener(new RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener() {
            @Override
            public void onRFACItemLabelClick(int position, RFACLabelItem itemLabel) {
                // Any item pick first closes the overlays and leaves the current tool, which hides
                // its panels and notifies the listener.
                setMenuOverlaysVisible(false);
                exitTool();

                // First-run guide. Both activity flags must be set, and they are cleared at once
                // so a later pick does not show the guide again.
                if (PictureEditActivity.guidePending && PictureEditActivity.guideEnabled) {

                    maskToolPanel.setVisibility(View.INVISIBLE);
                    PictureEditActivity.guideEnabled = false;
                    PictureEditActivity.guidePending = false;

                    TapTargetSequence showcase =
                            new TapTargetSequence(activity);

                    // All five steps target the same motion button, describing the menu entries
                    // one after another at one spot.
                    TapTarget motionStep = TapTarget.forView(activity.findViewById(R.id.rfab), "Motion",
                            "For give life and direct the effect to each point you want.");
                    motionStep.cancelable(false);
                    motionStep.dimColor(android.R.color.black);
                    motionStep.outerCircleColor(R.color.yellow);
                    motionStep.targetCircleColor(R.color.colorAccent);
                    motionStep.textColor(android.R.color.white);
                    motionStep.icon(activity.getResources().getDrawable(R.drawable.tool_movement));

                    TapTarget sequenceStep = TapTarget.forView(activity.findViewById(R.id.rfab), "Sequence",
                            "Use it to give Motion to Area in Sequence");
                    sequenceStep.cancelable(false);
                    sequenceStep.dimColor(android.R.color.black);
                    sequenceStep.outerCircleColor(R.color.yellow);
                    sequenceStep.targetCircleColor(R.color.colorAccent);
                    sequenceStep.textColor(android.R.color.white);
                    sequenceStep.icon(activity.getResources().getDrawable(R.drawable.tool_mov_sequence));

                    TapTarget stabilizeStep = TapTarget.forView(activity.findViewById(R.id.rfab), "Stabilizer",
                            "Put Point in the Portion to Which You Want to make Stable");
                    stabilizeStep.cancelable(false);
                    stabilizeStep.dimColor(android.R.color.black);
                    stabilizeStep.outerCircleColor(R.color.yellow);
                    stabilizeStep.targetCircleColor(R.color.colorAccent);
                    stabilizeStep.textColor(android.R.color.white);
                    stabilizeStep.icon(activity.getResources().getDrawable(R.drawable.tool_estabilizar));

                    TapTarget selectStep = TapTarget.forView(activity.findViewById(R.id.rfab), "Point Selecter",
                            "You Can Select Stabilize Point and Motion Which You Want to remove");
                    selectStep.cancelable(false);
                    selectStep.dimColor(android.R.color.black);
                    selectStep.outerCircleColor(R.color.yellow);
                    selectStep.targetCircleColor(R.color.colorAccent);
                    selectStep.textColor(android.R.color.white);
                    selectStep.icon(activity.getResources().getDrawable(R.drawable.tool_remover_points));

                    TapTarget zoomStep = TapTarget.forView(activity.findViewById(R.id.rfab), "Zoom",
                            "Use it to Zoom Image");
                    zoomStep.cancelable(false);
                    zoomStep.dimColor(android.R.color.black);
                    zoomStep.outerCircleColor(R.color.yellow);
                    zoomStep.targetCircleColor(R.color.colorAccent);
                    zoomStep.textColor(android.R.color.white);
                    zoomStep.icon(activity.getResources().getDrawable(R.drawable.tool_zoom));

                    TapTarget[] showcaseSteps = {
                            motionStep,
                            sequenceStep,
                            stabilizeStep,
                            selectStep,
                            zoomStep
                    };

                    showcase.targets(showcaseSteps);
                    showcase.listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceCanceled(TapTarget showcaseView) {}

                        @Override
                        public void onSequenceStep(TapTarget showcaseView, boolean changed) { }

                        @Override
                        public void onSequenceFinish() {
                            PictureEditActivity.guidePending = false;
                            PictureEditActivity.guideEnabled = false;
                        }
                    });

                    showcase.start();
                }
                // The menu is toggled closed after the pick, whether or not the guide ran.
                motionMenu.toggleContent();
                switch (position) {
                    //Motion
                    case 0:
                        // Every tool case except Zoom first ungrays the selected points and hides
                        // the delete button.
                        clearPointSelection();
                        exitTool();
                        // Motion leaves the size panel hidden; the listener gets only the mode
                        // change.
                        mode = 1;
                        listener.onMotionMode();
                        break;

                    //Sequence
                    case 1:
                        clearPointSelection();
                        exitTool();
                        mode = 5;
                        maskToolPanel.setVisibility(View.VISIBLE);
                        // The shared size bar is reinterpreted as sequence length: max 216 and
                        // progress = length − 24. The default 64 therefore shows as 40, and the
                        // full bar spans 24 to 240.
                        brushSizeBar.setMax(MAX_SEQUENCE_LENGTH - MIN_SEQUENCE_LENGTH);
                        brushSizeBar.setProgress(sequenceLength - MIN_SEQUENCE_LENGTH);
                        listener.onSequenceMode();
                        // The listener receives the current length and a fresh preview right away,
                        // before any drag.
                        listener.onSequenceLengthChanged(sequenceLength, createSequencePreview());
                        break;

                    //Stabilize
                    case 2:
                        clearPointSelection();
                        exitTool();
                        mode = 2;
                        listener.onStabilizeMode();
                        break;

                    //Select
                    case 3:
                        clearPointSelection();
                        exitTool();
                        mode = 4;
                        listener.onSelectMode();

                        break;
                    // Zoom keeps the current point selection, unlike the other tools.
                    case 4: //Zoom
                        exitTool();
                        mode = 7;
                        listener.onZoomMode();
                        break;
                    // Positions outside 0 to 4 leave the mode unchanged.
                    default:
                        break;
                }
            }

            @Override
            public void onRFACItemIconClick(int position, RFACLabelItem itemLabel) {
                // Tapping an item icon only toggles the menu, without choosing a tool.
                motionMenu.toggleContent();
            }
        });

        //MASK의 Click Event.
        RapidFloatingActionContentLabelList labelList =
                new RapidFloatingActionContentLabelList(activity);
        // Mask menu with two items. The handler below treats position 0 as Mask and position 1 as
        // Erase Mask.
        List<RFACLabelItem> maskItems =
                new ArrayList<RFACLabelItem>();

        RFACLabelItem maskItem =
                new RFACLabelItem<>();
        maskItem.setLabel("Mask");
        maskItem.setResId(R.drawable.tool_mask);
        maskItem.setIconNormalColor(Color.parseColor("#f7c63e"));
        maskItem.setIconPressedColor(Color.BLACK);
        maskItem.setLabelColor(Color.parseColor("#f7c63e"));
        maskItem.setLabelBackgroundDrawable(menuIconBackground);
        maskItem.setWrapper(0);
        maskItems.add(maskItem);

        RFACLabelItem eraseItem =
                new RFACLabelItem<>();
        eraseItem.setLabel("Erase Mask");
        eraseItem.setResId(R.drawable.tool_delete_mask);
        eraseItem.setIconNormalColor(Color.parseColor("#f7c63e"));
        eraseItem.setIconPressedColor(Color.BLACK);
        eraseItem.setLabelColor(Color.parseColor("#f7c63e"));
        eraseItem.setLabelBackgroundDrawable(menuIconBackground);
        eraseItem.setWrapper(1);
        maskItems.add(eraseItem);

        labelList.setItems(maskItems);
        labelList.setIconShadowRadius(5);
        labelList.setIconShadowColor(R.color.yellow);
        labelList.setIconShadowDy(5);
        labelList.setRight(50);

        menu = new RapidFloatingActionHelper(activity, maskLayout, maskButton, labelList);
        menu.build();
        maskMenu = menu;

        labelList.setOnRapidFloatingActionContentLabelListListener(new RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener() {
            @Override
            public void onRFACItemLabelClick(int p, RFACLabelItem x) {
                // Here exitTool runs before the overlays are hidden; both happen before the guide
                // and the mode switch.
                exitTool();
                setMenuOverlaysVisible(false);
                // The mask guide also needs canMask. Unlike the motion guide, it leaves the
                // activity flags set, so it can reappear on later picks until one sequence
                // finishes and canMask turns false.
                if (PictureEditActivity.guidePending && PictureEditActivity.guideEnabled && canMask) {
                    maskToolPanel.setVisibility(View.INVISIBLE);
                    TapTargetSequence showcase =
                            new TapTargetSequence(activity);

                    TapTarget maskStep = TapTarget.forView(activity.findViewById(R.id.rfab2), "Mask",
                            "To Draw Mask on Portion to Which You Don't Want to give Movement");
                    maskStep.cancelable(false);
                    maskStep.dimColor(android.R.color.black);
                    maskStep.outerCircleColor(R.color.yellow);
                    maskStep.targetCircleColor(R.color.colorAccent);
                    maskStep.textColor(android.R.color.white);
                    maskStep.icon(activity.getResources().getDrawable(R.drawable.tool_mask));

                    TapTarget eraseStep = TapTarget.forView(activity.findViewById(R.id.rfab2), "Erase Mask",
                            "Erase mask");
                    eraseStep.cancelable(false);
                    eraseStep.dimColor(android.R.color.black);
                    eraseStep.outerCircleColor(R.color.yellow);
                    eraseStep.targetCircleColor(R.color.colorAccent);
                    eraseStep.textColor(android.R.color.white);
                    eraseStep.icon(activity.getResources().getDrawable(R.drawable.tool_delete_mask));

                    TapTarget[] showcaseSteps = {
                            maskStep,
                            eraseStep
                    };

                    showcase.targets(showcaseSteps);
                    showcase.listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceCanceled(TapTarget showcaseView) {}

                        @Override
                        public void onSequenceStep(TapTarget showcaseView, boolean changed) { }

                        @Override
                        public void onSequenceFinish() {
                            canMask = false;
                        }
                    });

                    showcase.start();
                }

                maskMenu.toggleContent();

                switch (p) {
                    //Mask
                    case 0:
                        clearPointSelection();
                        exitTool();
                        mode = 3;
                        maskToolPanel.setVisibility(View.VISIBLE);
                        // A bar range of 0 to 97 maps to brush radius 3 to 100, so brushSize 20
                        // shows as progress 17.
                        brushSizeBar.setMax(97);
                        brushSizeBar.setProgress(brushSize - 3);
                        listener.onMaskMode();
                        break;

                    //Erase Mask
                    case 1:
                        clearPointSelection();
                        exitTool();
                        eraseMaskSelected = true;
                        mode = 6;
                        maskToolPanel.setVisibility(View.VISIBLE);
                        brushSizeBar.setMax(97);
                        brushSizeBar.setProgress(brushSize - 3);
                        listener.onEraseMaskMode();
                        break;

                    default:
                        // Returning here skips the brush notice below, which only the two mask
                        // cases send.
                        return;
                }

                // Both mask tools end by sending the current radius and a cursor bitmap, red for
                // mask or green for erase.
                listener.onBrushChanged(getBrushSize(), createCursorBitmap());
            }

            @Override
            public void onRFACItemIconClick(int p, RFACLabelItem x) {}
        });

        //MaskTool에 이벤트 부여.
        brushSizeBar = activity.findViewById(R.id.seeksizeofBrush);
        // One listener serves both meanings of the bar, chosen by the mode at the moment of the
        // change.
        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setMax and setProgress calls in the mode switches fire this with fromUser
                // false. Returning keeps those intermediate values, such as a progress clamped by
                // a smaller max, from overwriting brushSize or sequenceLength.
                if (!fromUser) {
                    return;
                }

                // Modes other than 3, 5 and 6 ignore the bar.
                switch (mode) {
                    case 3:
                    case 6:
                        // Progress 17 gives radius 20, the starting brush size.
                        brushSize = progress + 3;
                        listener.onBrushChanged(brushSize, createCursorBitmap());
                        break;

                    case 5:
                        // Progress 40 gives length 64, the starting sequence length.
                        sequenceLength = progress + MIN_SEQUENCE_LENGTH;
                        listener.onSequenceLengthChanged(sequenceLength, createSequencePreview());
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent on every release, in any mode, with a null preview to mark the end of the
                // drag.
                listener.onSequenceLengthChanged(sequenceLength, null);
            }
        });

        //Motion과의 Velocity Tool과의 연관 관계.
        tempoBar = activity.findViewById(R.id.seekTempoVelocidade);
        // Progress 0 to 8000 maps to a duration of 10000 down to 2000 milliseconds.
        tempoBar.setMax(8000);
        tempoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The duration is derived before the fromUser check, so setProgress calls from
                // setDuration update it too. For example, progress 3000 gives 10000 − round(3000 /
                // 8000 × 8000) = 7000 milliseconds.
                duration = 10000 - Math.round((float) progress / seekBar.getMax() * 8000);
                if (!b) {
                    return;
                }

                // At most one decimal place, shown in the device's number format, so 6500
                // milliseconds appears as 6.5s.
                NumberFormat formatter = NumberFormat.getInstance();
                formatter.setMaximumFractionDigits(1);

                // A fresh transparent bitmap, sized to the preview view, is drawn for each user
                // change.
                Bitmap newImage = Bitmap.createBitmap(
                        previewImage.getWidth(),
                        previewImage.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newImage);

                Paint strokePaint = new Paint();

                int halfWidth = newImage.getWidth() / 2;
                int halfHeight = newImage.getHeight() / 2;

                Paint textPaint = new Paint();
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(40);
                textPaint.setFakeBoldText(true);
                // The baseline is the vertical center minus half of descent plus ascent. Because
                // ascent is negative, this centers the glyphs themselves rather than the baseline.
                canvas.drawText((formatter.format(duration / 1000f) + "s"),
                        Math.round(canvas.getWidth() / 2f),
                        Math.round(canvas.getHeight() / 2f -
                                (textPaint.descent() + textPaint.ascent()) / 2
                        ),
                        textPaint
                );

                // Only user drags reach this point, so programmatic changes neither redraw the
                // preview nor send onDurationChanging.
                previewImage.setImageBitmap(newImage);
                listener.onDurationChanging(duration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The preview is visible only between touch start and release.
                previewImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                previewImage.setVisibility(View.INVISIBLE);
                // The final duration goes to the listener once, on release.
                listener.onDurationChanged(duration);
            }
        });

        // These panels are looked up after the listeners above are registered. That works because
        // the handlers read the fields only when they later run.
        maskToolPanel = activity.findViewById(R.id.subToolTamMascara);
        maskToolPanel.setVisibility(View.INVISIBLE);

        velocityPanel = activity.findViewById(R.id.subToolVelocityPreview);
        velocityPanel.setVisibility(View.INVISIBLE);



        //Clear all
        brushLayer.clear();
        // The mask paint takes the alpha field, so the drawn mask and BrushLayer.getAlpha agree
        // with getMaskAlpha.
        brushLayer.setAlpha(alpha);

        // A fresh setup leaves velocity editing off.
        editingVelocity = false;
    }

    /**
     * Enable or disable button delete.
     *
     * @param enabled set true to enable otherwise set false
     */
    public void setDeleteButtonVisible(boolean enabled) {
        deleteButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Enable or disable showing Cursor.
     *
     * @param enabled set true to enable otherwise set false
     */
    public void setShowCursor(boolean enabled) {
        this.showCursor = enabled;
    }

    /**
     * Sets the mask from a bitmap, or clears it when the bitmap is null.
     *
     * @param bitmap Bitmap to create mask
     */
    public void setMask(Bitmap bitmap) {
        // A null bitmap means no mask. The layer drops its bitmap, and the next stroke starts a
        // new one.
        if (bitmap == null) {
            brushLayer.clear();
        } else {
            // The layer keeps a mutable copy, so later strokes do not draw into the caller's
            // bitmap.
            brushLayer.setMask(bitmap);
        }
    }

    /**
     * Selects the points inside the area; a small area also selects the points near its start.
     *
     * @param startPoint Starting Point
     * @param endPoint   Ending Point
     * @param scale      scale applied to the selection distance
     */
    public void selectArea(
            final PointMarker startPoint,
            final PointMarker endPoint,
            final float scale) {

        // The corners are kept as given so drawOverlay can draw the dashed rectangle between them.
        selectionStart = startPoint;
        selectionEnd = endPoint;

        // The rectangle is normalized with min and max on each axis, so dragging in any direction
        // covers the same area. Corners are rounded to whole pixels.
        final Rect marqueeRect = new Rect(
                Math.round(endPoint.getStartX() < startPoint.getStartX() ? endPoint.getStartX()
                        : startPoint.getStartX()),
                Math.round(endPoint.getStartY() < startPoint.getStartY() ? endPoint.getStartY()
                        : startPoint.getStartY()),
                Math.round(endPoint.getStartX() > startPoint.getStartX() ? endPoint.getStartX()
                        : startPoint.getStartX()),
                Math.round(endPoint.getStartY() > startPoint.getStartY() ? endPoint.getStartY()
                        : startPoint.getStartY()));

        hasSelection = true;
        PointManager.getInstance().forEachPoint(new PointManager.PointCallback() {
            @Override
            public void onPoint(PointMarker point) {
                // Each point is grayed if its rounded position lies inside and ungrayed otherwise,
                // so a new drag replaces the previous selection. Rect.contains excludes the right
                // and bottom edges.
                point.setGrayed(marqueeRect.contains(
                        Math.round(point.getStartX()),
                        Math.round(point.getStartY())));
            }
        });

        // A short drag counts as a tap. If the corners are at most 20 × scale apart, points within
        // that distance of the start are grayed as well; scale 1.5 gives a reach of 30.
        if (startPoint.distanceTo(endPoint) <= (double) scale * 20.0) {
            PointManager.getInstance().forEachPoint(new PointManager.PointCallback() {
                @Override
                public void onPoint(PointMarker point) {
                    if (point.isWithin(startPoint, (double) scale * 20.0)) {
                        point.setGrayed(true);
                        // Only this tap branch shows the delete button, and it does so for each
                        // matching point.
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Enable or disable selection.
     *
     * @param enabled set true to enable otherwise set false
     */
    public void setHasSelection(boolean enabled) {
        // Clearing this hides the dashed rectangle but leaves the grayed points as they are.
        hasSelection = enabled;
    }

    /**
     * Sets the tool listener.
     *
     * @param listener the listener
     */
    public void setListener(BrushToolListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the motion and mask buttons.
     *
     * @param toggle set true to show otherwise set false
     */
    public void setToolButtonsVisible(boolean toggle) {
        motionButton.setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
        maskButton.setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides both menu overlays of the edit screen.
     *
     * @param noEarseMode set true to show otherwise set false
     */
    public void setMenuOverlaysVisible(boolean noEarseMode) {
        // Both overlays get one visibility here. The motion button reads it back through menuDim
        // to tell whether its menu is open.
        PictureEditActivity.menuOverlay.setVisibility(noEarseMode ? View.VISIBLE : View.INVISIBLE);
        PictureEditActivity.menuDim.setVisibility(noEarseMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Disable or enable velocity.
     *
     * @param toggle set true to enable otherwise set false
     */
    public void setVelocityPanelVisible(boolean toggle) {
        velocityPanel.setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets duration of Motion.
     *
     * @param duration duration of animation in millisecond
     */
    public void setDuration(int duration) {
        // The field is set directly here and then again through the bar listener. For durations
        // from 2000 to 10000 the listener derives the same value.
        this.duration = duration;
        // The bar is set to 1, then 2, then the target. A SeekBar reports only actual changes, so
        // moving it first makes the last call fire the listener in most cases. The target is 10000
        // − duration, for example 6000 becomes progress 4000, and the bar clamps it to 0–8000.
        tempoBar.setProgress(1);
        tempoBar.setProgress(2);
        tempoBar.setProgress(10000 - duration);
    }

    /**
     * Exit the tool.
     */
    public void exitTool() {
        // Leaving a tool hides both sub panels and ends velocity editing; the point selection and
        // the mode stay as they are.
        editingVelocity = false;
        maskToolPanel.setVisibility(View.INVISIBLE);
        velocityPanel.setVisibility(View.INVISIBLE);

        // The listener may still be unset here, so it is checked first.
        if (listener != null) {
            listener.onToolExit();
        }
    }

    /**
     * Hides the tool panels; the delete button also removes the selection.
     *
     * @param view the view
     */
    @Override
    public void onClick(View view) {

        // Every click hides the panels and the delete button first.
        maskToolPanel.setVisibility(View.INVISIBLE);
        velocityPanel.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        // A click on any view other than the delete button just returns to zoom mode 7.
        if (view.getId() != R.id.btnDelete) {
            mode = 7;
            return;
        }
        // Delete leaves the current tool, then asks the listener to remove the grayed points.
        exitTool();
        listener.onDeleteSelected();
    }

    /**
     * Paints the mask at the position.
     *
     * @param x    The Current Touch Position X, y are the coordinates
     * @param y    the y
     * @param zoom the zoom
     * @return the area newly covered by the mask
     */
    public Bitmap paintMask(float x, float y, float zoom) {
        // The touch position is kept so drawOverlay can draw the cursor ring there.
        touchX = x;
        touchY = y;
        // x and y are in mask pixels. The layer divides the brush radius by zoom so the stroke
        // matches the on-screen brush.
        return brushLayer.addCircle(
                touchX,
                touchY,
                zoom);
    }

    /**
     * Erases the mask at the position.
     *
     * @param x    The Current Touch Position X, y are the coordinates
     * @param y    the y
     * @param zoom the zoom
     * @return the erased part of the mask, or null when there is no mask
     */
    public Bitmap eraseMask(float x, float y, float zoom) {
        // Stored as in paintMask, so the cursor ring follows the eraser.
        touchX = x;
        touchY = y;
        return brushLayer.removeCircle(
                touchX,
                touchY,
                zoom);
    }

    /**
     * Deselects all points and hides the delete button.
     */
    public void clearPointSelection() {
        // Ungrays every point, undoing both passes of selectArea.
        PointManager.getInstance().forEachPoint(new PointManager.PointCallback() {
            @Override
            public void onPoint(PointMarker point) {
                point.setGrayed(false);
            }
        });

        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the blur filter of the brush for the zoom.
     *
     * @param ratio the zoom
     * @return the blur filter, or null when there is no layer
     */
    public BlurMaskFilter getBlurFilter(float ratio) {
        // Returns null before the first setupTools. Otherwise it builds a new filter sized for the
        // brush at this zoom.
        if (brushLayer != null) {
            return brushLayer.createBlurFilter(ratio);
        }

        return null;
    }

    /**
     * Callbacks of the brush tools.
     */
    public interface BrushToolListener {

        /**
         * Called when the motion tool is selected.
         */
        void onMotionMode();

        /**
         * Called when the stabilize tool is selected.
         */
        void onStabilizeMode();

        /**
         * Called when the select tool is selected.
         */
        void onSelectMode();

        /**
         * Called when the mask tool is selected.
         */
        void onMaskMode();

        /**
         * Called when the erase mask tool is selected.
         */
        void onEraseMaskMode();

        /**
         * Called when the sequence tool is selected.
         */
        void onSequenceMode();

        /**
         * Called when the zoom tool is selected.
         */
        void onZoomMode();

        /**
         * Called when the mask brush changes, with the size and a cursor preview.
         */
        void onBrushChanged(int size, Bitmap cursor);

        /**
         * Called when editing the velocity starts.
         */
        void onVelocityEdit();

        /**
         * Called when the current tool is left.
         */
        void onToolExit();

    /**
     * Called when the delete button is clicked.
     */
        void onDeleteSelected();

        /**
         * Called while the duration seek bar is dragged.
         */
        void onDurationChanging(int duration);

        /**
         * Called when the duration seek bar is released.
         */
        void onDurationChanged(int duration);

        /**
         * Called when the sequence length changes; the preview is null when dragging stops.
         */
        void onSequenceLengthChanged(int size, Bitmap brush);
    }

    /**
     * Ad listener that does nothing when the interstitial ends.
     */
    static class EmptyAdListener implements InterstitialAdManager.AdFinishedListener {

        @Override
        public void onAdFinished() {
        }
    }

    /**
     * Holds the mask bitmap and the paints that draw it.
     */
    private class BrushLayer {

        /**
         * Paint for strokes into the mask and into each per-stroke result bitmap. Its blend mode
         * is switched from step to step.
         */
        private Paint brushPaint;

        /**
         * Paint used only to draw the finished mask onto frames: red, alpha 150 and a fixed blur.
         */
        private Paint maskPaint;

        /**
         * Image-sized ARGB mask. It is null until the first addCircle or setMask, and again after
         * clear.
         */
        private Bitmap mask;

        /**
         * Canvas over mask. addCircle and setMask create it together with the bitmap.
         */
        private Canvas maskCanvas;

        private BlurMaskFilter blurFilter;

        /**
         * Blur radius as a fraction of the on-image brush radius.
         */
        private float blurRatio = 0.1f;

        protected BrushLayer() {
            this.brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Initial filter with radius 0.1. The brush paint's filter is replaced on every
            // stroke, while the mask paint keeps this one.
            this.blurFilter = new BlurMaskFilter(blurRatio, BlurMaskFilter.Blur.NORMAL);

            this.maskPaint.setAntiAlias(true);
            this.maskPaint.setFilterBitmap(true);
            this.maskPaint.setStyle(Paint.Style.FILL);

            this.maskPaint.setAlpha(150);
            this.maskPaint.setColor(Color.RED);
            // SRC_OVER blends the mask over whatever the frame already holds.
            this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            this.maskPaint.setMaskFilter(blurFilter);

            //Paint 초기화.
            this.brushPaint.setStyle(Paint.Style.FILL);
            this.brushPaint.setFilterBitmap(true);
            this.brushPaint.setColor(Color.RED);

            this.brushPaint.setMaskFilter(blurFilter);
        }

        /**
         * Adds a circle to the mask, creating the mask first if needed.
         *
         * @param x    the Touch Position X, y are the coordinates
         * @param y    the y
         * @param zoom the zoom
         * @return the part of the circle that was not masked before
         */
        public Bitmap addCircle(float x, float y, float zoom) {
            // The mask is created on the first stroke, at the image size reported by PointManager.
            if (mask == null) {
                this.mask = Bitmap.createBitmap(
                        PointManager.getImageWidth(),
                        PointManager.getImageHeight(),
                        Bitmap.Config.ARGB_8888);
                this.maskCanvas = new Canvas(mask);
            }

            // The blur scales with the stroke: brush 20 at zoom 2 gives a circle of radius 10 with
            // blur 1.
            brushPaint.setMaskFilter(createBlurFilter(zoom));

            //Circle minus the existing mask.
            Bitmap recovery = Bitmap.createBitmap(
                    mask.getWidth(),
                    mask.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas recoveryCanvas = new Canvas(recovery);

            // Resets to plain drawing, since the previous stroke left a blend mode set on this
            // paint.
            brushPaint.setXfermode(null);
            // The radius is brushSize / zoom in image pixels, so the brush keeps its on-screen
            // size as zoom grows.
            recoveryCanvas.drawCircle(
                    x,
                    y,
                    getBrushSize() * (1 / zoom),
                    brushPaint);

            // DST_OUT removes from the circle every pixel the mask already covers, in proportion
            // to the mask's alpha.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            recoveryCanvas.drawBitmap(mask, 0, 0, brushPaint);

            //Paint the circle into the mask.
            brushPaint.setXfermode(null);
            // The circle is added to the mask only after the difference is taken. Doing it first
            // would leave the result empty.
            maskCanvas.drawCircle(
                    x,
                    y,
                    getBrushSize() * (1 / zoom),
                    brushPaint);

            // The returned bitmap is full image size, not just the circle's bounds.
            return recovery;
        }

        /**
         * Clear all mask.
         */
        public void clear() {

            // Only the bitmap reference is dropped. maskCanvas still points at the old bitmap
            // until addCircle or setMask replaces both.
            if (mask == null) {
                return;
            }
            mask = null;
        }

        /**
         * Removes a circle from the mask.
         *
         * @param x    the Touch Position X, y are the coordinates
         * @param y    the y
         * @param zoom the zoom
         * @return the removed part of the mask, or null when there is no mask
         */
        public Bitmap removeCircle(float x, float y, float zoom) {
            // There is nothing to erase before the first stroke.
            if (mask == null) {
                return null;
            }

            //Bitmap that receives the removed part of the mask.
            Bitmap recovery = Bitmap.createBitmap(
                    mask.getWidth(),
                    mask.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas recoveryCanvas = new Canvas(recovery);

            brushPaint.setMaskFilter(createBlurFilter(zoom));

            //Draw the circle, with the CLEAR mode of an earlier erase reset.
            brushPaint.setXfermode(null);
            recoveryCanvas.drawCircle(
                    x,
                    y,
                    getBrushSize() * (1 / zoom),
                    brushPaint);

            //Keep only the masked part of the circle.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // DST_IN keeps circle pixels only where the mask has coverage, which gives the part
            // about to be removed.
            recoveryCanvas.drawBitmap(mask, 0, 0, brushPaint);

            //Clear the circle from the mask.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // CLEAR zeroes the mask inside the blurred circle. The mode stays on brushPaint until
            // the next stroke resets it.
            maskCanvas.drawCircle(
                    x,
                    y,
                    getBrushSize() * (1 / zoom),
                    brushPaint);
            return recovery;
        }

        /**
         * Gets Mask Alpha.
         *
         * @return the mask alpha
         */
        public int getAlpha() {
            return this.maskPaint.getAlpha();
        }

        /**
         * Creates the blur filter for the brush size at the zoom.
         *
         * @param zoom the zoom
         * @return the blur filter
         */
        public BlurMaskFilter createBlurFilter(float zoom) {
            // The radius is brushSize / zoom × 0.1, so brush 40 at zoom 1 gives 4.
            return new BlurMaskFilter(
                    getBrushSize() * (1f / zoom) * blurRatio,
                    BlurMaskFilter.Blur.NORMAL);
        }

        /**
         * Gets the mask color.
         *
         * @return the color
         */
        public int getColor() {
            return this.maskPaint.getColor();
        }

        /**
         * Draws the mask onto the result bitmap.
         *
         * @param result the target bitmap
         */
        public void drawOnto(Bitmap result) {
            // Without a mask, the frame is left unchanged.
            if (this.mask != null) {
                Canvas canvas = new Canvas(result);
                // Drawn at 0,0 with maskPaint, so the paint's alpha fades the mask and the frame
                // must share the mask's pixel grid.
                canvas.drawBitmap(this.mask, 0, 0, this.maskPaint);
            }
        }

        /**
         * Alpha settings.
         *
         * @param alpha Alpha
         */
        public void setAlpha(int alpha) {
            this.maskPaint.setAlpha(alpha);
        }

        /**
         * Sets the mask to a mutable copy of the given bitmap.
         *
         * @param m the source bitmap
         */
        public void setMask(Bitmap m) {
            // A mutable ARGB_8888 copy is needed because a Canvas can wrap only a mutable bitmap.
            this.mask = m.copy(Bitmap.Config.ARGB_8888, true);
            this.maskCanvas = new Canvas(mask);
        }
    }

    /**
     * Motion duration in milliseconds.
     */
    public int duration = 10000;
}
