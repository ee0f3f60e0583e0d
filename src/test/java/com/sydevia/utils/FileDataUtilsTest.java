package com.sydevia.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** What a card file's name says: record type, order number (hex) and stream, as the device names its files. */
public class FileDataUtilsTest {

    private static String read(String name) {
        return FileDataUtils.getIntFileType(name) + " " + FileDataUtils.getOrderNum(name, 1) + " " + FileDataUtils.getStreamType(name);
    }

    @Test
    public void namesReadBackTheirTypeOrderAndStream() {
        assertEquals("1 31 1", read("/sd/2024-01-02/08.00.00-08.05.00[A][@1f][1].h264"));
        assertEquals("0 0 0", read("/sd/2024-01-02/09.30.00-09.31.00[R][@0][0].h264"));
        assertEquals("2 1 0", read("/sd/2024-01-02/09.30.05[M][@1].jpg"));
        // Missing or unreadable fields read as regular, order 0, main stream.
        assertEquals("0 0 0", read("/sd/2024-01-02/09.30.05[@zz].jpg"));
    }
}
