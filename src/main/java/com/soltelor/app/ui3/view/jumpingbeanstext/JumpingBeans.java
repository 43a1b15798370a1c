/*
 * Appends three dots to a TextView's text and gives each dot its own span, whose baseline shift an
 * endlessly repeating animator keeps changing so the dots hop in turn. The only way in is the
 * Builder, and appendJumpingDots must be called before build. Building sets the text and starts
 * the animation at once. stopJumping cancels the animator and strips the spans, which leaves the
 * dots as plain characters.
 */
package com.soltelor.app.ui3.view.jumpingbeanstext;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * 给 TextView 的文字末尾加上三个依次上下跳动的点（“定位中...”），stopJumping() 停止跳动，点保留。
 * 用法：new JumpingBeans.Builder().appendJumpingDots(textView).build()
 */
public final class JumpingBeans {

    private static final int DOTS = 3;
    private static final long LOOP_DURATION = 1300;

    private final TextView textView;
    private final JumpingSpan[] spans;
    private final ValueAnimator animator;

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        CharSequence text = textView.getText();
        // A null text starts from empty, so the view then shows only the dots.
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        int start = sb.length();
        sb.append("...");
        spans = new JumpingSpan[DOTS];
        for (int i = 0; i < DOTS; i++) {
            spans[i] = new JumpingSpan(i);
            // Each span covers exactly one dot character, at start, start+1 and start+2.
            sb.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sb);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(LOOP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // The highest hop is a third of the text size, for example 10 px for 30 px text.
                float height = JumpingBeans.this.textView.getTextSize() / 3f;
                for (JumpingSpan span : spans) {
                    // 每个点占周期的一段，依次弹起落下
                    float local = (fraction - span.index * 0.2f) / 0.4f;
                    // A negative baseline shift raises the dot. The sine peaks at local 0.5, and
                    // outside its window a dot's shift is 0.
                    span.shift = (local > 0f && local < 1f)
                            ? (int) (-height * Math.sin(Math.PI * local)) : 0;
                }
                // Changing a span's field does not change the text, so the view has to be told to
                // redraw before the new shifts show.
                JumpingBeans.this.textView.invalidate();
            }
        });
        animator.start();
    }

    /** 停止跳动，点回到基线 */
    public void stopJumping() {
        animator.cancel();
        for (JumpingSpan span : spans) {
            span.shift = 0;
        }
        CharSequence text = textView.getText();
        if (text instanceof Spanned) {
            // Copying into a new builder, removing the spans and setting the text again drops the
            // spans but keeps the dot characters.
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            for (JumpingSpan span : spans) {
                sb.removeSpan(span);
            }
            textView.setText(sb);
        }
    }

    public static class Builder {
        private TextView textView;

        public Builder appendJumpingDots(TextView textView) {
            this.textView = textView;
            return this;
        }

        public JumpingBeans build() {
            if (textView == null) {
                throw new IllegalStateException("appendJumpingDots() must be called before build()");
            }
            return new JumpingBeans(textView);
        }
    }

    private static class JumpingSpan extends MetricAffectingSpan {
        final int index;
        int shift;

        JumpingSpan(int index) {
            this.index = index;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            // The same shift is added when measuring and when drawing, so layout and rendering
            // agree on the dot's position.
            tp.baselineShift += shift;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += shift;
        }
    }
}
