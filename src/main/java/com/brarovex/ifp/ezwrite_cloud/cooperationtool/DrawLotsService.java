/*
 * Runs a floating overlay that draws lots: the user sets a number range on two wheels and picks
 * one to five groups, then each group in turn gets a distinct random number from that range. Each
 * round picks a number and spins two image strips for its tens and ones digits on CountDownTimer
 * ticks. When the timers end, each strip snaps to the scroll offset of its digit, and after a
 * fixed delay the digits are read back from the strips' scroll positions into the result list. The
 * digit-to-offset tables built by initial are shared by the spinning, snapping and reading steps.
 * mIsDraw stays set for the whole chain of rounds, and while it is set the arrow buttons, the
 * wheel listener and the group buttons ignore input until the last group is filled.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class DrawLotsService extends BaseService {

    private final static String TAG = DrawLotsService.class.getSimpleName();
    private static final String CUSTOMIZE_TEAM_NUMBER = "team_number";
    private static final String CUSTOMIZE_NUMBER = "number";
    /**
     * Step between neighbouring digit offsets on the slot strips, as a fraction of the slot view's
     * measured height; initial multiplies and truncates to int.
     */
    private static final double CUSTOMIZE_SLOT_HEIGHT_RATIO = 0.832;

    /**
     * Round timings in ms: the left strip stops, then the right strip stops, then the result is
     * read. The result delay is longer than both spins, so both strips have snapped before
     * reading. Later rounds, each started from the previous result, use the shorter OTHER_ROUND
     * values.
     */
    private static final int FIRST_ROUND_LEFT = 2000;
    private static final int FIRST_ROUND_RIGHT = 3000;
    private static final int FIRST_ROUND_RESULT = 4000;
    private static final int OTHER_ROUND_LEFT = 1000;
    private static final int OTHER_ROUND_RIGHT = 2000;
    private static final int OTHER_ROUND_RESULT = 3000;
    /**
     * Tick interval in ms for the spin timers; each tick moves a strip by its speed in pixels, so
     * speed 20 advances 2000 px per second.
     */
    private static final int UPDATE_UNIT = 10;
    private static final int DELAY = 100;
    /**
     * Base spin speed in pixels per tick; speed() returns SPEED to 3*SPEED-1, that is 20 to 59.
     */
    private static final int SPEED = 20;

    /**
     * Order in which digits receive increasing scroll offsets: digit 2 gets the smallest, most
     * negative offset and digit 1 the largest.
     */
    private static final int[] CALCULATE_SLOT_ARRAY = new int[] {2, 3, 4, 5, 6, 7, 8, 9, 0, 1};

    private ImageView mDelete;

    //customize
    private TextView[] mGroupTextArray;
    private WheelView mWheelView1;
    private WheelView mWheelView2;
    private Wheel mBeginWheel;
    private Wheel mEndWheel;
    private LinearLayout mCustomizeDraw;
    private ListView mCustomizeResult;

    private ImageView mCustomizeSlotNumber1;
    private ImageView mCustomizeSlotNumber2;
    private ImageView mBeginNumberUp;
    private ImageView mBeginNumberDown;
    private ImageView mEndNumberUp;
    private ImageView mEndNumberDown;
    private ArrayList<HashMap<String, String>> mCustomizeResultList;
    private SimpleAdapter mCustomizeResultAdapter;

    /**
     * Candidate numbers for the current draw; each round removes the number it picks, so no two
     * groups get the same one.
     */
    private ArrayList<Integer> mSlotNumberList;
    /**
     * Inverse maps between a digit 0-9 and its strip scroll offset, both filled from
     * mNumberScrollY.
     */
    private HashMap<Integer, Integer> mScrollYtoNumber;
    private HashMap<Integer, Integer> mNumberToScrollY;
    /**
     * Scroll offset for each digit, indexed by the digit itself.
     */
    private int[] mNumberScrollY;
    /**
     * Index of the group being drawn, which is also the result row it writes.
     */
    private int mTeamIdx;
    /**
     * Group count, 1 to 5, set by the group buttons and starting at 3.
     */
    private int mNumberOfCusGroup;

    /**
     * True from the draw click until the last group's result is written.
     */
    private boolean mIsDraw;
    /**
     * A no-argument Handler binds to the creating thread's looper, the main thread for a service,
     * so long-press repeats run on the same thread as the views.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared between the click, long-click and repeat handlers: whether a long-press repeat is
     * active, and which arrow button it steps.
     */
    private boolean mIsLongClick;
    private int mId;

    @Override
    public void onCreate() {
        // findView reads mBaseLayout, so mBaseLayout must already be set when super.onCreate
        // returns. findView must also run before the listener setup and initial, because both use
        // the views it finds.
        super.onCreate();
        findView();
        setOnClickListener();
        debug();
        initial();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate, so further start requests change nothing;
        // START_NOT_STICKY stops the system from recreating the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    protected void setupLayoutParams() {
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for overlays; earlier versions
        // use TYPE_SYSTEM_ALERT.
        mLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch modal: key input stays with the app underneath and touches
        // outside the window pass through to it, while WATCH_OUTSIDE_TOUCH still reports them as
        // outside events.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.toolset_draw_lots_window_width);
        mLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolset_draw_lots_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.draw_lots_window, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.draw_lots_layout);
    }

    private void findView() {
        mDelete = mBaseLayout.findViewById(R.id.draw_lots_delete);

        // Index i holds the button for i + 1 groups; setGroupTextRes depends on this order.
        mGroupTextArray = new TextView[] {mBaseLayout.findViewById(R.id.draw_lots_group_text_1),
                mBaseLayout.findViewById(R.id.draw_lots_group_text_2),
                mBaseLayout.findViewById(R.id.draw_lots_group_text_3),
                mBaseLayout.findViewById(R.id.draw_lots_group_text_4),
                mBaseLayout.findViewById(R.id.draw_lots_group_text_5)};
        mWheelView1 = mBaseLayout.findViewById(R.id.draw_lots_begin_number_wheel);
        mWheelView2 = mBaseLayout.findViewById(R.id.draw_lots_end_number_wheel);

        mCustomizeSlotNumber1 = mBaseLayout.findViewById(R.id.draw_lots_customize_slot_number_1);
        mCustomizeSlotNumber2 = mBaseLayout.findViewById(R.id.draw_lots_customize_slot_number_2);
        mBeginNumberUp = mBaseLayout.findViewById(R.id.draw_lots_begin_number_up);
        mBeginNumberDown = mBaseLayout.findViewById(R.id.draw_lots_begin_number_down);
        mEndNumberUp = mBaseLayout.findViewById(R.id.draw_lots_end_number_up);
        mEndNumberDown = mBaseLayout.findViewById(R.id.draw_lots_end_number_down);
        mCustomizeDraw = mBaseLayout.findViewById(R.id.draw_lots_customize_btn_draw);
        mCustomizeResult = mBaseLayout.findViewById(R.id.draw_lots_customize_result);
    }

    private void setOnClickListener() {
        mDelete.setOnClickListener(mDeleteListener);

        mCustomizeDraw.setOnClickListener(mDrawListener);
        // Each arrow gets both a click and a long-click listener; the click handler uses
        // mIsLongClick to tell a tap from the release of a long press.
        for (TextView textView : mGroupTextArray) textView.setOnClickListener(mGroupTextListener);
        ImageView[] numberButtons = { mBeginNumberUp, mBeginNumberDown, mEndNumberUp, mEndNumberDown };
        for (ImageView imageView : numberButtons) {
            imageView.setOnClickListener(mUpDownListener);
            imageView.setOnLongClickListener(mUpDownLongListener); // long press support
        }
    }

    private void initial() {
        // Measuring here, before the window is shown, makes the slot view's height available, and
        // every digit offset is derived from it.
        mBaseLayout.measure((int) getResources().getDimension(R.dimen.toolset_draw_lots_window_width),
                (int) getResources().getDimension(R.dimen.toolset_draw_lots_window_height));
        int slotNumberHeight = (int) (mCustomizeSlotNumber2.getMeasuredHeight()
                * CUSTOMIZE_SLOT_HEIGHT_RATIO);
        mNumberScrollY = new int[10];
        // Unary minus binds before the shift, so this is (-h) >> 1, about -h/2. With h = 100 the
        // start is -50 - 400 = -450, giving 2 at -450, 3 at -350 and so on up to 9 at 250, 0 at
        // 350 and 1 at 450: ten offsets spaced h apart around zero.
        int scrollYTemp = -slotNumberHeight >> 1;
        scrollYTemp -= slotNumberHeight * 4;
        for (int i : CALCULATE_SLOT_ARRAY) {
            mNumberScrollY[i] = scrollYTemp;
            scrollYTemp += slotNumberHeight;
        }

        mSlotNumberList = new ArrayList<>();
        mScrollYtoNumber = new HashMap<>();
        mNumberToScrollY = new HashMap<>();
        // Both maps hold ten entries while h is positive; with h = 0 every offset is 0, and
        // mScrollYtoNumber keeps only the last entry, digit 9.
        for (int i = 0; i < mNumberScrollY.length; i++) {
            mScrollYtoNumber.put(mNumberScrollY[i], i);
            mNumberToScrollY.put(i, mNumberScrollY[i]);
        }

        initialCustomize();
    }

    private void initialCustomize() {
        mWheelView1.addChangingListener(mCheckValue);
        mWheelView2.addChangingListener(mCheckValue);
        mBeginWheel = new Wheel(this, mWheelView1, false);
        mEndWheel = new Wheel(this, mWheelView2, false);
        mBeginWheel.init(DELAY);
        mEndWheel.init(DELAY);
        // Both strips start showing 0.
        mCustomizeSlotNumber1.scrollTo(0, mNumberScrollY[0]);
        mCustomizeSlotNumber2.scrollTo(0, mNumberScrollY[0]);
        mNumberOfCusGroup = 3;
        // Passing 0 removes the background from every group button except the highlighted
        // three-group one.
        setGroupTextRes(mNumberOfCusGroup, 0);
        checkValue();

        mCustomizeResultList = new ArrayList<>();
        mCustomizeResultAdapter = new SimpleAdapter(this, mCustomizeResultList,
                R.layout.draw_lots_customize_item, new String[] {CUSTOMIZE_TEAM_NUMBER, CUSTOMIZE_NUMBER},
                new int[] {R.id.customize_result_team_number, R.id.customize_result_number});
        // The list holds one row more than the group count; rows 0 to n-1 receive results and the
        // last row stays blank.
        for (int i = 0; i < mNumberOfCusGroup + 1; i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(CUSTOMIZE_TEAM_NUMBER, "");
            hashMap.put(CUSTOMIZE_NUMBER, "");
            mCustomizeResultList.add(hashMap);
        }

        mCustomizeResult.setAdapter(mCustomizeResultAdapter);
        // The result list is for display only.
        mCustomizeResult.setEnabled(false);
    }

    private void checkValue() {
        // A draw needs one distinct number per group. Example: begin 5, end 6 gives 2 numbers,
        // fewer than 3 groups, so the button gets its normal look and is made unclickable. If end
        // is below begin the count is zero or negative, and the button stays off as well.
        if ((mEndWheel.getValue() - mBeginWheel.getValue() + 1) < mNumberOfCusGroup) {
            setCustomizeDraw(false, R.drawable.btn_rectangle_normal);
        } else {
            setCustomizeDraw(true, R.drawable.btn_rectangle_start);
        }
    }

    /**
     * Sets clickability through Utility and changes the background to match the state.
     */
    private void setCustomizeDraw(boolean isClickable, int id) {
        Utility.setButtonClickableState(mCustomizeDraw, isClickable);
        mCustomizeDraw.setBackgroundResource(id);
    }

    private void initSlotNumber(int min, int max) {
        // max is exclusive; the draw listener passes the upper wheel value + 1 so that value is
        // included.
        for (int i = min; i < max; i++) mSlotNumberList.add(i);
    }

    /**
     * Spins one strip every UPDATE_UNIT ms until the timer ends, then snaps it to the offset of
     * numberIndex so the reader finds an exact digit position.
     */
    private void slotNumber(int milliSecondInFuture, ImageView numberSlot, int speed, int numberIndex) {
        new CountDownTimer(milliSecondInFuture, UPDATE_UNIT) {

            public void onTick(long millisUntilFinished) {
                spinNumber(numberSlot, speed);
            }

            public void onFinish() {
                numberSlot.scrollTo(0, mNumberToScrollY.get(numberIndex));
            }

        }.start();
    }

    private void drawCusSlotMachine(int leftMilliSecondInFuture, int rightMilliSecondInFuture
            , int resultTime) {
        // Picks a random remaining number and removes it. checkValue only lets a draw start when
        // the range holds at least one number per group, so each of the n rounds finds one left.
        int index = new Random().nextInt(mSlotNumberList.size());
        int number = mSlotNumberList.get(index);
        mSlotNumberList.remove(index);
        int speedRight = speed();
        int speedLeft = speed();

        // The left strip shows the tens digit and the right strip the ones digit: 47 sends 4 to
        // mCustomizeSlotNumber2 and 7 to mCustomizeSlotNumber1.
        slotNumber(leftMilliSecondInFuture, mCustomizeSlotNumber2, speedLeft, number / 10);

        slotNumber(rightMilliSecondInFuture, mCustomizeSlotNumber1, speedRight,
                number % 10);

        // Count and interval are equal, so this timer serves only as a one-shot delay until
        // onFinish.
        new CountDownTimer(resultTime, resultTime) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Reads the digits back from where the two strips stopped.
                String numberResult = getSlotNumber(mCustomizeSlotNumber1, mCustomizeSlotNumber2);
                HashMap<String, String> hashMap = new HashMap<>();
                String teamNumber = getResources().getString(R.string.draw_lots_team_number,
                        mTeamIdx + 1);
                String mNumber = getResources().getString(R.string.draw_lots_number,
                        numberResult);
                hashMap.put(CUSTOMIZE_TEAM_NUMBER, teamNumber);
                hashMap.put(CUSTOMIZE_NUMBER, mNumber);

                mCustomizeResultList.set(mTeamIdx, hashMap);
                mCustomizeResultAdapter.notifyDataSetChanged();
                // Each round starts the next one from its own finish, so rounds run strictly one
                // after another.
                mTeamIdx++;
                if (mTeamIdx < mNumberOfCusGroup) {
                    drawCusSlotMachine(OTHER_ROUND_LEFT, OTHER_ROUND_RIGHT, OTHER_ROUND_RESULT);
                } else {
                    // The last group is done: input is unlocked and checkValue replaces the
                    // button's green, unclickable draw state.
                    mIsDraw = false;
                    mBeginWheel.setEnabled(true);
                    mEndWheel.setEnabled(true);
                    checkValue();
                }
            }
        }.start();
    }

    private int speed() {
        // nextInt(40) yields 0 to 39; adding 20 gives 20 to 59 pixels per tick.
        return new Random().nextInt(SPEED * 2) + SPEED;
    }

    private void clearCustomizeResult() {
        // Only the first n rows are blanked; the extra trailing row is already blank.
        mTeamIdx = 0;
        for (int i = 0; i < mNumberOfCusGroup; i++) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(CUSTOMIZE_TEAM_NUMBER, "");
            hashMap.put(CUSTOMIZE_NUMBER, "");
            mCustomizeResultList.set(i, hashMap);
        }
        mCustomizeResultAdapter.notifyDataSetChanged();

    }

    private void spinNumber(ImageView slot, int speed) {
        // The strip scrolls toward larger offsets. Once it passes digit 1's offset, the largest,
        // it jumps back to digit 2's, the smallest, so it cycles 2..9, 0, 1 without end. With h =
        // 100, a strip at 460 jumps to -450.
        if (slot.getScrollY() > mNumberScrollY[1]) {
            slot.scrollTo(0, mNumberScrollY[2]);
        } else {
            slot.scrollBy(0, speed);
        }
    }

    /**
     * Returns the smallest digit offset at or above scrollY, and the smallest offset of all when
     * scrollY is past every one. With h = 100, 120 gives 150 (digit 8) and 500 gives -450 (digit
     * 2).
     */
    private int getNumberScrollY(int scrollY) {
        List<Integer> list = new ArrayList<>(mScrollYtoNumber.keySet());
        Collections.sort(list);
        for (int i : list) {
            if (scrollY <= i) {
                return i;
            }
        }
        return list.get(0);
    }


    /**
     * imageView2's digit is written first. The draw passes (ones strip, tens strip), so drawing 7
     * shows tens 0 and ones 7 and reads back as "07".
     */
    private String getSlotNumber(ImageView imageView1, ImageView imageView2) {
        int numberScrollY1 = getNumberScrollY(imageView1.getScrollY());
        int numberScrollY2 = getNumberScrollY(imageView2.getScrollY());
        return String.valueOf(mScrollYtoNumber.get(numberScrollY2))
                + String.valueOf(mScrollYtoNumber.get(numberScrollY1));
    }

    /**
     * Highlights the button at numberOfCusGroup - 1 and gives all the others the res background.
     */
    private void setGroupTextRes(int numberOfCusGroup, int res) {
        int index = numberOfCusGroup - 1;
        for (int i = 0; i < mGroupTextArray.length; i++) {
            int groupTextRes = (i == index) ? R.drawable.bg_draw_number_highlight : res;
            mGroupTextArray[i].setBackgroundResource(groupTextRes);
        }
    }

    private void setValue(int id) {
        // Range changes are ignored while a draw runs.
        if (mIsDraw) return;
        switch (id) {
            case R.id.draw_lots_begin_number_up:
                mBeginWheel.setValue(mBeginWheel.getValue() + 1, true);
                break;
            case R.id.draw_lots_begin_number_down:
                mBeginWheel.setValue(mBeginWheel.getValue() - 1, true);
                break;
            case R.id.draw_lots_end_number_up:
                mEndWheel.setValue(mEndWheel.getValue() + 1, true);
                break;
            case R.id.draw_lots_end_number_down:
                mEndWheel.setValue(mEndWheel.getValue() - 1, true);
                break;
        }
        checkValue();
    }

    private TextView mDebugText;
    private void debug() {
        // When the debug panel is hidden, nothing is wired and mDebugText stays null;
        // mDebugListener is attached only here, so it never runs while mDebugText is null.
        if (mBaseLayout.findViewById(R.id.debug_layout).getVisibility() != View.VISIBLE) return;
        Button buttonPlus1 = mBaseLayout.findViewById(R.id.plus_1);
        Button buttonPlus30 = mBaseLayout.findViewById(R.id.plus_30);
        Button buttonMinus1 = mBaseLayout.findViewById(R.id.minus_1);
        Button buttonMinus30 = mBaseLayout.findViewById(R.id.minus_30);
        mDebugText = mBaseLayout.findViewById(R.id.debug_text);
        buttonPlus1.setOnClickListener(mDebugListener);
        buttonPlus30.setOnClickListener(mDebugListener);
        buttonMinus1.setOnClickListener(mDebugListener);
        buttonMinus30.setOnClickListener(mDebugListener);
    }

    /* listener */
    private OnWheelChangedListener mCheckValue = (wheel, oldValue, newValue)
            -> {if (!mIsDraw)checkValue();};

    /**
     * Closes the window by stopping the service.
     */
    private View.OnClickListener mDeleteListener = v -> {
        switch (v.getId()) {
            case R.id.draw_lots_delete:
                stopSelf();
                break;
        }
    };

    /**
     * Clearing first throws away numbers left over from an earlier draw.
     */
    private View.OnClickListener mDrawListener = v -> {
        mSlotNumberList.clear();
        switch (v.getId()) {
            case R.id.draw_lots_customize_btn_draw:
                mIsDraw = true;
                mBeginWheel.setEnabled(false);
                mEndWheel.setEnabled(false);
                setCustomizeDraw(false, R.drawable.btn_rectangle_green);
                clearCustomizeResult();
                // min and max let a reversed range fill the list too; with begin 3 and end 7 the
                // candidates are 3 to 7.
                initSlotNumber(
                        Math.min(mBeginWheel.getValue(), mEndWheel.getValue()),
                        Math.max(mBeginWheel.getValue(), mEndWheel.getValue()) + 1);
                drawCusSlotMachine(FIRST_ROUND_LEFT, FIRST_ROUND_RIGHT, FIRST_ROUND_RESULT);
                break;
        }
    };

    private View.OnClickListener mGroupTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The group count cannot change during a draw.
            if (mIsDraw) return;
            switch (v.getId()) {
                case R.id.draw_lots_group_text_1:
                    mNumberOfCusGroup = 1;
                    break;
                case R.id.draw_lots_group_text_2:
                    mNumberOfCusGroup = 2;
                    break;
                case R.id.draw_lots_group_text_3:
                    mNumberOfCusGroup = 3;
                    break;
                case R.id.draw_lots_group_text_4:
                    mNumberOfCusGroup = 4;
                    break;
                case R.id.draw_lots_group_text_5:
                    mNumberOfCusGroup = 5;
                    break;
            }
            setGroupTextRes(mNumberOfCusGroup, R.drawable.bg_draw_number);
            checkValue();

            // Rebuilds the list as n + 1 blank rows, the same shape initialCustomize creates, so
            // earlier results are dropped.
            mCustomizeResultList.clear();
            for (int i = 0; i < mNumberOfCusGroup + 1; i++) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(CUSTOMIZE_TEAM_NUMBER, "");
                hashMap.put(CUSTOMIZE_NUMBER, "");
                mCustomizeResultList.add(hashMap);
            }
            mCustomizeResultAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener mUpDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mId = v.getId();
            // The long-click listener returns false, so releasing the button still delivers a
            // click. That click ends the repeat instead of stepping once more.
            if (mIsLongClick) {
                mIsLongClick = false;
                mHandler.removeCallbacks(mLongPressed);
            } else {
                setValue(mId);
            }
        }
    };

    private View.OnLongClickListener mUpDownLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mId = v.getId();
            mIsLongClick = true;
            mHandler.postDelayed(mLongPressed, 100); // delay time
            return false;
        }
    };

    /**
     * Repeats the step every 100 ms while the button stays held. The click handler clears
     * mIsLongClick and removes this callback; if the button is no longer pressed, the repeat ends.
     */
    private Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            // The button is found again by mId on each run, and the repeat ends by itself once the
            // button is no longer pressed.
            if (mIsLongClick && mBaseLayout.findViewById(mId).isPressed()) {
                setValue(mId);
                mHandler.postDelayed(this, 100); // delay time
            } else {
                mIsLongClick = false;
            }
        }
    };

    private View.OnClickListener mDebugListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debug only: moves the tens strip by 1 or 30 pixels and shows the new scrollY.
            int scrollY = mCustomizeSlotNumber2.getScrollY();
            switch (v.getId()) {
                case R.id.plus_1:
                    scrollY += 1;
                    break;
                case R.id.plus_30:
                    scrollY += 30;
                    break;
                case R.id.minus_1:
                    scrollY -= 1;
                    break;
                case R.id.minus_30:
                    scrollY -= 30;
                    break;
                default:
                    break;
            }
            mCustomizeSlotNumber2.scrollTo(0, scrollY);
            mDebugText.setText(String.valueOf(scrollY));
        }
    };
}
