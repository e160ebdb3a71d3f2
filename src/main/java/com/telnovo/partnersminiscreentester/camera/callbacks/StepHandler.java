package com.telnovo.partnersminiscreentester.camera.callbacks;

/**
 * One callback per GuideStep; ScanPresenter.dispatchStep calls the one of the current step.
 */
public interface StepHandler {
    void onConnectionStep();

    void onInitialFlashStep();

    void onInitialNoFlashStep();

    void onSecondaryStep();

    void onLastFlashStep();

    void onLastNoFlashStep();
}
