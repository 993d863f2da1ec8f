package com.obbebex.android.hermione.utils;

import android.content.Context;
import android.os.Environment;

import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Compares the string tables in R.raw.fromres and R.raw.fromxls by name and writes a merged
 * listing, marking missing and differing entries.
 */
public class XmlParser {

    ArrayList<XmlValue> resList;
    ArrayList<XmlValue> xlsList;

    public void Parse(Context mCtx) {
        try {
            // Load the values from the two XML resource files to compare.
            resList = ParseRes(mCtx, R.raw.fromres);
            // ParseRes returns null on failure; the size call below then throws into the catch,
            // and no file is written.
            xlsList = ParseRes(mCtx, R.raw.fromxls);
            Log.e("TimeCheck", "res:" + resList.size() + " xls:" + xlsList.size());
            /*
             * Putting elements into "sortedList" based on the order of "resList".
             * If an element in one list is not included in the other,
             * include that element into "tmpList".
             */
            sortedList = new ArrayList<XmlParser.XmlValue>();
            ArrayList<XmlValue> tmpList = new ArrayList<XmlParser.XmlValue>();
            // Output order: matched entries in resList order, then res-only entries, then xls-only
            // ones. Each scan stops at the first equal name, so a later duplicate in xls is never
            // compared.
            for (int i = 0; i < resList.size(); i++) {
                XmlValue resVal = resList.get(i);
                for (int j = 0; j < xlsList.size(); j++) {
                    XmlValue xlsVal = xlsList.get(j);
                    // If two same IDs are found from the different ArrayList objects,
                    // check whether the values are also the same.
                    if (resVal.getId().equals(xlsVal.getId())) {
                        // The flags live on objects ParseRes creates fresh, so every Parse call
                        // starts with cleared flags.
                        resVal.isExsist = true;
                        if (!resVal.getVal().equals(xlsVal.getVal())) {
                            // IDs match but values differ.
                            resVal.isEqual = false;
                            resVal.setDiffVal(xlsVal.getVal());

                        } else {
                            // Two values are identical.
                            resVal.isEqual = true;
                            resVal.setDiffVal(xlsVal.getVal());
                        }
                        sortedList.add(resVal);
                        break;
                    }
                }
                if (!resVal.isExsist) {
                    // If the resVal is not found in xlsList
                    resVal.causedByRes = false;
                    tmpList.add(resVal);
                }
            }

            // Check whether there is any remaining element in another ArrayList object (xlsList).
            for (int k = 0; k < xlsList.size(); k++) {
                XmlValue xls = xlsList.get(k);
                for (int l = 0; l < resList.size(); l++) {
                    XmlValue res = resList.get(l);
                    if (xls.getId().equals(res.getId())) {
                        xls.isExsist = true;
                        break;
                    }
                }
                if (!xls.isExsist) {
                    // If the xlsVal is not found in resList
                    xls.causedByRes = true;
                    tmpList.add(xls);
                }
            }
            for (int i = 0; i < tmpList.size(); i++) {
                sortedList.add(tmpList.get(i));
            }

            // The ## markers sit outside any tag, so the file does not parse as XML until they are
            // removed. Values go in CDATA so markup inside them is copied literally.
            String builder = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n";
            for (int i = 0; i < sortedList.size(); i++) {
                XmlValue value = sortedList.get(i);
                if (!value.isExsist) {
                    if (value.causedByRes) {
                        Log.e("TimeCheck", i + " ##NONE##[" + value.getId() + "]:[]:[" + value.getVal()
                                + "]");
                        builder += "##NONE_BY_RES##  <string name=\"" + value.getId() + "\"><![CDATA[" + value.getVal()
                                + "]]></string>\n";
                    } else {
                        Log.e("TimeCheck", i + " ##NONE##[" + value.getId() + "]:[" + value.getVal()
                                + "]:[]");
                        builder += "##NONE_BY_XLS##  <string name=\"" + value.getId() + "\"><![CDATA[" + value.getVal()
                                + "]]></string>\n";
                    }
                } else if (value.isExsist && !value.isEqual) {
                    Log.e("TimeCheck",
                            i + " ##DIFF##[" + value.getId() + "]:[" + value.getVal() + "]!="
                                    + "[" + value.getDiffVal() + "]");
                    // A differing entry is written twice, the res value first, then the xls value.
                    builder += "##DIFF_1##  <string name=\"" + value.getId() + "\"><![CDATA[" + value.getVal()
                            + "]]></string>\n";
                    builder += "##DIFF_2##  <string name=\"" + value.getId() + "\"><![CDATA[" + value.getDiffVal()
                            + "]]></string>\n";
                } else {
                    Log.e("TimeCheck", i + " [" + value.getId() + "]:[" + value.getVal() + "]");
                    builder += "<string name=\"" + value.getId() + "\"><![CDATA[" + value.getVal()
                            + "]]></string>\n";
                }
            }

            builder += "</resources>\n";
            writeToFile(builder);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Writes the given string to a new XML file in the public documents directory.
    public void writeToFile(String data) {

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS
                + "/StringTable/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each run its own file instead of overwriting the
        // previous one.
        File file = new File(dir, "StringTable_" + System.currentTimeMillis() + ".xml");
        FileOutputStream outputStream;
        try {

            file.createNewFile();
            outputStream = new FileOutputStream(file);

            OutputStreamWriter out = new OutputStreamWriter(outputStream);
            try {
                out.append(data);
            } finally {
                try {
                    out.close();
                } finally {
                    outputStream.close();
                }
            }

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public ArrayList<XmlValue> ParseRes(Context mCtx, int redId) {
        InputStream is = null;
        try {
            ArrayList<XmlValue> xmlValueList = new ArrayList<XmlValue>();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            is = mCtx.getResources().openRawResource(redId);
            xpp.setInput(new InputStreamReader(is, "UTF-8"));
            XmlValue data = null;
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Every start tag other than resources is read as an entry if it has a name
                    // attribute. An attribute-less tag with child elements makes the parse throw,
                    // and the whole file yields null.
                    if (!xpp.getName().equals("resources")) {
                        String name = xpp.getAttributeValue(null, "name");
                        if (name != null) {
                            data = new XmlValue();
                            data.setId(name);
                            // The entry's text, inline markup included, is gathered up to its own
                            // END_TAG, so the next() below moves past the element.
                            StringBuilder val = new StringBuilder();
                            for (int depth = 1; depth > 0; ) {
                                int ev = xpp.next();
                                if (ev == XmlPullParser.TEXT) val.append(xpp.getText());
                                depth += ev == XmlPullParser.START_TAG ? 1 : ev == XmlPullParser.END_TAG ? -1 : 0;
                            }
                            data.setVal(val.toString());
                            xmlValueList.add(data);
                        } else {
                            xpp.nextText();
                        }
                    }
                }
                eventType = xpp.next();
            }
            is.close();
            return xmlValueList;
        } catch (Exception e) {
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;

    }

    /**
     * ArrayList for storing values that are linked to String.
     */
    ArrayList<XmlValue> sortedList;

    /**
     * XmlValue class is used to store values read from XML files.
     * 
     */
    public class XmlValue {
        String id;
        String val;
        /**
         * Holds the xls value whenever the names match, whether or not the values are equal.
         */
        String diffVal;
        public boolean isEqual = false;
        public boolean isExsist = false;
        public boolean causedByRes = false;
        public boolean isChecked = false;

        void setId(String id) {
            this.id = id;
        }

        void setVal(String val) {
            this.val = val;
        }

        void setDiffVal(String val) {
            this.diffVal = val;
        }

        String getDiffVal() {
            return this.diffVal;
        }

        String getId() {
            return this.id;
        }

        String getVal() {
            return this.val;
        }
    }

}
