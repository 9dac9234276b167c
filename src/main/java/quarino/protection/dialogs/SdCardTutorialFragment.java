/*
 * Plays a looping hand-pointer tutorial over a sequence of screen images, then lets the user
 * continue into MainActivity's document tree picker. Once the first layout pass measures the
 * animation view, animateStepOne starts a chain. Each of the four steps swaps the image, fades a
 * hand in at a spot, presses and releases it and fades it out, then calls the next step one second
 * later. After step four the whole view fades out and back in, and step one runs again. The chain
 * stops only through the released flag and the listener removal done in onDismiss, and the
 * fragment dismisses itself on pause.
 */
package quarino.protection.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.utilities.ViewUtils;
import quarino.protection.views.AnimatedDialogView;

public class SdCardTutorialFragment extends DialogFragment {

    /**
     * Shared scale targets reused by every step's press and release animators: press shrinks the
     * hand to 90% on both axes and release returns it to full size.
     */
    PropertyValuesHolder
            scaleDownX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f),
            scaleDownY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f),
            scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
            scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);

    /**
     * Set once by releaseViews; each step checks it first so a callback already queued on the
     * Handler after dismissal returns instead of touching the nulled views.
     */
    private boolean released;

    private TextView gotItButton;
    private AnimatedDialogView animationView;
    private ImageView handLeft;
    private View rootView;

    /**
     * Measured size of the animation view, filled by the layout listener; hand positions are
     * offsets from frameWidth, so they would be wrong if read before layout, when the width is
     * still 0.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Holds the set of the step now running; each step replaces it, so onDismiss can stop
     * whichever one is current.
     */
    private AnimatorSet animatorSet;

    public static SdCardTutorialFragment newInstance() {
        return new SdCardTutorialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onPause() {
        // Dismissing on pause means the tutorial never survives leaving the screen, and dismissal
        // also ends the animation loop.
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.animated_dialog_layout, container, false);
        gotItButton = (TextView) rootView.findViewById(R.id.got_it);
        animationView = (AnimatedDialogView) rootView.findViewById(R.id.animation_view);
        handLeft = (ImageView) rootView.findViewById(R.id.hand_left);

        // Requires the host activity to be MainActivity; the picker is opened first and the dialog
        // dismissed after, which also ends the loop.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openDocumentTree();
                dismiss();
            }
        });

        final ViewTreeObserver viewTreeObserver = animationView.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes this run only once, so later layout passes
                    // do not start a second parallel loop.
                    animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Width and height are read here because before the first layout pass they are
                    // 0.
                    frameWidth = animationView.getWidth();
                    frameHeight = animationView.getHeight();
                    animateStepOne();
                }
            });
        }

        return rootView;
    }

    void animateStepOne() {

        if (released) {
            return;
        }

        animationView.setAlpha(1);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.sdcard_not_selected);

        handLeft.setVisibility(View.VISIBLE);
        // Hand x is the frame width less a dp offset, measured from the right edge so the point
        // tracks screen size; with a 1000 px frame and an offset that converts to 261 px, the hand
        // sits at x 739.
        handLeft.setTranslationX(frameWidth - ViewUtils.dpToPx(87f));
        handLeft.setTranslationY(ViewUtils.dpToPx(11f));
        // Alpha 0 is the start value the fadeIn animator rises from.
        handLeft.setAlpha(0f);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(handLeft, "alpha", 1).setDuration(180);
        ObjectAnimator handPress = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleDownX, scaleDownY).setDuration(100);
        ObjectAnimator handRelease = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleUpX, scaleUpY).setDuration(100);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(handLeft, "alpha", 0).setDuration(180);
        animatorSet = new AnimatorSet();
        // Played one after another after a 1100 ms start delay, the four parts take 180 + 100 +
        // 100 + 180 = 560 ms, so the hand finishes 1660 ms after the step begins.
        animatorSet.playSequentially(fadeIn, handPress, handRelease, fadeOut);
        animatorSet.setStartDelay(1100);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the hand's offsets and hides it so the next step starts from a known
                // state before placing it again.
                animationView.setMovingStart(0);
                handLeft.setTranslationX(0);
                handLeft.setTranslationY(0);
                handLeft.setVisibility(View.GONE);
                // The Handler is made on the thread running the animator callback, here the main
                // thread, and the next step runs 1000 ms later; with that gap each step lasts 2660
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateStepTwo();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animateStepTwo() {

        if (released) {
            return;
        }

        animationView.setAlpha(1);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.select_sdcard);

        handLeft.setVisibility(View.VISIBLE);
        // Step two shows the selection screen and moves the hand 150 dp in from the right and 55
        // dp down; the timing matches step one.
        handLeft.setTranslationX(frameWidth - ViewUtils.dpToPx(150f));
        handLeft.setTranslationY(ViewUtils.dpToPx(55f));
        handLeft.setAlpha(0f);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(handLeft, "alpha", 1).setDuration(180);
        ObjectAnimator handPress = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleDownX, scaleDownY).setDuration(100);
        ObjectAnimator handRelease = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleUpX, scaleUpY).setDuration(100);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(handLeft, "alpha", 0).setDuration(180);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, handPress, handRelease, fadeOut);
        animatorSet.setStartDelay(1100);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0);
                handLeft.setTranslationX(0);
                handLeft.setTranslationY(0);
                handLeft.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateStepThree();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animateStepThree() {

        if (released) {
            return;
        }

        animationView.setAlpha(1);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.sdcard_selected);

        handLeft.setVisibility(View.VISIBLE);
        // Step three points further left and lower, 300 dp in and 150 dp down; on a frame narrower
        // than 300 dp the x offset goes negative.
        handLeft.setTranslationX(frameWidth - ViewUtils.dpToPx(300f));
        handLeft.setTranslationY(ViewUtils.dpToPx(150f));
        handLeft.setAlpha(0f);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(handLeft, "alpha", 1).setDuration(180);
        ObjectAnimator handPress = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleDownX, scaleDownY).setDuration(100);
        ObjectAnimator handRelease = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleUpX, scaleUpY).setDuration(100);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(handLeft, "alpha", 0).setDuration(180);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, handPress, handRelease, fadeOut);
        animatorSet.setStartDelay(1100);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0);
                // Sets the selected image again at the end so it stays on screen during the 1000
                // ms pause before step four.
                animationView.setDrawable(R.drawable.sdcard_selected);
                handLeft.setTranslationX(0);
                handLeft.setTranslationY(0);
                handLeft.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateStepFour();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animateStepFour() {

        if (released) {
            return;
        }

        animationView.setAlpha(1);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.set_sdcard_as_root);

        handLeft.setVisibility(View.VISIBLE);
        // Step four uses the largest downward offset, 345 dp, and its end hands over to fadeOut
        // instead of another tap step.
        handLeft.setTranslationX(frameWidth - ViewUtils.dpToPx(175f));
        handLeft.setTranslationY(ViewUtils.dpToPx(345f));
        handLeft.setAlpha(0f);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(handLeft, "alpha", 1).setDuration(180);
        ObjectAnimator handPress = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleDownX, scaleDownY).setDuration(100);
        ObjectAnimator handRelease = ObjectAnimator.ofPropertyValuesHolder(handLeft, scaleUpX, scaleUpY).setDuration(100);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(handLeft, "alpha", 0).setDuration(180);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, handPress, handRelease, fadeOut);
        animatorSet.setStartDelay(1100);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0);
                handLeft.setTranslationX(0);
                handLeft.setTranslationY(0);
                handLeft.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOut();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades the whole animation view to alpha 0 over 1000 ms with the final image still set, then
     * calls fadeIn when done.
     */
    void fadeOut() {
        if (released) {
            return;
        }

        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.set_sdcard_as_root);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(animationView, "alpha", 0).setDuration(1000);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeOut);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Swaps back to the first image while still transparent and raises alpha to 1 over 600 ms,
     * then restarts at step one; a full cycle is four 2660 ms steps plus 1600 ms of fading, 12240
     * ms.
     */
    void fadeIn() {
        if (released) {
            return;
        }
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.sdcard_not_selected);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(animationView, "alpha", 1).setDuration(600);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateStepOne();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The set exists only once the first layout pass has started the loop.
        if (animatorSet != null) {
            // Listeners are removed before end() because end() fires onAnimationEnd, which would
            // otherwise queue the next step.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
        rootView.clearAnimation();
        clearAnimations();
        final Activity activity = getActivity();
        if (activity != null) {
        }
        // Runs last because the lines above still use animationView, handLeft and rootView, which
        // it sets to null.
        releaseViews();
    }

    public void clearAnimations() {
        // clearAnimation stops view Animation objects on each view; the property animators are
        // stopped through the set in onDismiss.
        animationView.clearAnimation();
        handLeft.clearAnimation();
    }

    private void releaseViews() {
        // The flag is set together with the view references being nulled, so any step still posted
        // sees it and returns before dereferencing a null view.
        released = true;
        animationView = null;
        handLeft = null;
        gotItButton = null;
        rootView = null;
        animatorSet = null;
    }
}
