/*
 * Holds one boolean flag that starts true and is read and changed only through its getter and
 * setter.
 */
package com.teltario.unlock;

public class KeyBack {
    private boolean mKeyBackStatus;

    public KeyBack() {
        mKeyBackStatus = true;
    }

    public boolean getKeyBackStatus() {
        return mKeyBackStatus;
    }

    public void setKeyBackStatus(boolean Status) {
        mKeyBackStatus = Status;
    }
}
