package com.nortevan.android.commons.utils.saripaar;

import android.view.View;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

/**
 * A simple class which implements the ValidationListener
 * interface but has two methods:
 * 1) onSuccess()
 * 2) onFailure()
 * The first one is called when the views are properly
 * validated and the second one is called when validation errors happen.
 *
 */
public abstract class SuccessFailureValidationListener implements Validator.ValidationListener {

    /**
     * Called before validation takes place.
     */
    public void preValidation() {

    }

    /**
     * Called when validation succeeds.
     */
    public abstract void onSuccess();

    /**
     * Called if validation fails without being cancelled.
     * @param view the view that failed validation
     * @param rule rule that the view failed
     */
    public abstract void onFailure(View view, Rule<?> rule);

    /**
     * Called if validation is cancelled using {@link com.mobsandgeeks.saripaar.Validator#cancel()}.
     */
    public void onValidationCancelled() {

    }

    @Override
    public void onValidationSucceeded() {
        onSuccess();
    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {
        onFailure(view, rule);
    }
}
