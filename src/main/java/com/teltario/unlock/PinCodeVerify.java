/*
 * Checks a PIN against the device lock password. When a lock password is enabled, it reads the
 * stored hash from the system password file and compares it byte for byte with LockPatternUtils'
 * hash of the PIN. Call setPassWord before doPinCodeVerify.
 */
package com.teltario.unlock;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

public class PinCodeVerify {

    private String mPassWD;
    private byte[] mStored;
    private Context mContext = null;
    private LockPatternUtils mLockPatternUtils;
    private String mDataSystemDirectory = Environment.getDataDirectory()
            .getAbsolutePath() + "/system/";
    private String mLockPasswordFilename = mDataSystemDirectory + "password.key";

    public PinCodeVerify(Context pContext) {
        mContext = pContext;
        mLockPatternUtils = new LockPatternUtils(mContext);
    }

    public void setPassWord(String pName) {
        mPassWD = pName;
    }

    /**
     * Returns true only when a lock password is enabled for the current user and the key file
     * yields at least one byte. A successful read also caches the file bytes in mStored.
     */
    public boolean isPinCodeExist() {
        if (!mLockPatternUtils.isLockPasswordEnabled(UserHandle.myUserId())) {
            return false;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(mLockPasswordFilename, "r");
            // The buffer is sized to the whole file, so one read call takes all of it.
            byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            mStored = stored;
            raf.close();
            ByteArrayBuffer buf = new ByteArrayBuffer(1024);
            buf.append(stored, 0, stored.length);
            return got > 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rereads the key file first so the comparison uses the current stored hash.
     */
    public boolean doPinCodeVerify() {
        isPinCodeExist();
        return Arrays.equals(mStored, mLockPatternUtils.passwordToHash(mPassWD, 0));
    }
}
