/*
 * Sends error messages to one registered display that can be swapped at runtime. The display sits
 * in a static field guarded by a lock object. Each showError overload copies it under the lock and
 * calls it outside the lock, and does nothing when none is set.
 */
package ru.galtavan.mobapp.util;

public class ErrorHandler {
    private static IErrorDisplay mErrorDisplay;
    private static Object mErrorDisplaySync = new Object();

    /**
     * Вывод сообщения об ошибке
     *
     * @param code код ошибки
     * @param message сообщение
     */
    public static void showError(String code, String message) {
        IErrorDisplay errorDisplay;
        synchronized (mErrorDisplaySync) {
            errorDisplay = mErrorDisplay;
        }
        if (errorDisplay != null) {
            errorDisplay.displayError(code, message);
        }
    }

    public static void showError(int code, int message) {
        IErrorDisplay errorDisplay;
        synchronized (mErrorDisplaySync) {
            errorDisplay = mErrorDisplay;
        }
        if (errorDisplay != null) {
            errorDisplay.displayError(code, message);
        }
    }

    public static void showError(int title, String message) {
        IErrorDisplay errorDisplay;
        synchronized (mErrorDisplaySync) {
            errorDisplay = mErrorDisplay;
        }
        if (errorDisplay != null) {
            errorDisplay.displayError(title, message);
        }
    }

    public static void setErrorDisplay(IErrorDisplay errorDisplay) {
        synchronized (mErrorDisplaySync) {
            mErrorDisplay = errorDisplay;
        }
    }

    /**
     * Clears the field only if it still holds the given display, so a display that was already
     * replaced does not remove the newer one when it detaches.
     */
    public static void removeErrorDisplay(IErrorDisplay errorDisplay) {
        synchronized (mErrorDisplaySync) {
            if (mErrorDisplay == errorDisplay) {
                mErrorDisplay = null;
            }
        }
    }
}
