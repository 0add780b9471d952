package com.fenvevo.merchant.reader.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.Reader;

/**
 * Plays the reader animation a server screen asks for (for example "insert card" or "enter PIN")
 * on the reader image of the read-card screen, and stops it before the screen changes.
 * The animation shows the saved reader's image and moves it as the named step suggests: a card or
 * tap step nudges the reader towards the card, a PIN or confirmation step pulses it.
 */
public class CheckoutAnimationManager {

    private static final long STEP_DURATION_MS = 700;

    /**
     * Called once the running animation has stopped.
     */
    public interface AnimationStopListener {
        /**
         * @param isEndAnimatedException true when the screen went away while stopping, so the
         *                               caller must leave the views alone
         */
        void onStopComplete(boolean isEndAnimatedException);
    }

    private final Activity mActivity;
    private final ViewGroup mReaderGroup;
    private final ImageView mReaderImage;
    private final ReaderPreferencesManager mReaderPreferencesManager;
    private final CardReaderHelper mCardReaderHelper;

    private AnimatorSet mRunningAnimation;
    private String mAnimationName;

    public CheckoutAnimationManager(Activity activity, ViewGroup readerGroup, ImageView readerImage,
                                    ReaderPreferencesManager readerPreferencesManager,
                                    CardReaderHelper cardReaderHelper) {
        mActivity = activity;
        mReaderGroup = readerGroup;
        mReaderImage = readerImage;
        mReaderPreferencesManager = readerPreferencesManager;
        mCardReaderHelper = cardReaderHelper;
    }

    public boolean isShowingAnimation() {
        return mRunningAnimation != null && mRunningAnimation.isStarted();
    }

    @Nullable
    public String getAnimationName() {
        return mAnimationName;
    }

    /**
     * Starts the named animation for the reader type, replacing a running one. A null type falls
     * back to the saved reader; with neither, the current image is animated.
     */
    public void animate(@Nullable Reader.Type readerType, String animation) {
        stopAnimation(null);
        if (isScreenGone() || mReaderImage == null) {
            return;
        }
        Reader.Type type = readerType != null ? readerType : mReaderPreferencesManager.getSavedReaderType();
        if (type != null) {
            mReaderImage.setImageResource(type.getConnectedReaderDrawableRes());
        }
        if (mReaderGroup != null) {
            mReaderGroup.setVisibility(View.VISIBLE);
        }
        mReaderImage.setVisibility(View.VISIBLE);
        mAnimationName = animation;

        AnimatorSet set = new AnimatorSet();
        if (isCardMovement(animation)) {
            float distance = mReaderImage.getResources().getDisplayMetrics().density * 24;
            ObjectAnimator move = ObjectAnimator.ofFloat(mReaderImage, View.TRANSLATION_Y, 0f, distance, 0f);
            move.setRepeatCount(ValueAnimator.INFINITE);
            move.setDuration(STEP_DURATION_MS * 2);
            set.play(move);
        } else {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mReaderImage, View.SCALE_X, 1f, 1.08f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mReaderImage, View.SCALE_Y, 1f, 1.08f, 1f);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            scaleX.setDuration(STEP_DURATION_MS * 2);
            scaleY.setDuration(STEP_DURATION_MS * 2);
            set.playTogether(scaleX, scaleY);
        }
        mRunningAnimation = set;
        set.start();
    }

    /**
     * Stops the running animation and puts the reader image back in place. The listener (may be
     * null) is told whether the screen was already gone.
     */
    public void stopAnimation(@Nullable final AnimationStopListener listener) {
        final AnimatorSet running = mRunningAnimation;
        mRunningAnimation = null;
        mAnimationName = null;
        if (running != null) {
            running.removeAllListeners();
            running.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    resetImage();
                }
            });
            running.cancel();
        }
        resetImage();
        if (listener != null) {
            listener.onStopComplete(isScreenGone());
        }
    }

    private void resetImage() {
        if (mReaderImage != null) {
            mReaderImage.setTranslationY(0f);
            mReaderImage.setScaleX(1f);
            mReaderImage.setScaleY(1f);
        }
    }

    private boolean isScreenGone() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    private static boolean isCardMovement(String animation) {
        if (animation == null) {
            return false;
        }
        String name = animation.toLowerCase(java.util.Locale.ROOT);
        return name.contains("card") || name.contains("tap") || name.contains("insert")
                || name.contains("swipe") || name.contains("remove");
    }
}
