package com.brarovex.ifp.ezwrite_cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.state.SelectState;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

/**
 * A picture on a page, which the user moves, scales (corner handle) and turns (top handle); or,
 * made with the context alone, the selection frame around selected strokes, whose handles delete,
 * turn and recognise the selection through SelectState.
 */
public class PhotoView extends DrawItemView {
    /** Longest side a picture is decoded at. */
    private static final int MAX_DECODE_SIDE = 4096;
    /** Duo-mode event of item turns and of turns of the selected strokes. */
    private static final int EVENT_ROTATION = 1021;

    /**
     * True for the selection frame. It always takes touches and shows handles, and its handles act
     * on the selected strokes, not on itself.
     */
    private final boolean mIsFrame;
    private ImageView mImage;
    private String mUrl;
    private float mBaseDegrees;
    /**
     * The width already added by this touch's scale drag; each move applies only the difference.
     */
    private int mScaled;
    /**
     * Used by the frame's turn: its centre on screen, and the finger's angle at the last turn
     * sent, in degrees.
     */
    private float mCenterX, mCenterY, mLastAngle;

    /** The selection frame of selected strokes: hidden until a selection places it. */
    public PhotoView(Context context) {
        super(context, HANDLE_DELETE, HANDLE_ROTATE, HANDLE_RECOGNIZE);
        mIsFrame = true;
        mView.setVisibility(View.INVISIBLE);
    }

    /**
     * A picture from a file, centred on the screen, its height kept between the screen's picture
     * limits. The path may still be URL-encoded. Throws NullPointerException when the file is no
     * picture.
     */
    public PhotoView(Context context, FrameLayout mainScreen, File file, int pageNumber) {
        this(context, pageNumber);
        String path = file.getAbsolutePath();
        // Only a path that does not exist as given is decoded. An existing file whose name
        // contains % is kept as it is.
        if (!file.exists()) {
            try {
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
                // UTF-8 is always there
            }
        }
        // For a file that is no picture, decode returns null and this throws with the path.
        Bitmap bitmap = Objects.requireNonNull(decode(path), "not a picture: " + path);
        mImage.setImageBitmap(bitmap);
        mUrl = path;
        ScreenUtil screen = ScreenUtil.get();
        // A maximum height of 0 or less means no upper limit, so the picture's own height is used.
        int max = screen.imageMaxHeight() > 0 ? screen.imageMaxHeight() : bitmap.getHeight();
        // With limits 400..800, a 300 px high picture shows 400 high and a 1200 px high one shows
        // 800 high.
        int h = Math.min(Math.max(bitmap.getHeight(), screen.imageMinHeight()), max);
        // The width follows the aspect ratio: a 600 x 300 picture shown 400 high is 800 wide.
        int w = Math.round((float) h * bitmap.getWidth() / bitmap.getHeight());
        if (screen.width() > 0 && w > screen.width()) {
            // A picture too wide for the screen shrinks on both sides by the same factor: 2400 x
            // 800 on 1920 becomes 1920 x 640.
            h = h * screen.width() / w;
            w = screen.width();
        }
        FrameLayout.LayoutParams lp = getLayoutParams();
        lp.width = w;
        lp.height = h;
        // The picture is centred; >> 1 halves the space and rounds down.
        lp.leftMargin = (screen.width() - w) >> 1;
        lp.topMargin = (screen.height() - h) >> 1;
        mView.setLayoutParams(lp);
    }

    /** A picture the room or the duo-mode peer created: id, page, url, position and size. */
    public PhotoView(Context context, FrameLayout mainScreen, JSONObject json) throws JSONException {
        // A message without a page goes to the current page.
        this(context, json.optInt("page", MainScreenActivity.getCurrentPage().getPageNumber()));
        // The sender's id replaces the random one, so both sides use the same id.
        mId = json.getString("id");
        // update also loads the url here, because mUrl is still null.
        update(json);
    }

    private PhotoView(Context context, int pageNumber) {
        super(context, HANDLE_DELETE, HANDLE_ROTATE, HANDLE_SCALE);
        mIsFrame = false;
        mPageNumber = pageNumber;
        mImage = new ImageView(context);
        // FIT_XY stretches the bitmap to the item's size; the sizing code keeps the aspect ratio.
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mView.addView(mImage, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** A side of a picture or frame is at least the screen's smallest picture height. */
    public static int checkPhotoLength(Context context, int length) {
        int min = ScreenUtil.calcImageMinHeightByDisplayMetrics(context.getResources().getDisplayMetrics());
        return Math.max(length, min);
    }

    public void setFrameLayoutParams(int centerX, int centerY, int width, int height) {
        setLayoutParams(centerX, centerY, width, height);
    }

    public String getUrl() {
        return mUrl;
    }

    /** Where others load the picture from (its upload's download url, or its path for the peer). */
    public void setUrl(String url) {
        mUrl = url;
    }

    /** Grows (or shrinks) the width by distance pixels about the centre, keeping the aspect ratio. */
    public void scale(int distance) {
        FrameLayout.LayoutParams lp = getLayoutParams();
        // An unsized item has nothing to scale, and its ratio would divide by zero.
        if (lp.width <= 0 || lp.height <= 0) return;
        float ratio = (float) lp.height / lp.width;
        // Example: 400 x 200 with distance 100 gives ratio 0.5, h = 250 and w = 500. The margins
        // move 50 left and 25 up, so the centre stays. checkPhotoLength stops the height at its
        // minimum, and the width follows.
        int h = checkPhotoLength(mContext, Math.round((lp.width + distance) * ratio));
        int w = Math.round(h / ratio);
        lp.leftMargin -= (w - lp.width) / 2;
        lp.topMargin -= (h - lp.height) / 2;
        lp.width = w;
        lp.height = h;
        mView.setLayoutParams(lp);
    }

    /**
     * Turns the picture for a drag of the top handle x pixels sideways since it began: the handle
     * follows the finger along its circle about the centre.
     */
    public void rotateImage(int x) {
        // Half the height is the top handle's distance from the centre. It is kept at least 1 so
        // there is no division by 0.
        float radius = Math.max(1, getLayoutParams().height / 2f);
        // x pixels of arc on radius r turn x / r radians, so 100 px on radius 200 is about 28.6
        // degrees. It is counted from mBaseDegrees, so each move replaces the last turn instead of
        // adding to it.
        mDegrees = mBaseDegrees + (float) Math.toDegrees(x / radius);
        mView.setRotation(mDegrees);
    }

    /** Ends a turn: the next one starts from here. */
    public void updateImageDegrees() {
        mBaseDegrees = mDegrees;
    }

    /** Sends the picture to the room: x, y, width, height are fractions of the screen size. */
    public void sendImageDrawingEvent(String action, float x, float y, float width, float height,
                                      boolean isCreatedWithLock) {
        DrawEventClient client = DrawEventClient.getInstance();
        client.sendDrawingObject(DrawEventFormatter.generateImage(mId, action, mUrl, x, y, width, height,
                MainScreenActivity.getCurrentPage().getPageNumber()));
        if (isCreatedWithLock) {
            // Only callers that pass true lock here; updates from sendUpdate pass false.
            client.sendObjectLockState(mId, DrawEventClient.EVENT_LOCK);
        }
    }

    @Override
    public void update(JSONObject json) throws JSONException {
        placeFrom(json);
        String url = json.optString("url", "");
        // A url equal to the current one is not loaded again, so the update only moves the
        // picture.
        if (!url.isEmpty() && !url.equals(mUrl)) {
            // http and https urls are loaded through Glide. Anything else is read as a local path.
            if (url.startsWith("http")) {
                Glide.with(mContext.getApplicationContext()).load(url).into(mImage);
            } else {
                Bitmap bitmap = decode(url);
                // An unreadable local file keeps the old picture and mUrl, so a later message with
                // the same url tries again.
                if (bitmap == null) return;
                mImage.setImageBitmap(bitmap);
            }
            mUrl = url;
        }
    }

    @Override
    protected void sendUpdate() {
        FrameLayout.LayoutParams lp = getLayoutParams();
        sendImageDrawingEvent("update", relX(lp.leftMargin), relY(lp.topMargin), relX(lp.width), relY(lp.height), false);
        sendSelectToPeer("update");
    }

    @Override
    protected void sendSelectToPeer(String action) {
        FrameLayout.LayoutParams lp = getLayoutParams();
        // For the peer, x is shifted by one screen width. y and the sizes are the same fractions
        // as for the room.
        DataSender.getInstance().sendImageSelect(mId, action, mUrl, peerX(relX(lp.leftMargin)), relY(lp.topMargin),
                relX(lp.width), relY(lp.height), MainScreenActivity.getCurrentPage().getPageNumber());
    }

    @Override
    protected boolean acceptsTouch() {
        // The frame takes touches regardless of select mode, lock or peer selection.
        return mIsFrame || super.acceptsTouch();
    }

    @Override
    protected boolean showsHandles() {
        // The frame's handles show whenever the frame is visible, selected or not.
        return mIsFrame || super.showsHandles();
    }

    @Override
    protected boolean onTouchDown(int handle) {
        if (!mIsFrame) {
            // The scale step count starts again with each touch.
            mScaled = 0;
            return super.onTouchDown(handle);
        }
        // Off the handles the frame lets the touch through to the selection underneath.
        if (handle == HANDLE_ROTATE) {
            int[] location = new int[2];
            mView.getLocationOnScreen(location);
            // The centre is in screen pixels to match the raw touch coordinates.
            mCenterX = location[0] + mView.getWidth() / 2f;
            mCenterY = location[1] + mView.getHeight() / 2f;
            mLastAngle = angle(mDownRawX, mDownRawY);
            sendToSelectState(SelectState.DOWN_ROTATE, null);
            sendFrameRotation("path down", 0);
        }
        return handle != HANDLE_NONE;
    }

    @Override
    protected void onDrag(int handle, float dx, float dy) {
        if (mIsFrame) {
            // The selection turns by the finger's angle about the frame's centre since the last move.
            float angle = angle(mDownRawX + dx, mDownRawY + dy);
            // The difference is wrapped into -180..180, so crossing the ±180 line of atan2 is no
            // jump. From 170 to -170 gives (-340 + 540) % 360 - 180 = 20.
            float turn = (angle - mLastAngle + 540) % 360 - 180;
            if (handle == HANDLE_ROTATE && turn != 0) {
                sendToSelectState(SelectState.MOVE_ROTATE, turn);
                sendFrameRotation("path move", turn);
                // This advances only when a turn is sent, so each turn sent is the change since
                // the previous one.
                mLastAngle = angle;
            }
        } else if (handle == HANDLE_SCALE) {
            // dx is the total since down, so subtracting what was already applied gives this
            // move's step.
            int distance = Math.round(dx) - mScaled;
            if (distance != 0) {
                scale(distance);
                mScaled += distance;
                FrameLayout.LayoutParams lp = getLayoutParams();
                // The peer gets the new place and this move's step as distance.
                DataSender.getInstance().sendImageScale(mId, "scale", mUrl, peerX(relX(lp.leftMargin)), relY(lp.topMargin),
                        relX(lp.width), relY(lp.height), MainScreenActivity.getCurrentPage().getPageNumber(), distance);
            }
        } else if (handle == HANDLE_ROTATE) {
            rotateImage(Math.round(dx));
            // The peer gets the sideways drag as a screen fraction, plus the resulting degrees.
            DataSender.getInstance().sendDrawViewRotation(mId, EVENT_ROTATION, "image move", relX(Math.round(dx)), 0, mDegrees);
        } else {
            super.onDrag(handle, dx, dy);
        }
    }

    @Override
    protected void onTouchUp(int handle, boolean moved, boolean onHandle) {
        if (!mIsFrame) {
            if (handle == HANDLE_ROTATE && moved) {
                // Only a turn that moved sets the new base; a tap on the handle leaves it.
                updateImageDegrees();
                DataSender.getInstance().sendDrawViewRotation(mId, EVENT_ROTATION, "update drgrees", 0, 0, mDegrees);
            }
            // The base class handles the delete tap and the room update after a move.
            super.onTouchUp(handle, moved, onHandle);
        } else if (handle == HANDLE_ROTATE) {
            // The frame's turn ends on any up, wherever the finger lifts.
            sendToSelectState(SelectState.UP_ROTATE, null);
            sendFrameRotation("path up", 0);
        } else if (onHandle && handle == HANDLE_DELETE && mContext instanceof MainScreenActivity) {
            ((MainScreenActivity) mContext).deleteCurrentSelect();
        } else if (onHandle && handle == HANDLE_RECOGNIZE) {
            sendToSelectState(SelectState.RECOGNIZE, null);
        }
    }

    private float angle(float rawX, float rawY) {
        return (float) Math.toDegrees(Math.atan2(rawY - mCenterY, rawX - mCenterX));
    }

    private static void sendToSelectState(int what, Float angle) {
        Handler handler = SelectState.mHandler;
        // Nothing is sent while SelectState has no handler. The turn angle travels as the
        // message's obj.
        if (handler != null) handler.obtainMessage(what, angle).sendToTarget();
    }

    /** The peer turns its own selection of the strokes: the id names no item there. */
    private void sendFrameRotation(String action, float degrees) {
        DataSender.getInstance().sendDrawViewRotation(mId, EVENT_ROTATION, action, 0, 0, degrees);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the sample size is chosen before any pixels load.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles until the longest side fits: a 10000 px side needs 4, giving
        // 2500. A file that is no picture leaves the sizes at -1, so the loop never runs.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
