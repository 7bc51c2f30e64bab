/*
 * Variant of CardHu that swaps in UnLockFlagAndReboot_Macallan for the block-device paths and
 * reads the CPU ID through GetCPUInfo_Macallan. It raises NotifyDMServer.expectedUnlockLength to
 * 300. Its key is computed from three constant strings rather than read through WVDrmUtils.
 */
package com.teltario.unlock.device;

import android.content.Context;

import com.teltario.unlock.GetCPUInfo_Macallan;
import com.teltario.unlock.NotifyDMServer;
import com.teltario.unlock.UnLockFlagAndReboot_Macallan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class Macallan extends CardHu {

	public Macallan(Context context) {
		super(context);
		// Replaces the writer built by super(context); creating the subclass writer also reassigns
		// the shared static paths.
		mUnLockFlagAndReboot = new UnLockFlagAndReboot_Macallan(context);
		// Runs after CardHu's constructor has set 292, so 300 is the value that remains.
		NotifyDMServer.expectedUnlockLength = 300;
	}

	@Override
	public String getKey() {
		return getSecretPW("SECRET_PART_1", "SECRET_PART_2", "SECRET_PART_3");
	}
	
	/** Base64-encoded MD5 digest of the string */
	private static String getHash(String str) throws NoSuchAlgorithmException {
		// MD5 yields 16 bytes, which Base64 encodes as 24 characters ending in "==".
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(str.getBytes());
		byte[] hash = digest.digest();
		return new String(Base64.encodeBase64(hash));
	}

	/**
	 * Concatenates the three parts, hashes them, maps '+' to 's' and '/' to 'z' so only letters
	 * and digits remain, and strips padding; a 16-byte digest gives 22 characters. Returns null if
	 * MD5 is unavailable.
	 */
	private static String getSecretPW(String str1, String str2, String str3) {
		String secretPW = null;
		String tempStr = str1 + str2 + str3;
		try {
			secretPW = getHash(tempStr);
			secretPW = secretPW.replace("+", "s").replace("/", "z");
			if (secretPW.endsWith("=="))
				secretPW = secretPW.substring(0, secretPW.length() - 2);
			else if (secretPW.endsWith("="))
				secretPW = secretPW.substring(0, secretPW.length() - 1);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return secretPW;
	}

	@Override
	public String getID() {
		return GetCPUInfo_Macallan.getCpuID();
	}
}
