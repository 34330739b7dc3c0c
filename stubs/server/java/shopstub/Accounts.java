// Shop server stand-in, accounts: login, register and password, third-party login, addresses, favourites, history, feedback, version.
package shopstub;

import static java.util.stream.Collectors.toList;
import static shopstub.ShopServer.*;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Accounts {

	static void routes(Map<String, Function<Req, String>> r) {
		// bodies: the Customer JSON (code, pwd, newPwd, email, mobile, uid, loginType, nick)
		r.put("LoginURL", q -> String.valueOf(login(q) != null));
		r.put("RegisterURL", Accounts::register);
		r.put("ThreePartyLoginURL", Accounts::thirdParty);
		r.put("CustomerInfoURL", q -> {
			JSONObject c = find(customers, "code", q.get("code"));
			return c == null ? "null" : json(obj("id", c.get("id")));
		});
		r.put("AddAddressURL", q -> saveAddress(q, false));
		r.put("EditAddressURL", q -> saveAddress(q, true));
		r.put("AddressManageURL", q -> json(addressesOf(q.get("code"), "isdefault")));
		r.put("DeleteAddressURL", q -> json(obj("result",
				String.valueOf(addresses.removeIf(a -> a.getString("id").equals(q.get("id")))))));
		r.put("favorite_url", q -> json(obj("favoriteList", favourites.stream()
				.filter(f -> f.getString("customerId").equals(q.get("customerId"))).map(f -> {
					JSONObject g = find(goods, "id", f.getString("goodId"));
					return obj("goodId", g.get("id"), "goodName", g.get("name"), "goodPrice", g.get("price"),
							"count", g.getString("totalSales"), "goodPic", url(g.getString("pic")));
				}).collect(toList()))));
		r.put("addFavorite_url", Accounts::favourite);
		r.put("BrowseURL", q -> json(browses.stream().filter(b -> b.getString("code").equals(q.get("code"))).map(b -> {
			JSONObject g = find(goods, "id", b.getString("goodId"));
			return obj("createTime", time(b.getLongValue("time")), "goodName", g.get("name"),
					"goodPrice", g.get("price"), "goodPic", url(g.getString("pic")));
		}).collect(toList())));
		r.put("FeedbackURL", q -> {
			if (q.get("message").isEmpty()) {
				return "false";
			}
			feedbacks.add(obj("code", q.get("code"), "message", q.get("message"), "time", System.currentTimeMillis()));
			return "true";
		});
		r.put("version_url", q -> json(obj("versionCode", version.get("versionCode"), "versionName",
				version.get("versionName"), "url", url(version.getString("url")), "description", version.get("description"))));
	}

	private static JSONObject login(Req q) {
		JSONObject c = find(customers, "code", q.get("code"));
		return c != null && c.getString("pwd") != null && c.getString("pwd").equals(q.get("pwd")) ? c : null;
	}

	/** With newPwd: change the password of code/pwd. Otherwise a new account. */
	private static String register(Req q) {
		if (!q.get("newPwd").isEmpty()) {
			JSONObject c = login(q);
			if (c == null) {
				return "false";
			}
			c.put("pwd", q.get("newPwd"));
			return "true";
		}
		if (q.get("code").isEmpty() || q.get("pwd").isEmpty()) {
			return "false";
		}
		if (find(customers, "code", q.get("code")) != null) {
			return "isExists";
		}
		if (!q.get("email").isEmpty() && find(customers, "email", q.get("email")) != null) {
			return "isExistsEmail";
		}
		customers.add(obj("id", newId(), "code", q.get("code"), "pwd", q.get("pwd"), "email", q.get("email")));
		return "true";
	}

	/** The account bound to uid + loginType, made on first sign-in under the code sent; answers its code. */
	private static String thirdParty(Req q) {
		String uid = q.get("uid"), type = q.get("loginType");
		if (uid.isEmpty()) {
			return "false";
		}
		for (JSONObject c : customers) {
			if (uid.equals(c.getString("uid")) && type.equals(c.getString("loginType"))) {
				return c.getString("code");
			}
		}
		customers.add(obj("id", newId(), "code", q.get("code"), "uid", uid, "loginType", type));
		return q.get("code");
	}

	/** A customer's addresses, the default ("0") first; defaultKey names the flag in the reply. */
	static List<JSONObject> addressesOf(String code, String defaultKey) {
		return addresses.stream().filter(a -> a.getString("customer").equals(code))
				.sorted(Comparator.comparing((JSONObject a) -> a.getString("isDefault"))
						.thenComparingInt(a -> a.getIntValue("id")))
				.map(a -> obj("id", a.get("id"), "name", a.get("name"), "mobile", a.get("mobile"), "address", a.get("address"),
						"street", a.get("street"), "zipCode", a.get("zipCode"), "phone", a.get("phone"),
						defaultKey, a.get("isDefault"))).collect(toList());
	}

	/** body: the address JSON map (code, [id,] name, mobile, address, street, zipCode, phone, isDefault). */
	private static String saveAddress(Req q, boolean edit) {
		JSONObject c = find(customers, "code", q.get("code"));
		JSONObject a = edit ? find(addresses, "id", q.get("id")) : obj("id", newId(), "customer", q.get("code"));
		if (a == null || !edit && c == null || q.get("name").isEmpty()) {
			return "false";
		}
		for (String k : new String[] { "name", "mobile", "address", "street", "zipCode", "phone" }) {
			a.put(k, q.get(k));
		}
		boolean isDefault = q.get("isDefault").equals("0");
		if (isDefault) {
			// only one default per customer
			for (JSONObject o : addresses) {
				if (o.getString("customer").equals(a.getString("customer"))) {
					o.put("isDefault", "1");
				}
			}
		}
		a.put("isDefault", isDefault ? "0" : "1");
		if (!edit) {
			addresses.add(a);
		}
		return "true";
	}

	/** customerId, goodId, type "0" add ("true0", "error" when it is one already) or "1" remove ("true1"). */
	private static String favourite(Req q) {
		String customerId = q.get("customerId"), goodId = q.get("goodId");
		JSONObject f = null;
		for (JSONObject o : favourites) {
			if (o.getString("customerId").equals(customerId) && o.getString("goodId").equals(goodId)) {
				f = o;
			}
		}
		String result;
		if (find(customers, "id", customerId) == null || find(goods, "id", goodId) == null) {
			result = "false";
		} else if (q.get("type").equals("1")) {
			result = favourites.remove(f) ? "true1" : "false";
		} else if (f != null) {
			result = "error";
		} else {
			favourites.add(0, obj("customerId", customerId, "goodId", goodId));
			result = "true0";
		}
		return json(obj("result", result));
	}
}
