package com.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证
 */

public class VerificationUtils {


    /**
     * 判断该用户名是否有效
     *
     * @param username 用户名
     * @return boolean 是否有效
     */
    public static boolean isXMAccountUserNameCorrect(String username) {
        // True only when the whole name is 4 to 15 characters of CJK ideographs, ASCII letters,
        // digits, '_' or '-', and not digits only. "ab12" passes; "12345" and "abc" fail.
        boolean isRightful = false;

        //对用户名("中文"|"英文字母"|"数字"|"下划线-")，最少4位 最多15位;
        String accountNameRegx = "^[\\u4E00-\\u9FA5A-Za-z0-9_-]{4,15}";
        Pattern accountNamePattern = Pattern.compile(accountNameRegx);
        Matcher matcher = accountNamePattern.matcher(username);

        //只有数字
        String num = "[0-9]+";
        Pattern numPattern = Pattern.compile(num);
        Matcher numMatcher = numPattern.matcher(username);

        if (matcher.matches() && !numMatcher.matches()) {
            isRightful = true;
        } else {
            isRightful = false;
        }

        return isRightful;
    }

    /**
     * Rule for account passwords (register, reset, change): 8 to 32 visible ASCII characters
     * (letters, digits and symbols, no spaces), with at least one letter and one digit.
     * "abc12345" passes; "12345678", "abcdefgh", "abc123" and "abc 12345" fail.
     */
    public static boolean isCorrectPassword(String password) {
        if (password == null) {
            return false;
        }
        return password.matches("[\\x21-\\x7E]{8,32}")
                && password.matches(".*[A-Za-z].*")
                && password.matches(".*[0-9].*");
    }
}
