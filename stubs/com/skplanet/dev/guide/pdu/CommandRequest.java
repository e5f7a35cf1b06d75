// Stand-in for the T store SDK's command request message (com.skplanet.dev.guide.pdu.CommandRequest), written as JSON by Gson.
package com.skplanet.dev.guide.pdu;

public class CommandRequest {
    public static class Param {
        public String appid;
        public String[] product_id;
    }

    public String method;
    public Param param = new Param();

    public CommandRequest(String method, String appid, String[] productIds) {
        this.method = method;
        this.param.appid = appid;
        this.param.product_id = productIds;
    }
}
