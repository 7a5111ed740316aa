// Stand-in for the ONE store sample code's receipt verification reply (pdu.VerifyReceipt): the
// verified products with their log time.
package com.skplanet.dev.guide.pdu;

import java.util.List;

public class VerifyReceipt {
    public List<Product> product;

    public static class Product {
        public String log_time;
    }
}
