/*
 * Keeps a view floating above other apps as a system overlay that the user can drag after holding
 * a finger on it for a moment. onCreate applies the locale and then builds the window in a fixed
 * order: it gets the window manager, fills the layout params through setupLayoutParams, inflates
 * the view through setupFloatingWindow, adds it to the window manager, and looks up the inner
 * layout through setupBaseLayout. Subclasses can override these protected hooks. The touch
 * listener, updateViewLayout and the setup hooks all share mLayoutParams. onDestroy takes the
 * overlay off the screen.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

public class BaseService extends Service {
    protected WindowManager.LayoutParams mLayoutParams;
    protected View mFloatingWindow;
    private WindowManager mWindowManager;
    /**
     * Last raw screen position of the finger; each move measures its delta from here and then
     * advances it.
     */
    private float mScreenX, mScreenY;
    protected View mBaseLayout;
    /**
     * Becomes true once a finger has stayed down for 200 ms; move events drag the window only
     * while it is set, and lifting the finger resets it.
     */
    private boolean mSelectionMode;


    @Override
    public void onCreate() {
        // Runs before anything is inflated, so the floating window's strings come from the chosen
        // locale.
        UtilityKt.updateLocaleResource(getResources());
        super.onCreate();

        createFloatingWindow();
    }

    @Override
    public void onDestroy() {
        // Takes the overlay off the window manager; otherwise it would stay on screen after the
        // service ends.
        if (mFloatingWindow != null)
            mWindowManager.removeView(mFloatingWindow);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and can only be started.
        return null;
    }


    @SuppressLint("ClickableViewAccessibility")
    private void createFloatingWindow() {
        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        // The params object has to exist before setupLayoutParams, because that hook only assigns
        // fields on it.
        mLayoutParams = new WindowManager.LayoutParams();
        setupLayoutParams();

        setupFloatingWindow();
        // setupFloatingWindow has to run first because it assigns the view added here;
        // setupBaseLayout then looks inside that view.
        mWindowManager.addView(mFloatingWindow, mLayoutParams);

        setupBaseLayout();
        // Long press then drag moves the floating window
        mFloatingWindow.setOnTouchListener(new View.OnTouchListener() {
            private boolean isLongPress = false;
            private int longClickDuration = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The delayed runnable turns on drag mode only if ACTION_UP has not
                        // cleared isLongPress within 200 ms. A quick tap therefore never moves the
                        // window.
                        isLongPress = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isLongPress)
                                    mSelectionMode = true;
                            }
                        }, longClickDuration);

                        // Sets the starting point so that the first move delta is measured from
                        // where the press began.
                        mScreenX = event.getRawX();
                        mScreenY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mSelectionMode) {
                            // Example: the previous point is (100,200) and the new raw point is
                            // (130,190), so dx is 30 and dy is -10, and the window moves 30 right
                            // and 10 up.
                            float dx = event.getRawX() - mScreenX;
                            float dy = event.getRawY() - mScreenY;

                            mScreenX = event.getRawX();
                            mScreenY = event.getRawY();

                            mLayoutParams.x += (int) dx;
                            mLayoutParams.y += (int) dy;
                            updateViewLayout();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mSelectionMode = false;
                        isLongPress = false;
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    protected void setupLayoutParams() {
        // Android O and later need TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_TOAST here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL send key input and touches outside the view to the
        // windows behind it. LAYOUT_NO_LIMITS lets the window be dragged partly off screen.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // With CENTER gravity, x and y are offsets from the screen centre, so the window starts
        // centred at (0,0).
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected void setupFloatingWindow() {
        // The view is inflated with no parent because the window manager attaches it directly.
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.floating_window, null);
    }

    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.base_layout);
    }

    /**
     * Changing mLayoutParams has no visible effect until it is pushed to the window manager here.
     */
    protected void updateViewLayout() {
        mWindowManager.updateViewLayout(mFloatingWindow, mLayoutParams);
    }
}
