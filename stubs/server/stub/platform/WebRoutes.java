/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): H5 modules with the native bridge, orders of the school shop.
 * Also stands in for the bank's e-pay page (enjoy.abchina.com, jf-open), which the fee screen opens and which can't be had here: it
 * shows the school's bill for the e-pay code and, as a billing service that takes no money here, answers that it is unpaid.
 */
package stub.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class WebRoutes {

    /** The merchant account the shop's WeChat orders are made out to. */
    private static final String PARTNER_ID = "1900000109";

    private WebRoutes() {
    }

    static void register(final PlatformServer s) {
        // eschool shop: the order the shop page made is prepared for WeChat Pay (PayOderInfo)
        s.guarded("POST", "shop/v0.1/orders/pay", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                String orderId = body.has("orderId") && !body.get("orderId").isJsonNull() ? body.get("orderId").getAsString() : null;
                JsonObject order = orderId == null ? null : s.find("shopOrders", "orderId", orderId);
                if (order == null || !order.get("accountId").getAsString().equals(c.accountId)) {
                    throw PlatformServer.fail(404, "订单不存在");
                }
                if (!"unpaid".equals(order.get("status").getAsString())) {
                    throw PlatformServer.fail(400, "订单已支付");
                }
                int count = body.has("count") ? body.get("count").getAsInt() : 0;
                if (count < 1) {
                    throw PlatformServer.fail(400, "购买数量不正确");
                }
                JsonObject goods = s.find("shopGoods", "goodsId", order.get("goodsId").getAsString());
                order.addProperty("count", count);
                order.addProperty("total", goods.get("price").getAsInt() * count);
                order.addProperty("mark", body.has("mark") && !body.get("mark").isJsonNull() ? body.get("mark").getAsString() : "");
                String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
                order.addProperty("prepayId", prepayId);
                JsonObject pay = new JsonObject();
                pay.addProperty("appid", "YOUR_WX_APP_ID");
                pay.addProperty("partnerid", PARTNER_ID);
                pay.addProperty("prepayid", prepayId);
                pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.addProperty("package", "Sign=WXPay");
                StringBuilder signed = new StringBuilder();
                for (String key : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
                    signed.append(key).append('=').append(pay.get(key).getAsString()).append('&');
                }
                pay.addProperty("sign", Routes.md5(signed.append("key=stand-in").toString()).toUpperCase());
                return pay;
            }
        });
        // the bank's e-pay page for a school's fee code: the bill and what it says of payment
        s.open("GET", "/jf-open/payment/queryInput/{code}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject bill = s.find("epayBills", "epayCode", c.param(0));
                if (bill == null) {
                    throw PlatformServer.fail(404, "缴费项目不存在");
                }
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>农行缴费</title></head><body><h1>")
                        .append(bill.get("name").getAsString()).append("</h1><ul>");
                long total = 0;
                for (JsonElement e : bill.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    total += item.get("receivableMoney").getAsLong();
                    page.append("<li>").append(item.get("projectName").getAsString()).append(' ')
                            .append(yuan(item.get("receivableMoney").getAsLong())).append("元</li>");
                }
                page.append("</ul><p>合计 ").append(yuan(total)).append("元</p><p id=\"state\">")
                        .append("unpaid".equals(bill.get("status").getAsString()) ? "未缴费" : "已缴费")
                        .append("</p></body></html>");
                return page.toString().getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
