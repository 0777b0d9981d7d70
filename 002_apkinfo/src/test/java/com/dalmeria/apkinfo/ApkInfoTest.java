/*
 * Checks ApkInfo's static members: APK_PACKAGE_NAME can be set and read back, getHanHuaInfo is
 * empty, and both size getters give decimal strings, the APK size 59211472 and not above the
 * total.
 */
package com.dalmeria.apkinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApkInfoTest {
    @Test
    public void callersReadThePackageNameAndParseTheSizes() {
        ApkInfo.APK_PACKAGE_NAME = "com.galnerex.piratecode";
        assertEquals("com.galnerex.piratecode", ApkInfo.APK_PACKAGE_NAME);
        assertEquals("", ApkInfo.getHanHuaInfo());
        // parseLong throws NumberFormatException for a string that is not a plain decimal, failing
        // the test.
        long apkSize = Long.parseLong(ApkInfo.getIApkSize());
        long totalSize = Long.parseLong(ApkInfo.getITotalSize());
        assertEquals(59211472L, apkSize);
        assertTrue(apkSize <= totalSize);
    }
}
