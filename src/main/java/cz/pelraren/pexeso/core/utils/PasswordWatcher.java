/*
 * Supplies a TextWatcher for a password field that strips the digit 0 as it is typed and warns
 * when the text matches another user's password.
 */
package cz.pelraren.pexeso.core.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.entity.user.User;

public class PasswordWatcher
{
    public static TextWatcher getExistingPasswordTextWatcher(final EditText userPassword, final Context conext)
    {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The listener is detached while the text is rewritten so that setText does not
                // re-enter this callback. It is re-attached afterwards.
                userPassword.removeTextChangedListener(this);
                if (s.toString().contains("0")) {
                    Toast.makeText(conext, R.string.notification_password_cannot_contain_zero, Toast.LENGTH_SHORT).show();
                    // Every zero is removed, for example "a0b0" becomes "ab", and the cursor is
                    // moved to the end.
                    String zero = s.toString().replace("0", "");
                    userPassword.setText(zero);
                    userPassword.setSelection(zero.length());
                }
                userPassword.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // This check runs on each edit. A non-null user means the text already matches
                // someone's password, and the toast shows that user's name together with the typed
                // text.
                User u = AppCache.UserHandler.verifyPassword(s.toString());

                if (u != null) {
                    Toast.makeText(conext, String.format(conext.getResources().getString(R.string.error_user_with_same_password), u.getName(), s.toString()), Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
