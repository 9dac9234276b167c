/*
 * Shows the automatic-update interval and a button that resets ignored threats, handing both to a
 * SettingsPresenter. onCreateView fills the spinner from the intervals array, sets its listener,
 * then creates the presenter and asks it to load the stored settings, which come back through
 * onDeviceLoaded. The listener passes a new position on only after that value has arrived, so
 * showing the stored choice never writes it back. onDestroyView releases the view bindings, so a
 * late callback has to check them.
 */
package quarino.protection.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.apps.DeviceInfo;
import quarino.protection.ignored.StateRepository;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * The automatic-update interval (the spinner position is the stored choice: 0 off, 1–5 for 3, 6,
 * 12, 24 or 48 hours) and the reset of ignored threats.
 */
public class SettingsFragment extends BaseFragment implements SettingsContract.SettingsView {

    /**
     * ButterKnife fills both views in onCreateView and unbind clears them in onDestroyView.
     */
    @BindView(R.id.au_dropdown) Spinner auSpinner;
    @BindView(R.id.reset_ignored) TextView resetIgnoredButton;

    private Unbinder unbinder;
    private SettingsPresenter presenter;
    // The stored choice, -1 until it is loaded, so the spinner's first selection changes nothing.
    private int automaticUpdate = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.automatic_update_intervals, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        auSpinner.setAdapter(adapter);
        auSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no value loaded yet (-1), the spinner's first selection of position 0
                // changes nothing. Once 2 has loaded, setSelection(2) calls back with 2, which
                // equals the value and is skipped. A later pick of 4 sets the value to 4 and
                // applies it.
                if (automaticUpdate >= 0 && position != automaticUpdate) {
                    // The value is updated before the presenter call, so a second callback for the
                    // same position is skipped.
                    automaticUpdate = position;
                    presenter.applyAuSelection(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The presenter is created after the listener is set, but the guard above stops the
        // listener from reaching it before the load.
        presenter = new SettingsPresenter(StateRepository.getInstance(), this);
        presenter.loadDevice();
        return view;
    }

    @Override
    public void onResume() {
        // The drawer's marked entry is set again each time the screen returns, for example after
        // Back from another screen.
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(6);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.reset_ignored)
    public void resetIgnored(View view) {
        presenter.resetIgnored();
    }

    /**
     * The presenter's loading and done callbacks change nothing on screen.
     */
    @Override
    public void onLoading() {

    }

    @Override
    public void onDeviceLoaded(DeviceInfo deviceInfo) {
        // The value is kept even when the view is gone, so later selections are compared with it.
        automaticUpdate = deviceInfo.getAutomaticUpdate();
        // The view may be gone by the time the stored settings arrive.
        if (auSpinner != null) {
            auSpinner.setSelection(automaticUpdate);
        }
    }

    @Override
    public void onDone() {

    }
}
