package com.library.ui.listener;

/**
 * The interface is used to display Loader,Alert,Error MSG on activity or fragment.
 *
 */
public interface ViewController {

    /**
     * Show Loader.
     *
     * @param msg to be displayed
     */
    void showLoader(String msg);

    /**
     * Hide Loader.
     */
    void hideLoader();

    /**
     * Show Alert/Toast.
     *
     * @param msg to be displayed
     */
    void showAlert(String msg);

    /**
     * Show Error Msg.
     *
     * @param msg to be displayed
     */
    void showError(String msg);
}
