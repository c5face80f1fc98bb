/*
 * Returns the lower-case hex MD5 of an installed package's first signature, or "SYSTEM" for system
 * apps. It returns null when the package is not found, has no usable signature, or MD5 is
 * unavailable. Callers must handle all three result kinds.
 */
package com.ellaza.android.location.security;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureDigest {

	public static String getSignatureMd5(PackageManager pm, String packageName) {
		String signaturemd5 = null;
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
			if (applicationInfo != null) {
				// System apps get the marker string and no signature lookup or digest is done.
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					signaturemd5 = "SYSTEM";
				} else {
					PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
					// Any missing link in the chain, from package info down to the first
					// signature, leaves the result null.
					if (packageinfo != null && packageinfo.signatures != null
							&& packageinfo.signatures.length != 0 && packageinfo.signatures[0] != null) {
						byte[] publickey = packageinfo.signatures[0].toByteArray();
						final MessageDigest digester = MessageDigest.getInstance("MD5");
						if (digester != null) {
							byte[] messageDigest = digester.digest(publickey);
							if (messageDigest != null) {
								// Capacity is two hex characters per digest byte, so a 16-byte MD5
								// gives a 32-character string.
								final StringBuffer hexString = new StringBuffer(messageDigest.length << 1);
								for (final byte element : messageDigest) {
									// Formatter prints a negative byte as unsigned, so -1 becomes
									// "ff" and every byte takes exactly two digits.
									hexString.append(String.format("%02x", element));
								}
								signaturemd5 = hexString.toString();
							}
						}
					}
				}
			}
		} catch (final PackageManager.NameNotFoundException e) {
			// unknown package: no digest
		} catch (final NoSuchAlgorithmException e) {
			// MD5 unavailable: no digest
		}
		return signaturemd5;
	}

}
