package ru.galtavan.mobapp.util;

/**
 * Something that can show an error to the user; ErrorHandler sends its errors to the one
 * registered display.
 */
public interface IErrorDisplay {
    void displayError(String title, String message);

    void displayError(int titleResId, int messageResId);

    void displayError(int titleResId, String message);
}
