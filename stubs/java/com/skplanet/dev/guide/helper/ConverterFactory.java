// Stand-in for the ONE store sample code's JSON converter (helper.ConverterFactory): parses the
// purchase and receipt replies with org.json; a missing field stays null, bad JSON gives null.
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ConverterFactory {
    private static final Converter CONVERTER = new Converter();

    public static Converter getConverter() {
        return CONVERTER;
    }

    public static class Converter {
        public Response fromJson(String json) {
            try {
                JSONObject r = new JSONObject(json).getJSONObject("result");
                Response response = new Response();
                response.result = new Response.Result();
                response.result.code = r.optString("code", null);
                response.result.txid = r.optString("txid", null);
                response.result.receipt = r.optString("receipt", null);
                JSONArray products = r.optJSONArray("product");
                if (products != null) {
                    response.result.product = new ArrayList<>();
                    for (int i = 0; i < products.length(); i++) {
                        Response.Product p = new Response.Product();
                        p.id = products.getJSONObject(i).optString("id", null);
                        response.result.product.add(p);
                    }
                }
                return response;
            } catch (JSONException e) {
                return null;
            }
        }

        public VerifyReceipt fromJson2VerifyReceipt(String json) {
            try {
                JSONObject r = new JSONObject(json);
                VerifyReceipt receipt = new VerifyReceipt();
                JSONArray products = r.optJSONArray("product");
                if (products != null) {
                    receipt.product = new ArrayList<>();
                    for (int i = 0; i < products.length(); i++) {
                        VerifyReceipt.Product p = new VerifyReceipt.Product();
                        p.log_time = products.getJSONObject(i).optString("log_time", null);
                        receipt.product.add(p);
                    }
                }
                return receipt;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
