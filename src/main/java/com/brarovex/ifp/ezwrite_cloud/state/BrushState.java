/*
 * Acts as the drawing touch state: each touch event goes to whichever pen mode the style code
 * selects (903 normal, 904 dual color, 905 brush). It builds all four modes at construction and
 * starts in normal mode. A static Handler receives redraw and reset messages and remote line data,
 * which go to the remote pen mode rather than through touch dispatch.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.DiagramWidget;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.FitGroup;
import com.brarovex.ifp.ezwrite_cloud.data.LineDataBean;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

public class BrushState extends AbstractState {
    private final static String TAG = BrushState.class.getSimpleName();

    public final static int NORMAL_PEN_MODE = 0;
    public final static int DUAL_PEN_1_MODE = 1;
    public final static int DUAL_PEN_2_MODE = 2;
    public final static int BRUSH_PEN_MODE = 3;

    private DualPenMode mDualPenMode;
    private NormalPenMode mNormalPenMode;
    private AbstractPenMode mCurrentPenMode;
    private DiagramWidget mDiagramWidget;
    //draw task
    private FitGroup mFitGroup;

    private int mPenStyle;
    private BrushPenMode mBrushPenMode;
    private RemotePenMode mRemotePenMode;

    /**
     * This static handler is replaced each time a BrushState is built, so messages reach the most
     * recently built instance.
     */
    public static Handler sHandler;

    @SuppressLint("HandlerLeak")
    public BrushState(StateHolder stateHolder, DiagramWidget diagramWidget) {
        super(stateHolder);
        mDiagramWidget = diagramWidget;
        mFitGroup = new FitGroup();
        initHandler();
        mNormalPenMode = new NormalPenMode(stateHolder);
        mDualPenMode = new DualPenMode(stateHolder);
        mBrushPenMode = new BrushPenMode(stateHolder);
        mRemotePenMode = new RemotePenMode(stateHolder);
        mCurrentPenMode = mNormalPenMode;
        // normal pen style
        mPenStyle = 903;
    }

    /**
     * For non-brush styles, motion touch is turned on for the whole gesture and turned off again
     * in touchUp.
     */
    @Override
    protected void touchDown(MotionEvent event) {
        // 905: brush pen style
        if (mPenStyle != 905) {
            // make all the view at the top layout can touch event.
            UtilityKt.allMotionTouchEnable(true);
        }
        mCurrentPenMode.onPenDown(event);
    }

    /**
     * Each extra finger also triggers onPenDown, and each mode applies its own pointer-id limit.
     */
    @Override
    protected void touchPointerDown(MotionEvent event) {
        mCurrentPenMode.onPenDown(event);
    }


    @Override
    protected void touchMove(MotionEvent event) {
        mCurrentPenMode.onPenMove(event);
    }

    @Override
    protected void touchPointerUp(MotionEvent event) {
        mCurrentPenMode.onPenUp(event);
    }

    @Override
    protected void touchUp(MotionEvent event) {
        mCurrentPenMode.onPenUp(event);
        if (mPenStyle != 905) {
            // at the last we need to recovery the view touch event.
            UtilityKt.allMotionTouchEnable(false);
        }
    }

    /**
     * Both the normal and brush types set the color on both modes, so the two always share one
     * color; dual types set only one of the two dual colors.
     */
    public void setPenColor(int color, int type) {
        switch (type) {
        case BRUSH_PEN_MODE:
        case NORMAL_PEN_MODE:
            mNormalPenMode.setPenColor(color);
            mBrushPenMode.setPenColor(color);
            break;

        case DUAL_PEN_1_MODE:
            mDualPenMode.setDualColor1(color);
            break;

        case DUAL_PEN_2_MODE:
            mDualPenMode.setDualColor2(color);
            break;

        default:
            break;
        }
    }

    /**
     * An unknown style is still stored, but the current mode stays the same.
     */
    public void setPenStyle(int style) {
        mPenStyle = style;
        // 903: normal, 904: double color, 905: brush
        if (style == 903) {
            mCurrentPenMode = mNormalPenMode;
        } else if (style == 904) {
            mCurrentPenMode = mDualPenMode;
        } else if (style == 905) {
            mCurrentPenMode = mBrushPenMode;
        }
    }

    public int getPenStyle() {
        return mPenStyle;
    }

    public int getPenColor(int penMode) {
        switch (penMode) {
        case NORMAL_PEN_MODE:
            return mNormalPenMode.penColor();
        case DUAL_PEN_1_MODE:
            return mDualPenMode.dualColor1();
        case DUAL_PEN_2_MODE:
            return mDualPenMode.dualColor2();
        case BRUSH_PEN_MODE:
            return mBrushPenMode.penColor();
        default:
            // Any unknown mode returns white.
            return Color.WHITE;
        }
    }

    /**
     * Only the normal mode's width changes; the brush mode sizes itself from touch input.
     */
    public void setPenWidth(int width) {
        mNormalPenMode.setPenWidth(width);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that runs the constructor, so
        // messages are handled on that thread.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 901:
                        EzLog.d(TAG, "PEN_RE_ADD_STROKE");
                        //Let ContentCenter refresh data with mFitGroup which records the task need to be redraw.
                        mFitGroup = new FitGroup();
                        mStateHolder.getContentCenter().reAddStroke(mFitGroup , mDiagramWidget);
                        break;
                    case 902:
                        EzLog.d(TAG, "PEN_CLEAR_STROKE");
                        // Only the FitGroup is replaced; unlike 901, nothing is redrawn.
                        mFitGroup = new FitGroup();
                        break;
                    case 1001:
                        // line drawn remotely
                        mRemotePenMode.drawLine(msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Remote lines delivered directly, not by message, also go to the remote pen mode.
     */
    public void drawIfpLineBack(LineDataBean mLineBean) {
        mRemotePenMode.drawIfpLine(mLineBean);
    }
}
