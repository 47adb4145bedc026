/*
 * One callback, without arguments, for a successful forgot-password request.
 */
package ru.pelvaFen.ui.interfaces;

public interface IForgotPasswordListener {
    void onForgotPasswordSuccess();
}
