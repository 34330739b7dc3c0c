// Shop server stand-in, orders: checkout data and order submission, order lists by time range, order detail.
package shopstub;

import static java.util.stream.Collectors.toList;
import static shopstub.ShopServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Orders {

	static void routes(Map<String, Function<Req, String>> r) {
		// form code: the customer's addresses, payment and delivery modes, each array as a string;
		// a SaleOrder JSON body: the order is placed
		r.put("SubmitOrderURL", q -> q.obj() != null ? submit(q.obj()) : json(obj(
				"adressJson", json(Accounts.addressesOf(q.get("code"), "isDefault")),
				"payJson", json(payments.stream().map(p -> obj("id", p.get("id"), "name", p.get("name"))).collect(toList())),
				"deliJson", json(deliveries.stream().map(d -> obj("id", d.get("id"), "name", d.get("name"),
						"deliveryFee", d.get("deliveryFee"))).collect(toList())))));
		r.put("QueryOrderURL", Orders::query);
		r.put("OrderDetailURL", q -> {
			JSONObject o = find(orders, "id", q.get("id"));
			return o == null ? "[]" : json(Collections.singletonList(obj("code", o.get("code"),
					"state", o.get("state"), "deliveryName", o.get("deliveryName"),
					"paymentName", o.get("paymentName"), "deliveryCost", o.get("deliveryCost"), "goodMoney",
					o.get("goodMoney"), "priceDiscount", o.get("priceDiscount"), "orderMoney", o.get("orderMoney"),
					"linkman", o.get("linkman"), "address", o.get("address"), "mobile", o.get("mobile"),
					"saleWareList", o.get("wares"))));
		});
	}

	/** Seed orders: goods at their list price, dated daysAgo before now. */
	static void seed(List<JSONObject> seeded, long now) {
		for (JSONObject s : seeded) {
			List<JSONObject> wares = new ArrayList<>();
			for (JSONObject line : s.getJSONArray("goods").toJavaList(JSONObject.class)) {
				JSONObject g = find(goods, "id", line.getString("goodId"));
				wares.add(ware(g, g.getString("price"), line.getIntValue("number")));
			}
			JSONObject o = place(s.getString("id"), find(customers, "code", s.getString("customer")),
					find(addresses, "id", s.getString("addressId")), find(deliveries, "id", s.getString("deliveryId")),
					find(payments, "id", s.getString("paymentId")), wares, now - s.getLongValue("daysAgo") * 86400_000L);
			for (String k : new String[] { "state", "deliveryState", "paymentState" }) {
				o.put(k, s.getString(k));
			}
		}
	}

	private static JSONObject ware(JSONObject g, String price, int number) {
		return obj("goodId", g.get("id"), "name", g.get("name"), "price", price, "number", number,
				"pic", url(g.getString("pic")));
	}

	/** A new order (unchecked, unsent, unpaid): goods money plus the delivery fee. */
	private static JSONObject place(String id, JSONObject customer, JSONObject address, JSONObject delivery,
			JSONObject payment, List<JSONObject> wares, long time) {
		BigDecimal goodMoney = money(0);
		for (JSONObject w : wares) {
			goodMoney = goodMoney.add(money(w.get("price")).multiply(BigDecimal.valueOf(w.getIntValue("number"))));
		}
		BigDecimal fee = money(delivery.get("deliveryFee"));
		String orderId = id != null ? id : newId();
		JSONObject o = obj("id", orderId, "code", "KQ" + new SimpleDateFormat("yyyyMMdd").format(new Date(time)) + orderId,
				"customer", customer.get("code"), "time", time, "state", "0", "deliveryState", "0", "paymentState", "0",
				"deliveryName", delivery.get("name"), "paymentName", payment.get("name"), "deliveryCost", fee,
				"goodMoney", goodMoney, "priceDiscount", money(0), "orderMoney", goodMoney.add(fee),
				"linkman", address.get("name"), "address", address.getString("address") + " " + address.getString("street"),
				"mobile", address.get("mobile"), "wares", wares);
		orders.add(o);
		return o;
	}

	/** SaleOrder: address (its id names the customer), delivery, payment, goodsInCars [{goodId, price, count}]. */
	private static String submit(JSONObject order) {
		JSONObject a = find(addresses, "id", idOf(order.getJSONObject("address")));
		JSONObject c = a == null ? null : find(customers, "code", a.getString("customer"));
		JSONObject d = find(deliveries, "id", idOf(order.getJSONObject("delivery")));
		JSONObject p = find(payments, "id", idOf(order.getJSONObject("payment")));
		JSONArray lines = order.getJSONArray("goodsInCars");
		List<JSONObject> wares = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject g = find(goods, "id", line.getString("goodId"));
			if (g == null) {
				return json(obj("result", "false"));
			}
			wares.add(ware(g, line.getString("price"), line.getIntValue("count")));
		}
		if (c == null || d == null || p == null || wares.isEmpty()) {
			return json(obj("result", "false"));
		}
		for (JSONObject w : wares) {
			JSONObject g = find(goods, "id", w.getString("goodId"));
			g.put("totalSales", g.getIntValue("totalSales") + w.getIntValue("number"));
		}
		JSONObject o = place(null, c, a, d, p, wares, System.currentTimeMillis());
		return json(obj("result", "true", "saleCode", o.get("code"), "orderMoney", o.get("orderMoney"),
				"payMode", p.get("name")));
	}

	private static String idOf(JSONObject o) {
		return o == null ? null : o.getString("id");
	}

	/** code, Time: ThisMonths (this calendar month), ThreeMonths (the last three months) or ALL; newest first. */
	private static String query(Req q) {
		String range = q.get("Time");
		long from = range.equals("ThisMonths")
				? LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
				: range.equals("ThreeMonths") ? ZonedDateTime.now().minusMonths(3).toInstant().toEpochMilli() : Long.MIN_VALUE;
		return json(orders.stream().filter(o -> o.getString("customer").equals(q.get("code")) && o.getLongValue("time") >= from)
				.sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue("time")).reversed())
				.map(o -> obj("id", o.get("id"), "code", o.get("code"), "money", o.getString("orderMoney"),
						"state", o.get("state"), "deliveryState", o.get("deliveryState"), "paymentState", o.get("paymentState"),
						"pic", ((JSONObject) ((List<?>) o.get("wares")).get(0)).get("pic")))
				.collect(toList()));
	}
}
