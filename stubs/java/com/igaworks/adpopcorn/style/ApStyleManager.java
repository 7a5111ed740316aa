// Stand-in for the IGAWorks adpopcorn offerwall (not served): the offerwall style, kept unused.
package com.igaworks.adpopcorn.style;

import java.util.HashMap;

public class ApStyleManager {
    public static void setCustomOfferwallStyle(HashMap<String, Object> style) {
    }
}
