// Stand-in for com.artifex.solib.SOLib (Artifex SmartOffice library, not served): only the members this project calls.
// Documents are opened through Apache PDFBox (PDF only); the handlers are kept, not used by it.
package com.artifex.solib;

import android.app.Activity;

import org.apache.pdfbox.Loader;

import java.io.File;
import java.io.IOException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point of the library: one instance per process, plus the handlers the app installs.
 */
public class SOLib {

    private static SOLib mLib;
    private static SOClipboardHandler mClipboardHandler;
    private static SecureFS mSecureFS;

    // Spreadsheet functions by category, each "formula|description".
    private static final Map<String, String[]> FORMULAE = new LinkedHashMap<>();
    static {
        FORMULAE.put("Date & Time", new String[] {
            "DATE(year,month,day)|Returns the date of the given year, month and day",
            "DAY(date)|Returns the day of the month of a date",
            "NOW()|Returns the current date and time",
            "TODAY()|Returns the current date"});
        FORMULAE.put("Logical", new String[] {
            "AND(logical1,logical2,...)|Returns TRUE if all arguments are TRUE",
            "IF(test,value_if_true,value_if_false)|Returns one value if the test is TRUE and another if FALSE",
            "NOT(logical)|Reverses the logic of its argument",
            "OR(logical1,logical2,...)|Returns TRUE if any argument is TRUE"});
        FORMULAE.put("Lookup", new String[] {
            "HLOOKUP(value,table,row,range)|Looks in the top row of a table and returns a value from the given row",
            "INDEX(array,row,column)|Returns the value at a row and column of an array",
            "MATCH(value,array,type)|Returns the position of a value in an array",
            "VLOOKUP(value,table,column,range)|Looks in the first column of a table and returns a value from the given column"});
        FORMULAE.put("Math & Trig", new String[] {
            "ABS(number)|Returns the absolute value of a number",
            "PRODUCT(number1,number2,...)|Multiplies its arguments",
            "ROUND(number,digits)|Rounds a number to the given number of digits",
            "SQRT(number)|Returns the positive square root",
            "SUM(number1,number2,...)|Adds its arguments"});
        FORMULAE.put("Statistical", new String[] {
            "AVERAGE(number1,number2,...)|Returns the average of its arguments",
            "COUNT(value1,value2,...)|Counts the numbers in the list of arguments",
            "MAX(number1,number2,...)|Returns the largest value",
            "MIN(number1,number2,...)|Returns the smallest value"});
        FORMULAE.put("Text", new String[] {
            "CONCATENATE(text1,text2,...)|Joins several text items into one",
            "LEFT(text,count)|Returns the leftmost characters of a text",
            "LEN(text)|Returns the number of characters in a text",
            "UPPER(text)|Converts text to upper case"});
    }

    private SOLib() {
    }

    public static synchronized SOLib getLib(Activity activity) {
        if (mLib == null)
            mLib = new SOLib();
        return mLib;
    }

    public static void setClipboardHandler(SOClipboardHandler handler) {
        mClipboardHandler = handler;
    }

    public static void setSecureFS(SecureFS secureFS) {
        mSecureFS = secureFS;
    }

    public String[] getFormulaeCategories() {
        return FORMULAE.keySet().toArray(new String[0]);
    }

    /**
     * The formulae of one category; an unknown category gives an empty array.
     */
    public String[] getFormulae(String category) {
        String[] list = FORMULAE.get(category);
        return list == null ? new String[0] : list.clone();
    }

    /**
     * Opens a document to read its pages. PDF is read (through PDFBox); other kinds, an unreadable
     * file or a password-protected PDF throw IOException.
     */
    public SODoc openDocument(String path) throws IOException {
        return new SODoc(Loader.loadPDF(new File(path)));
    }
}
