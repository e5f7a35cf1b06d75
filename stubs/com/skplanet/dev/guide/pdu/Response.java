// Stand-in for the T store SDK's response message (com.skplanet.dev.guide.pdu.Response), read from JSON by Gson.
package com.skplanet.dev.guide.pdu;

import java.util.List;

public class Response {
    public static class Product {
        public String id;
    }

    public static class Result {
        public String code;
        public String message;
        public List<Product> product;
    }

    public String method;
    public Result result;
}
