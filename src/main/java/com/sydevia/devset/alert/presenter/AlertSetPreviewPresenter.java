/*
 * Declares an empty presenter type with no state or behavior.
 */
package com.sydevia.devset.alert.presenter;

public class AlertSetPreviewPresenter {
}
