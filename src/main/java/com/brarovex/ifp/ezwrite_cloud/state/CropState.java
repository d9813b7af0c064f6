/*
 * Routes touch events on the crop overlay to a CropView. touchDown asks the view which area was
 * hit, stores that code and shows the hit button as pressed. touchUp clears the pressed state and
 * runs the matching action. touchMove forwards each move with the stored code so the view can
 * react to dragging. The code from touch down must survive until touchUp, because touchUp does not
 * hit-test again.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.CropView;
import com.brarovex.ifp.ezwrite_cloud.view.CropViewDelegate;

public class CropState extends AbstractState {

    private static final String TAG = CropState.class.getSimpleName();

    private CropView mCropView;
    /**
     * Hit-area code from CropView.touchWhere at touch down; touchMove and touchUp read it for the
     * rest of the gesture, and it may be rewritten to 1325 on the way.
     */
    private int mTouchWhere;

    public CropState(StateHolder stateHolder, CropView cropView) {
        super(stateHolder);

        mCropView = cropView;
    }

    @Override
    protected void touchDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        mTouchWhere = mCropView.touchWhere(x, y);

        switch (mTouchWhere) {
            case 1324:
                mCropView.clickCancel(true);
                break;
            case 1320:
                // When Utility.isFastDoubleClick(1500L) reports a repeat press, the code becomes
                // 1325, which touchUp has no case for, so neither the pressed state nor
                // saveScreenshot happens for this press.
                if (Utility.isFastDoubleClick(1500L)) {
                    mTouchWhere = 1325;
                    break;
                }

                mCropView.clickSave(true);
                break;
            case 1321:
                mCropView.clickExport(true);
                break;
            case 1322:
                mCropView.clickFullScreen(true);
                break;
            case 1323:
                mCropView.clickPartialScreen(true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void touchPointerDown(MotionEvent event) {
        // An extra finger swaps the code for 1325, so lifting runs no button action even if the
        // first finger started on one.
        mTouchWhere = 1325;
    }

    @Override
    protected void touchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        mCropView.handleTouchEvent(mTouchWhere, x, y);
        mCropView.summon(event);
    }

    @Override
    protected void touchUp(MotionEvent event) {
        // The delegate can be null; then save and export only reset the button state and nothing
        // is saved or exported.
        CropViewDelegate delegate = mCropView.getFloatScreenActivityListener();
        switch (mTouchWhere) {
            case 1324:
                mCropView.clickCancel(false);
                mCropView.cancel();
                break;
            case 1320:
                mCropView.clickSave(false);
                if (delegate != null) {
                    delegate.saveScreenshot();
                }
                break;
            case 1321:
                mCropView.clickExport(false);
                if (delegate != null) {
                    delegate.exportScreenshotToEZwrite();
                }
                break;
            case 1322:
                mCropView.clickFullScreen(false);
                mCropView.fullScreen();
                break;
            case 1323:
                mCropView.clickPartialScreen(false);
                mCropView.partialScreen();
                break;
        }

    }

    public boolean isShow() {
        return mCropView.isShow();
    }

    /**
     * Brings the view up and switches it to full-screen cropping without any touch.
     */
    public void setToFullscreen() {
        mCropView.summon();
        mCropView.fullScreen();
    }
}
