/*
 * Checks how Resguardo reads the text of a scanned receipt into its id, its columns, a description
 * and its Elige8 picks.
 */
package com.fendanex.quiniela.feature.ocr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResguardoTest {

    @Test
    public void readsColumnsPlenoAndElige8FromAScannedReceipt() {
        Resguardo r = new Resguardo("P=3;A=123456;.1=1X21X21X21X21X:0-1.2=11111111111111;EF[FI=0102030405060708]");

        assertEquals("123456", r.getId());
        // Column 2 has no ':' part, yet it is expected to end with the same 0-1 as column 1.
        assertEquals("1-X-2-1-X-2-1-X-2-1-X-2-1-X-0-1~1-1-1-1-1-1-1-1-1-1-1-1-1-1-0-1~", r.getQuiniela());
        assertEquals("2 Columnas", r.getDescription());
        // The FI pairs 01 to 08 pick matches 1 to 8, so the result holds column 1's signs there
        // and six blanks after.
        assertEquals("1-X-2-1-X-2-1-X------", r.getElige8());
    }

    @Test
    public void multipleSignsPerMatchMakeAMultipleQuiniela() {
        Resguardo r = new Resguardo("A=9;.1=1X,2,1,1,1,1,1,1,1,1,1,1,1,X2");

        assertEquals("1X-2-1-1-1-1-1-1-1-1-1-1-1-X2~", r.getQuiniela());
        assertEquals("Quiniela Múltiple", r.getDescription());
        assertNull(r.getElige8());
    }
}
