/*
 * Gives empty bodies to all three TextWatcher callbacks, so an anonymous subclass passed to
 * addTextChangedListener overrides only the callback it uses.
 */
package org.lanvavo.college.schoolCollege.listener;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that does nothing, so a caller overrides only what it needs. */
public class TextWatcherImp implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
