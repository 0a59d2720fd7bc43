/*
 * Pretty-prints an XML string for logcat by running it through a JAXP identity transformer, and
 * falls back to the raw text when the transformation fails.
 */
package com.game.sdk.log.printer;

import android.util.Log;

import com.game.sdk.log.GameLog;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlLog {
    /**
     * Prints the header, then the XML indented by four spaces; text that is not XML is printed as
     * it is.
     */
    public static void printXml(String tag, String xml, String header) {
        String message;
        try {
            // A transformer with no stylesheet copies its input, so the only change is the
            // indentation set below.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT alone does not fix the width; this processor-specific property sets it to
            // four spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            message = out.toString();
        } catch (Exception e) {
            message = xml;
        }
        Log.d(tag, header + GameLog.LINE_SEPARATOR + message);
    }
}
