// Stand-in for the ONE store sample code's purchase reply (pdu.Response): result code, txid,
// receipt and the bought products.
package com.skplanet.dev.guide.pdu;

import java.util.List;

public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String txid;
        public String receipt;
        public List<Product> product;
    }

    public static class Product {
        public String id;
    }

    @Override
    public String toString() {
        return "Response{code=" + result.code + ", txid=" + result.txid + "}";
    }
}
