/*
 * Checks two security helpers in isolation: CipherCodec's encoding and decoding of text, and
 * SignatureDigest's MD5 of a package's signature. Robolectric's package manager shadow sets the
 * signature and the flags of the app's own package.
 */
package com.ellaza.android.location.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void cipherCodecRoundTripsAsciiInLetterPairs() {
        // The second input below differs from this one only in its last byte, index 17.
        String cipher = CipherCodec.encode("lat=39.9,lng=116.4");
        // 18 bytes pad to three 8-byte blocks, each byte two letters: 16 a block
        assertEquals(48, cipher.length());
        // Each letter has sixteen choices, so a pair can carry any of 256 values, one byte.
        assertTrue(cipher.matches("([A-P][a-p])+"));
        // Byte 17 lies in the third block, which covers bytes 16 to 23 and letters 32 to 47, so
        // that block's letters must differ.
        assertNotEquals(CipherCodec.encode("lat=39.9,lng=116.5").substring(32), cipher.substring(32));
        assertEquals("lat=39.9,lng=116.4", CipherCodec.decode(cipher));
    }

    @Test
    public void signatureDigestOfOwnPackage() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The mutable package info lets the test replace the signatures that getSignatureMd5
        // reads.
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(pkg);
        info.signatures = new Signature[] { new Signature("01020304") };
        // MD5 of the bytes 01 02 03 04
        assertEquals("08d6c05a21512a79a1dfeb9d2a8f262f", SignatureDigest.getSignatureMd5(pm, pkg));

        // With FLAG_SYSTEM set, the method returns the marker SYSTEM instead of a digest, and an
        // unknown package gives null.
        info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertEquals("SYSTEM", SignatureDigest.getSignatureMd5(pm, pkg));
        assertNull(SignatureDigest.getSignatureMd5(pm, "no.such.package"));
    }
}
