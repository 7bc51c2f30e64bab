/*
 * Checks a typed screen-lock password by hashing it with LockPatternUtils and comparing the bytes
 * with the hash stored in password.key under the system data directory. setPassword must be called
 * before verifyPassword, which reloads the file on each call.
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

public class PasswordVerifier {

	private Context context;
	private String password;
	private LockPatternUtils lockPatternUtils;

	private byte[] storedHash;
	private String systemDir = Environment.getDataDirectory()
			.getAbsolutePath()
			+ "/system/";
	private String passwordKeyPath = systemDir + "password.key";

	public PasswordVerifier(Context context) {
		this.context = context;
		lockPatternUtils = new LockPatternUtils(this.context);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean verifyPassword() {
		loadStoredHash();
		// The boolean from loadStoredHash is ignored; a failed load leaves storedHash as it was,
		// null before any successful read.
		return Arrays.equals(storedHash,
				lockPatternUtils.passwordToHash(password, 0));
	}

	public boolean loadStoredHash() {
		int ret = 0;

		// Reads the file only when a lock password is enabled for the current user; otherwise
		// returns false.
		if (lockPatternUtils.isLockPasswordEnabled(UserHandle.myUserId())) {
			try {
				RandomAccessFile file = new RandomAccessFile(passwordKeyPath,
						"r");
				byte[] temp = new byte[(int) file.length()];
				ret = file.read(temp, 0, temp.length);
				storedHash = temp;
				file.close();
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				baf.append(temp, 0, temp.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}

		// True only if at least one byte was read, so an empty file gives false.
		return ret > 0;
	}

}
