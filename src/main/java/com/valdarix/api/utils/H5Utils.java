/*
 * Prepares ad HTML for a WebView. A fragment that has neither a doctype nor an <html> tag is
 * wrapped in a full page whose viewport meta fixes the scale at 1.0 and disables zoom.
 */
package com.valdarix.api.utils;

public class H5Utils {

    private static String DOCTYPE = "<!DOCTYPE html>";
    private static String jsOrHtmlFragment = DOCTYPE +
            "<html>" +
            "<head>" +
            "<title></title>" +
            "<meta name=\"viewport\" content=\"user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\"/>" +
            "</head>" +
            "<body>%s</body>" +
            "</html>";

    /**
     * 为HtmlFragment加页头,不加无法适配屏幕大小
     */
    public static String getHtmlData(String data) {

        if (isJsOrHtmlFragment(data)) {
            data = String.format(jsOrHtmlFragment, data);
        }

        // A full page that has <html> but no doctype gets the doctype prepended; for example,
        // <html>... becomes <!DOCTYPE html><html>....
        if (!data.contains(DOCTYPE)) {
            data = DOCTYPE +data;
        }

        return data;
    }

    private static boolean isJsOrHtmlFragment(String data) {
        return !data.contains(DOCTYPE) && !data.contains("<html>");
    }


}
