package com.belribex.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {
    @Test
    public void md5OfKnownStringIsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aesBlockMatchesFips197Vector() throws Exception {
        byte[] key = CryptoUtils.hexToBytes("000102030405060708090a0b0c0d0e0f");
        byte[] plain = CryptoUtils.hexToBytes("00112233445566778899aabbccddeeff");
        byte[] cipher = CryptoUtils.doCipher("AES", "ECB", "NoPadding", true, key, null, plain);
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", CryptoUtils.toHex(cipher));
        assertArrayEquals(plain, CryptoUtils.doCipher("AES", "ECB", "NoPadding", false, key, null, cipher));
    }

    @Test
    public void derivedKeysRoundTripThroughAesAndDes() {
        byte[] data = "vip:1;expire:2027-01-01".getBytes(StandardCharsets.UTF_8);
        byte[] iv16 = CryptoUtils.randomBytes();
        SecretKey aesKey = CryptoUtils.pbkdf2Key("user-42", "user-4211111111".getBytes(StandardCharsets.UTF_8), 128);
        byte[] enc = CryptoUtils.aesCrypt(true, aesKey, iv16, data);
        assertArrayEquals(data, CryptoUtils.aesCrypt(false, aesKey, iv16, enc));

        byte[] iv8 = CryptoUtils.hexToBytes("0102030405060708");
        SecretKey desKey = CryptoUtils.pbkdf2Key("pw", CryptoUtils.hexToBytes("a1b2c3d4"), 64);
        byte[] desEnc = CryptoUtils.cryptWithAlgorithm("DES", true, desKey, iv8, data);
        assertArrayEquals(data, CryptoUtils.desCrypt(desKey, iv8, desEnc));
    }
}
