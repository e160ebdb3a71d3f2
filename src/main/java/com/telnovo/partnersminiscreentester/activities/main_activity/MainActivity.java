package com.telnovo.partnersminiscreentester.activities.main_activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.R;
import com.telnovo.partnersminiscreentester.activities.base.PermissionActivity;
import com.telnovo.partnersminiscreentester.fragments.tester_fragment.tester_key.TesterKey;
import com.telnovo.partnersminiscreentester.utilities.navigation.StateChanger;
import com.zhuinden.simplestack.History;
import com.zhuinden.simplestack.StateChange;
import com.zhuinden.simplestack.navigator.Navigator;

/**
 * Hosts the tester screens through Simple Stack and StateChanger, starting with TesterKey. Also
 * shows the dev-mode label, which acts as a toggle.
 */
public class MainActivity extends PermissionActivity implements com.zhuinden.simplestack.StateChanger, MainView {

    private FrameLayout rootLayout;
    private TextView devModeText;
    /** Used to handle navigation between screens **/
    private StateChanger navigator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initPresenter() {
        new MainPresenter(this);
    }

    @Override
    protected void onCleanup() {
    }

    @Override
    protected void initViews() {
        rootLayout = findViewById(R.id.root);
        devModeText = findViewById(R.id.debugDevModeTv);
    }

    @Override
    protected void loadState(Bundle state) {
        /*
          The StateChanger handles the display of views with respect to the current state.
          Other than for things like Back buttons and other visual callbacks,
          you never change the content of the screen yourself -you just push and pop screen keys
         */

        navigator = new StateChanger(getSupportFragmentManager(), R.id.root);

        /*
          Configure Simple Stack, add the StateChanger, and set the first screen to be displayed
         */

        Navigator.Installer builder = Navigator.configure();
        builder.setStateChanger(this);
        builder.install(this, rootLayout, History.single(TesterKey.create())); //The first screen to be displayed
        setUpDevModeToggle();
        updateDevModeLabel();
    }

    /**
     * Sets up only the dev-mode toggle. It flips App.analyticsDisabled, rebuilds the resource
     * handle, and restarts at splash so the whole flow runs with the new setting.
     */
    private void setUpDevModeToggle() {
        devModeText.setOnClickListener(v -> {
            App.analyticsDisabled = !App.analyticsDisabled;
            App.getInstance().resetResourceHandle();
            restartToSplash();
        });
    }

    private void updateDevModeLabel() {
        // Reflects App.analyticsDisabled as it was when this screen loaded. A toggle changes the
        // label only after the restart.
        devModeText.setText("isDevMode: " + App.analyticsDisabled);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void applyTheme() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void handleStateChange(StateChange stateChange, com.zhuinden.simplestack.StateChanger.Callback completionCallback) {
        //this method gets called every time the current screen changes
        if (stateChange.isTopNewKeyEqualToPrevious()) {
            completionCallback.stateChangeComplete();
        } else {
            navigator.handleStateChange(stateChange);
            completionCallback.stateChangeComplete();
        }
    }
}
