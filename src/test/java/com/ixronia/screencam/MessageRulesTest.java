/*
 * Checks the plain-text rules that device messages rely on, with no Android runtime: building and
 * querying flat XML with TheApp's static helpers, parsing the manual face list into the shared
 * static TheApp.mManualFaceCenterDegress, and EXNumber's digits-only conversion. The face test
 * makes its calls in order on that one shared list, so each step checks what the previous parse
 * left behind.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixronia.screencam.utils.EXNumber;

import java.util.Arrays;

import org.junit.Test;

/** The text rules the device messages rest on. */
public class MessageRulesTest {

    @Test
    public void simpleQueryXmlReadsTheFirstElementOrNothing() {
        // Each wrap appends one element, so the result is CM and then DDM 3, and a second DDM 4 is
        // appended to check which of two duplicates a query returns.
        String xml = TheApp.simpleCreateXML(TheApp.simpleCreateXML("", "CM", "CSCDM"), "DDM", "3") + "<DDM>4</DDM>";
        assertEquals("<CM>CSCDM</CM><DDM>3</DDM><DDM>4</DDM>", xml);
        // Of the two DDM elements, the first one, 3, is returned.
        assertEquals("3", TheApp.simpleQueryXML(xml, "DDM"));
        // An absent tag and a tag that is opened but never closed both give the empty string
        // rather than null or an exception.
        assertEquals("", TheApp.simpleQueryXML(xml, "D1"));
        assertEquals("", TheApp.simpleQueryXML("<D1>open", "D1"));
        // a tag is matched whole: D2 is not found inside DHCD2
        assertEquals("", TheApp.simpleQueryXML("<DHCD2>5</DHCD2>", "D2"));
    }

    @Test
    public void parseManualFaceSettingReadsTheEscapedListAndReplacesTheOldOne() {
        // Escaped angle brackets are accepted: FaceCount 2 reads FCD1 and FCD2, which gives 30 and
        // 300.
        TheApp.parseManualFaceSetting("&lt;FaceCount&gt;2&lt;/FaceCount&gt;&lt;FCD1&gt;30&lt;/FCD1&gt;&lt;FCD2&gt;300&lt;/FCD2&gt;");
        assertEquals(Arrays.asList(30, 300), TheApp.mManualFaceCenterDegress);
        // FaceCount 1 reads only FCD1, so FCD2 is ignored and the earlier two-entry list is
        // replaced, not appended to.
        TheApp.parseManualFaceSetting("<FaceCount>1</FaceCount><FCD1>90</FCD1><FCD2>7</FCD2>");
        assertEquals(Arrays.asList(90), TheApp.mManualFaceCenterDegress);
        TheApp.parseManualFaceSetting("");
        assertTrue(TheApp.mManualFaceCenterDegress.isEmpty());
        try {
            // FaceCount 2 with no FCD2 throws, and the list keeps the entries read before the
            // failure, here 10.
            TheApp.parseManualFaceSetting("<FaceCount>2</FaceCount><FCD1>10</FCD1>");
            throw new AssertionError("a missing FCD2 must not pass");
        } catch (NumberFormatException expected) {
            assertEquals(Arrays.asList(10), TheApp.mManualFaceCenterDegress);
        }
    }

    @Test
    public void exNumberTakesOnlyPlainDigits() {
        assertEquals(12, EXNumber.toInt("12"));
        // A sign, an empty string, null or a trailing letter all give 0 instead of throwing, so
        // only unsigned digit strings convert.
        assertEquals(0, EXNumber.toInt("-5"));
        assertEquals(0, EXNumber.toInt(""));
        assertEquals(0, EXNumber.toInt(null));
        assertEquals(0, EXNumber.toInt("3a"));
        // 9876543210 is above the int maximum of 2147483647, so this checks that toLong keeps the
        // full value.
        assertEquals(9876543210L, EXNumber.toLong("9876543210"));
    }
}
