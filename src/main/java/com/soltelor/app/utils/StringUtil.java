/*
 * Builds styled text for display and input. addSmileySpans finds bracketed smiley names with a
 * regex and covers each known one with an ImageSpan whose bitmap comes from getSmiley; atToString
 * also colours @nicknames. The insert methods edit an EditText's Editable at its current
 * selection, and emojiFilter strips emoji code point by code point through removeEmoji. The
 * remaining methods are standalone formatters, sharing nothing but the compiled patterns.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.soltelor.app.control.iinterface.GetEmojiFilterResult;
import com.soltelor.app.ui.base.soltelorApplication;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: smiley names such as "[微笑]" shown as pictures (the app's face set, see
 * soltelorApplication.getSmileyBitmap), @nicknames, emoji filtering and small formatters.
 */
public class StringUtil {

    /** 表情名，如 [微笑] */
    private static final Pattern SMILEY = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");
    /** @昵称，到空白、冒号或下一个 @ 为止 */
    private static final Pattern AT = Pattern.compile("@[^\\s:：@]+");
    private static final int AT_COLOR = Color.rgb(0x3B, 0x83, 0xC8);

    public static boolean isNotNull(String str) {
        // The literal text "null" counts as empty, but only as an exact match: " null " passes,
        // because equals is tested on the untrimmed string.
        return str != null && str.trim().length() > 0 && !"null".equals(str);
    }

    public static String getValueOfEmpty() {
        return "";
    }

    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
        // gives 28 px.
        return (int) (dipValue * density + 0.5f);
    }

    /** 文字行高（像素） */
    public static int getFontHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative above the baseline, so descent - ascent is the full line height,
        // rounded up.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /** 秒数转 mm:ss，满一小时为 h:mm:ss */
    public static String getTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // 3725 seconds gives h 1, m 2, s 5 and prints "1:02:05"; 65 seconds prints "01:05"; a
        // negative input was clamped to "00:00".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** 只保留字母、数字、汉字和下划线（昵称） */
    public static String stringFilter(String str) {
        if (str == null) {
            return "";
        }
        // Spaces and punctuation go too, so "a b!" becomes "ab"; the Chinese range is the basic
        // CJK block U+4E00 to U+9FA5.
        return str.replaceAll("[^a-zA-Z0-9_\u4E00-\u9FA5]", "");
    }

    /**
     * Watches the edit text; whenever it holds emoji (characters outside the Basic Multilingual
     * Plane or in the symbol blocks), result gets the text without them.
     */
    public static void emojiFilter(final EditText editText, final GetEmojiFilterResult result) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String filtered = removeEmoji(text);
                // Fires only when something was removed, so if the caller writes the filtered text
                // back, the next afterTextChanged finds nothing to strip and the callback does not
                // repeat.
                if (!filtered.equals(text) && result != null) {
                    result.returnResult(filtered);
                }
            }
        });
    }

    private static String removeEmoji(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // codePointAt joins a surrogate pair into one code point and charCount steps past both
            // chars, so a pair is kept or dropped whole: "a" + U+1F600 + "b" returns "ab".
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            // Everything above U+FFFF counts, plus the listed BMP symbol blocks, the variation
            // selector U+FE0F and the zero-width joiner U+200D that link emoji sequences.
            boolean emoji = cp > 0xFFFF
                    || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2300 && cp <= 0x23FF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0xFE0F || cp == 0x200D;
            if (!emoji) {
                sb.appendCodePoint(cp);
            }
        }
        return sb.toString();
    }

    /** 文字中的表情名换成表情图，图高为 size 像素；其他已有样式保留 */
    public static CharSequence getCharSequenceWithSmileyFromText(CharSequence text, Context context,
                                                                 float size) {
        // Null text returns an empty string, so the result can go straight to setText.
        if (text == null) {
            return "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        addSmileySpans(context, ssb, 0, ssb.length(), size);
        return ssb;
    }

    /** 转发时预填的 "//@昵称 内容"：@昵称着色，表情名换成图 */
    public static CharSequence atToString(String text, Context context, float size) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        Matcher m = AT.matcher(ssb);
        while (m.find()) {
            ssb.setSpan(new ForegroundColorSpan(AT_COLOR), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        addSmileySpans(context, ssb, 0, ssb.length(), size);
        return ssb;
    }

    /** 在光标处插入表情名并显示为图 */
    public static void insertSmileyToEditText(Context context, String smileyName, EditText editText) {
        if (TextUtils.isEmpty(smileyName)) {
            return;
        }
        Editable editable = editText.getText();
        // Without a selection the bounds can be -1; clamping to 0 inserts at the start, and
        // min/max handle a selection made backwards.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), smileyName);
        // Spans are added only over the inserted range, so smileys already in the text do not get
        // a second span.
        int from = Math.min(start, end);
        addSmileySpans(context, editable, from, from + smileyName.length(), editText.getTextSize());
    }

    /** 在光标处插入 "@昵称 " */
    public static void insertAtToEditText(String nickname, EditText editText) {
        if (TextUtils.isEmpty(nickname)) {
            return;
        }
        String at = "@" + nickname + " ";
        Editable editable = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), at);
    }

    /**
     * The @-selection broadcast: a "dataList" array of nicknames takes precedence over a single
     * "data"; each non-empty one is inserted at the cursor.
     */
    public static void addTextLinkAt(Intent intent, EditText editText) {
        if (intent == null) {
            return;
        }
        // When dataList is present, data is ignored even if set; the names are inserted in array
        // order.
        String[] list = intent.getStringArrayExtra("dataList");
        if (list != null) {
            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    insertAtToEditText(s, editText);
                }
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
            insertAtToEditText(intent.getStringExtra("data"), editText);
        }
    }

    private static void addSmileySpans(Context context, Spannable text, int from, int to, float size) {
        Matcher m = SMILEY.matcher(text);
        // region keeps matches inside [from, to), so an insertion scans only the new text.
        m.region(from, to);
        while (m.find()) {
            Bitmap bitmap = getSmiley(m.group());
            if (bitmap == null) {
                // Names with no bitmap stay as plain text.
                continue;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            int h = size > 0 ? (int) size : bitmap.getHeight();
            // Height is size, or the bitmap's own height when size is not positive; width keeps
            // the aspect ratio with integer division: a 48x32 bitmap at size 24 gets 24 high and
            // 24*48/32 = 36 wide. A zero-height bitmap falls back to a square.
            int w = bitmap.getHeight() > 0 ? h * bitmap.getWidth() / bitmap.getHeight() : h;
            drawable.setBounds(0, 0, w, h);
            text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** 先查表情面板的图（general、huahua），再查旧版表情列表 */
    private static Bitmap getSmiley(String name) {
        soltelorApplication app = soltelorApplication.getInstance();
        // getInstance can be null, and then only the static getSmileyImg lookup runs.
        Bitmap bitmap = app == null ? null : app.getSmileyBitmap(name);
        if (bitmap == null) {
            bitmap = soltelorApplication.getSmileyImg(name);
        }
        return bitmap;
    }
}
