/*
 * An EditText that rejects inserted text containing characters outside a set of allowed ranges.
 * Before each change, a watcher saves the current text. If an insertion of two or more chars holds
 * a char that isEmojiCharacter does not accept, the saved text is put back and the cursor moves to
 * the end. The resetText flag makes the watcher skip the change caused by that restore.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 扩展的EditText_过滤表情
 */
public class ContainsEmojiEditText extends EditText {

    private Context mContext;
    private int cursorPos;
    /**
     * Text as it was just before the latest change, used to undo a rejected insertion.
     */
    private String inputAfterText;
    /**
     * True only between the restoring setText and the onTextChanged call that setText triggers,
     * which clears it.
     */
    private boolean resetText;

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.mContext = context;
        this.initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.initEditText();
    }

    /**
     * 初始化EditText的一些属性值
     */
    private void initEditText() {
        this.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (!resetText) {
                    cursorPos = getSelectionEnd();
                    inputAfterText = s.toString();
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    // Only insertions of at least two chars are checked, so single chars typed one
                    // at a time always pass.
                    if (count >= 2) {//表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            resetText = true;
                            // setText calls this watcher again; resetText makes those calls skip
                            // and then resets itself.
                            setText(inputAfterText);
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                // The cursor goes to the end of the restored text, not back to
                                // where it was.
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } else {
                    resetText = false;
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是Emoji
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }
}
