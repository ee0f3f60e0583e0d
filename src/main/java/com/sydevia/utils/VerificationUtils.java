package com.sydevia.utils;

/**
 * The input rules live in com.utils.VerificationUtils; this name only keeps the imports of the
 * account screens working. VerificationUtils.isCorrectPassword(...) resolves to that class.
 */
public class VerificationUtils extends com.utils.VerificationUtils {
    private VerificationUtils() {
    }
}
