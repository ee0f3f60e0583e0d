package com.sydevia.devset.advance;

/**
 * Device answer "Encode264ability": whether the main stream can use H.264+ (uIntel264Main) and
 * H.265X (uIntel264PlusMain).
 */
public class Encode264AbilityBean {
    public boolean uIntel264Main;
    public boolean uIntel264PlusMain;

    public boolean getuIntel264Main() {
        return uIntel264Main;
    }

    public boolean getuIntel264PlusMain() {
        return uIntel264PlusMain;
    }
}
