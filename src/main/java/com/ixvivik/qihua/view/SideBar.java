/*
 * A vertical index bar that draws its strings in equal rows, centred vertically, and marks the
 * chosen one with a filled circle. onDraw computes startY and singleHeight, and touch handling
 * uses those values from the last draw to turn the finger's y into a row index. A row change
 * notifies the listener and shows the entry in an optional TextView, which is hidden again on
 * release. chooseCharacter moves the highlight without notifying anyone.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class SideBar extends View {
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Replaced entirely by setB, which also redraws the bar.
     */
    public ArrayList<String> characters = new ArrayList<>();
    /**
     * Index of the highlighted entry; getSelectedLetter returns null when it lies past the end of
     * the list.
     */
    private int choose = 0;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    private float circleR = 0;
    private int maxH = 56;//单个字母的最大高度
    private int startY = 0;//字母开始的Y坐标
    private int singleHeight = maxH;
    private int textSize = 30;
    private float top = 0;
    private float bottom = 0;
    private float textHeight = 0;//字体高度

    public void setB(ArrayList<String> b) {
        this.characters = b;
        postInvalidate();
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context, AttributeSet attrs,
                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Font metrics are measured once; fm.top is negative and fm.bottom positive relative to the
     * baseline, so textHeight spans the full line, and the circle radius is half of that plus 2
     * px.
     */
    private void init() {
        textSize = WidgetUtil.sp2px(getContext(), 10);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);//设置画笔的锯齿效果
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        top = fm.top;
        bottom = fm.bottom;
        textHeight = Math.abs(bottom - top);
        circleR = (textHeight / 2 + 2);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows are laid out in the view height minus 6 px.
        int height = getHeight() - 6;// 获取对应高度
        int width = getWidth();// 获取对应宽度
        int size = characters.size();
        if (size > 0) {
            // Row height is capped at maxH, and the leftover space is split above and below. For
            // example, a height of 594 with 10 entries gives 59, capped to 56, and startY is (594
            // - 560) / 2 = 17.
            singleHeight = height / size;
            singleHeight = singleHeight > maxH ? maxH : singleHeight;
            startY = (height - singleHeight * size) / 2;

            for (int i = 0; i < size; i++) {
                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);//设置画笔的锯齿效果
                paint.setTextSize(textSize);

                float xPos = width / 2 - paint.measureText(characters.get(i)) / 2;
                // Baseline at the bottom of row i, so row 0 is drawn from startY to startY +
                // singleHeight.
                float yPos = singleHeight * (i) + singleHeight + startY;
                if (i == choose) {
                    paint.setColor(Color.parseColor("#37c2f5"));//设置画笔颜色
                    // baseline + bottom - textHeight / 2 is the vertical middle of the text's line
                    // box, so the circle sits behind the glyph.
                    canvas.drawCircle(width / 2, yPos + bottom - textHeight / 2, circleR, paint);//画一个实心圆当背景
                    paint.setColor(Color.WHITE);
                } else {// 未选中字母的颜色
                    paint.setColor(Color.parseColor("#797979"));
                }

                canvas.drawText(characters.get(i), xPos, yPos, paint);
                paint.measureText(characters.get(i));
                // reset clears typeface, antialiasing and size, which is why each pass sets them
                // again at the top of the loop.
                paint.reset();
            }

        }
    }

    /**
     * Every touch is consumed, even with an empty list, so the bar keeps the whole gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        if (characters.size() > 0) {
            int c = choose;

            float itemY = y - startY;
            // A y above the first row or below the last keeps the current index. For example, with
            // startY 17 and singleHeight 56, y 130 gives itemY 113 and row 2.
            if (itemY > 0 && y <= startY + singleHeight * characters.size()) {
                c = (int) (itemY / singleHeight);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (c >= 0 && c < characters.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(characters.get(c));
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(characters.get(c));
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the background is set to fully transparent, and the dialog is
                    // hidden.
                    setBackgroundDrawable(new ColorDrawable(0x00000000));
                    invalidate();
                    if (mTextDialog != null) {
                        mTextDialog.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    // During a move the listener fires only when the finger enters a different
                    // row.
                    if (oldChoose != c) {
                        if (c >= 0 && c < characters.size()) {
                            if (listener != null) {
                                listener.onTouchingLetterChanged(characters.get(c));
                            }
                            if (mTextDialog != null) {
                                mTextDialog.setText(characters.get(c));
                                mTextDialog.setVisibility(View.VISIBLE);
                            }
                            choose = c;
                            invalidate();
                        }
                    }
                    break;
            }

        }
        return true;

    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * Highlights the first entry equal to character and redraws only if the index changes; neither
     * the listener nor the dialog is told.
     */
    public void chooseCharacter(String character) {
        if (characters == null || characters.size() <= 0) {
            return;
        }

        for (int i = 0, size = characters.size(); i < size; i++) {
            if (characters.get(i).equals(character)) {
                if (choose != i) {
                    choose = i;
                    invalidate();
                }
                break;
            }
        }
    }

    /**
     * Returns null instead of throwing when choose is out of range or the list is null.
     */
    public String getSelectedLetter() {
        if (characters != null && characters.size() > choose) {
            return characters.get(choose);
        }
        return null;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

}
