/*
 * Decodes the bytes of a URL query string into a map from each key to all of its values, and cuts
 * the query part off a URL. parseQuery decodes in place, using the front of the input array as its
 * output buffer, so the caller's bytes are overwritten.
 */
package com.fenmevia.belribex.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public final class UrlQueryParser {
        
        public static void parseQuery(Map<String, String[]> params, byte[] query, String encoding) throws UnsupportedEncodingException {
            if (query == null || query.length <= 0) {
                return;
            }
    
            // ix reads ahead and ox writes behind it in the same array. This works because
            // decoding never makes the output longer than the input.
            int ix = 0;
            int ox = 0;
            String key = null;
            byte b;
            while (ix < query.length) {
                b = query[ix++];
                switch (b) {
                // '&' ends a pair. A segment with no '=' is dropped, so "a&b=2" yields only b=[2].
                case '&':
                    String value = new String(query, 0, ox, encoding);
                    if (key != null) {
                        addParam(params, key, value);
                        key = null;
                    }
                    ox = 0;
                    continue;
                case '=':
                    // Only the first '=' splits the key from the value. Later ones stay in the
                    // value, so "k=a=b" gives k=[a=b].
                    if (key == null) {
                        key = new String(query, 0, ox, encoding);
                        ox = 0;
                        continue;
                    }
                    break;
                case '+':
                    b = ' ';
                    break;
                case '%':
                    // Combines the next two characters as high and low hex digits, so "%4A" gives
                    // 4*16+10 = 74.
                    b = (byte) ((hexValue(query[ix++]) << 4) + hexValue(query[ix++]));
                    break;
                }
                query[ox++] = b;
            }
            // Stores the last pair, which has no '&' after it.
            if (key != null) {
                String value = new String(query, 0, ox, encoding);
                addParam(params, key, value);
            }
        }
    
        /**
         * Appends by copying into an array one element longer, so a repeated key keeps its values
         * in the order they appear.
         */
        private static void addParam(Map<String, String[]> params, String key, String value) {
            String[] values = params.get(key);
            String[] newValues;
            if (values == null) {
                newValues = new String[] { value };
            } else {
                newValues = new String[values.length + 1];
                System.arraycopy(values, 0, newValues, 0, values.length);
                newValues[values.length] = value;
            }
            params.put(key, newValues);
        }
    
        /**
         * 16진수 문자 하나의 값을 돌려줍니다. 16진수 문자가 아니면 0입니다.
         */
        private static byte hexValue(byte b) {
            if (b >= '0' && b <= '9') {
                return (byte) (b - '0');
            }
            if (b >= 'a' && b <= 'f') {
                return (byte) (b - 'a' + 10);
            }
            if (b >= 'A' && b <= 'F') {
                return (byte) (b - 'A' + 10);
            }
            return (byte) 0;
        }
    
        public static String extractQuery(String url){
            // Returns the text between the first and second '?'. With no '?', or nothing after it,
            // the whole untrimmed URL comes back.
            String[] urls = url.trim().split("[?]");
            if (url.length()>1&&urls.length>1&&urls[1]!=null) {
                return urls[1];
            }
            return url;
        }
}
