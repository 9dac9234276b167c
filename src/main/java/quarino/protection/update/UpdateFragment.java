/*
 * Shows the installed version, the update status and install details, and runs the update button.
 * The fragment creates an UpdatePresenter over the shared StateRepository each time its view is
 * built. In onResume it asks the presenter for each value it does not hold yet. The presenter
 * answers through the UpdateView callbacks, which store the value and redraw. setRetainInstance
 * keeps the stored values across activity recreation, so a new view reuses them instead of
 * fetching again, and progress calls from concurrent fetches are counted so the bar stays until
 * the last one ends.
 */
package quarino.protection.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.ignored.StateRepository;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.Date;

public class UpdateFragment extends BaseFragment implements UpdateContract.UpdateView {

  private static final String TAG = UpdateFragment.class.getSimpleName();

  /**
   * The four view fields are filled by the ButterKnife binding in onCreateView and set back to
   * null in onDestroyView.
   */
  @BindView(R.id.text_first_line_2)
  TextView currentAppVersion;

  @BindView(R.id.text_second_line_2)
  TextView appUpdateStatus;

  @BindView(R.id.button_update_app)
  TextView appUpdateButton;

  @BindView(R.id.progress_bar_2)
  ProgressBar progressBar;

  /**
   * Recreated with each new view in onCreateView, so onResume must not run before a view exists.
   */
  private UpdatePresenter presenter;
  private Unbinder unbinder;
  private String latestVersion;
  private String installedVersion;
  /**
   * Both install fields arrive together from showInstallInfo; onResume refetches when either one
   * is missing.
   */
  private Date installDate;
  private String installDateText;
  // Fetches whose progress is shown and whose callback has not come yet.
  private int fetchesInProgress;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_update, container, false);
    unbinder = ButterKnife.bind(this, root);

    presenter = new UpdatePresenter(StateRepository.getInstance(), this);

    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity)getActivity()).setNavigationSelectedItem(4);

    // Only missing values are requested; values kept by the retained instance skip their fetch.
    if (installDate == null || installDateText == null) {
      presenter.fetchInstallDate();
    }

    if (installedVersion == null) {
      presenter.fetchInstalledVersion();
    }

    if (latestVersion == null) {
      presenter.fetchLatestVersion();
    }

    // The click animation leaves the button at its end color, so returning to the screen resets it
    // to the base green.
    appUpdateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorGreenButton));

    // Draws with whatever values are held now; each callback redraws as the remaining values
    // arrive.
    refreshVersionViews();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void showProgress(int field) {
    fetchesInProgress++;
    progressBar.setVisibility(View.VISIBLE);
  }

  // Hidden only once every fetch that showed it has ended. A fetch can end after the view is
  // unbound, which sets the progress bar to null.
  @Override
  public void hideProgress(int field) {
    if (--fetchesInProgress == 0 && progressBar != null) {
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  private void refreshVersionViews() {
    // Any exception while building the texts is printed and swallowed, leaving the views with
    // their earlier content.
    try {

      // Null values become empty strings so the concatenation below does not print the word null.
      String installedVersionText = installedVersion;
      if (installedVersionText == null)
           installedVersionText = "";

      String installDateValue = installDateText;
      if (installDateValue == null)
           installDateValue = "";

      String versionDefinitionTemplate = getString(R.string.definition_version);
      String installDateTemplate = getString(R.string.definition_last_update);

      String daysSinceInstallText = getDaysSinceInstall();

      String version =
              getString(R.string.shield_version_text) +
                      installedVersionText;

      Spannable spannable = new SpannableString(version);
      // Only the version part, from its first occurrence in the text to the end, is drawn white;
      // the label prefix keeps its default color.
      spannable.setSpan(
              new ForegroundColorSpan(
                      getActivity().getResources().getColor(R.color.colorWhiteText)), version.indexOf(installedVersionText),
              version.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      currentAppVersion.setText(spannable);

      // The status line changes only once both versions are known; exact string equality picks
      // between the two messages.
      if (latestVersion != null && installedVersion != null) {
        if (latestVersion.equals(installedVersion)) {
          appUpdateStatus.setText(R.string.update_status_installed);
        } else {
          appUpdateStatus.setText(R.string.update_status_not_installed);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String getDaysSinceInstall() {

    String daysSinceInstallText;
    Date currentDate = new Date();
    // Without an install date the result stays the unknown text.
    daysSinceInstallText = getString(R.string.update_unknown);

    if (installDate != null) {
      // Whole days by integer division, truncated: 36 hours gives 1, shown as 1 plus the suffix,
      // while 20 hours, or an install date in the future, gives 0 or less and reads as today.
      long dateDifference = (currentDate.getTime() - installDate.getTime()) / 1000 / 60 / 60 / 24;

      if (dateDifference > 0) {
        daysSinceInstallText = dateDifference + getString(R.string.days_suffix);
      } else {
        daysSinceInstallText = getString(R.string.today);
      }
    }

    return daysSinceInstallText;
  }

  /**
   * Plays a 300 ms background fade from the base green to the animation green, then acts when it
   * ends: nothing happens while either version is unknown, equal versions show a toast, and
   * differing ones ask the presenter to start the update.
   */
  @OnClick(R.id.button_update_app)
  public void updateApp(View view) {

    ValueAnimator colorAnimation = new ValueAnimator();

    colorAnimation.setIntValues(
      ContextCompat.getColor(getActivity(), R.color.colorGreenButton),
      ContextCompat.getColor(getActivity(), R.color.colorGreenButtonAnimation));

    colorAnimation.setEvaluator(new ArgbEvaluator());

    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        // The view can be unbound while the animation runs, which sets the button to null.
        if (appUpdateButton != null) {
          appUpdateButton.setBackgroundColor((Integer) animator.getAnimatedValue());
        }
      }

    });

    colorAnimation.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        if (installedVersion != null && latestVersion != null) {
          if (installedVersion.equals(latestVersion)) {
            Toast.makeText(getActivity(), R.string.latest_version_already_installed,
                    Toast.LENGTH_SHORT).show();
          } else {
            presenter.startUpdate();
          }
        }
      }

    });

    colorAnimation.setDuration(300);
    colorAnimation.start();
  }

  @Override
  public void showLatestVersion(String latestVersion) {
    // Stored before redrawing so both refreshVersionViews and the click handler see the new value.
    this.latestVersion = latestVersion;

    refreshVersionViews();
  }

  @Override
  public void showInstalledVersion(String installedVersion) {
    this.installedVersion = installedVersion;

    refreshVersionViews();
  }

  @Override
  public void showInstallInfo(String installDateText, Date installDate) {
    this.installDateText = installDateText;
    this.installDate = installDate;

    refreshVersionViews();
  }
}
