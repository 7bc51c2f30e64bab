/*
 * Stand-in for the phone framework's lock settings: a password lock is on while the phone keeps a
 * password hash (see Phone.setPin).
 */
package com.teltario.stub;

import com.android.internal.widget.LockPatternUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LockPatternUtils.class)
public class ShadowLockPatternUtils {

    @Implementation
    protected boolean isLockPasswordEnabled(int userId) {
        return Phone.passwordKey().length() > 0;
    }
}
