/*
 * Dialog that shows how to grant usage access, using two hand-tap animations that alternate in a
 * loop until it is dismissed. The loop starts once layout gives the view its size. Each animation
 * schedules the other one second after it ends. "Got it" opens the usage-access settings and
 * dismisses the dialog, and pausing dismisses it too. Dismissal stops the animator, and
 * releaseViews sets the released flag, which makes any step already posted return without drawing.
 */
package quarino.protection.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.R;
import quarino.protection.utilities.ViewUtils;
import quarino.protection.views.AnimatedDialogView;

public class UsageAccessDialog extends DialogFragment {
    private AnimatedDialogView animationView;
    private ImageView handView;
    private TextView gotItButton;

    /**
     * Captured once, after the first layout, and used to place the hand in both animations.
     */
    private int viewWidth;
    private int viewHeight;

    private AnimatorSet animatorSet;
    private View rootView;
    private boolean released;

    /**
     * The scale holders are shared by both animations: a press to 90% and a release back to full
     * size.
     */
    PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
    PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
    PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

    public static UsageAccessDialog newInstance() {
        return new UsageAccessDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onPause() {
        // Dismissing on pause closes the dialog when the settings screen opens over it, and stops
        // the loop.
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.animated_dialog_layout, container, false);

        gotItButton = (TextView) rootView.findViewById(R.id.got_it);
        animationView = (AnimatedDialogView) rootView.findViewById(R.id.animation_view);
        handView = (ImageView) rootView.findViewById(R.id.hand_left);

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUsageAccessSettings();
                dismiss();
            }
        });

        ViewTreeObserver vto = animationView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the size is read and the loop is started
                    // only once.
                    animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    viewWidth = animationView.getWidth();
                    viewHeight = animationView.getHeight();

                    animateUsageStats();
                }
            });
        }

        return rootView;
    }

    private void openUsageAccessSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Below Lollipop nothing opens, but the click handler still dismisses the dialog.
            startActivityForResult(intent, 31);
        }
    }

    void animateUsageStats() {
        // Posted steps can run after dismissal, when the views are null; the flag ends the loop
        // there.
        if (released) {
            return;
        }

        animationView.setAlpha(1f);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.usage_stats);

        handView.setVisibility(View.VISIBLE);
        // Centres the hand horizontally: a 600px wide view with a 100px hand gives 200.
        handView.setTranslationX(viewWidth / 2 - handView.getWidth());
        handView.setTranslationY(ViewUtils.dpToPx(350f));
        handView.setAlpha(0f);

        animatorSet = new AnimatorSet();
        // The hand fades in, presses, releases and fades out. After the 1100 ms start delay, the
        // whole sequence ends at 1660 ms, and the next step follows 1000 ms later.
        animatorSet.playSequentially(ObjectAnimator.ofFloat(handView, "alpha", new float[]{1f}).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                ObjectAnimator.ofFloat(handView, "alpha", new float[]{0f}).setDuration(180));
        animatorSet.setStartDelay(1100);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0f);

                handView.setTranslationX(0f);
                handView.setTranslationY(0f);
                handView.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatePrivacyShield();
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

    private void animatePrivacyShield() {
        if (released) {
            return;
        }

        animationView.setAlpha(1f);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.go_to_privacy_shield);

        handView.setVisibility(View.VISIBLE);
        handView.setTranslationX(viewWidth - ViewUtils.dpToPx(90f));
        handView.setTranslationY(ViewUtils.dpToPx(125f));
        handView.setAlpha(0f);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(ObjectAnimator.ofFloat(handView, "alpha", new float[]{1f}).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                ObjectAnimator.ofFloat(handView, "alpha", new float[]{0f}).setDuration(180));
        animatorSet.setStartDelay(1100);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0f);
                // The enabled image stays shown during the pause before the loop returns to the
                // usage-stats step.
                animationView.setDrawable(R.drawable.enable_privacy_shield);

                handView.setTranslationX(0f);
                handView.setTranslationY(0f);
                handView.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateUsageStats();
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (animatorSet != null) {
            // Listeners are removed before end(), so ending the set does not run onAnimationEnd
            // and post the next step.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
        rootView.clearAnimation();
        clearAnimations();

        if (getActivity() != null) {

        }

        releaseViews();
    }

    public void clearAnimations() {
        animationView.clearAnimation();
        handView.clearAnimation();
    }

    private void releaseViews() {
        // Set before the fields are nulled, so every pending step sees it and returns.
        released = true;

        animationView = null;
        handView = null;
        gotItButton = null;
        rootView = null;
        animatorSet = null;
    }
}
