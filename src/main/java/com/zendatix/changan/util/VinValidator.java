/*
 * Checks a vehicle identification number: the length must be 17, every character must map to a
 * value, and the weighted sum mod 11 must match the character at index 8, with a remainder of 10
 * written as 'X'.
 */
package com.zendatix.changan.util;

/**
 * 车架号（VIN）校验：17位，不含 I、O、Q，第9位为校验位
 */
public class VinValidator {

    /**
     * 各位置的加权系数，第9位（校验位）为0
     */
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    public static boolean isValidVin(String vin) {
        // Null and wrong-length input fail before any character is read.
        if (vin == null || vin.length() != 17) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = transliterate(vin.charAt(i));
            // I, O, Q, lowercase letters and any other character map to -1 and fail at once.
            if (value < 0) {
                return false;
            }
            // The weight at index 8 is 0, so the check character itself never counts toward the
            // sum.
            sum += value * WEIGHTS[i];
        }
        int remainder = sum % 11;
        // For example a sum of 351 gives 351 % 11 = 10, so the expected check character is 'X'; a
        // sum of 350 gives 9 and '9'.
        char checkDigit = remainder == 10 ? 'X' : (char) ('0' + remainder);
        return vin.charAt(8) == checkDigit;
    }

    /**
     * 字符对应的数值，非法字符返回 -1
     */
    private static int transliterate(char c) {
        // Digits stand for their own value; letters are handled by the switch below.
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        switch (c) {
            case 'A': case 'J':
                return 1;
            case 'B': case 'K': case 'S':
                return 2;
            case 'C': case 'L': case 'T':
                return 3;
            case 'D': case 'M': case 'U':
                return 4;
            case 'E': case 'N': case 'V':
                return 5;
            case 'F': case 'W':
                return 6;
            case 'G': case 'P': case 'X':
                return 7;
            case 'H': case 'Y':
                return 8;
            case 'R': case 'Z':
                return 9;
            default:
                return -1;
        }
    }
}
