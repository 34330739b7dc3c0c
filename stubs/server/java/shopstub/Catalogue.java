// Shop server stand-in, catalogue: adverts, categories, goods lists with their sorts, search, shops, index, detail, comments.
package shopstub;

import static java.util.stream.Collectors.toList;
import static shopstub.ShopServer.*;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Catalogue {

	static void routes(Map<String, Function<Req, String>> r) {
		r.put("Home_advertise_URL", q -> json(adverts.stream().map(a -> obj("url", a.get("url"),
				"pic", url(a.getString("pic")))).collect(toList())));
		r.put("Home_good_URL", Catalogue::homeGoods);
		// no body: the top categories; a bare id as body: that category's children
		r.put("GoodTypeURL", q -> json(types.stream()
				.filter(t -> q.body.equals(t.getString("parentId") == null ? "" : t.getString("parentId")))
				.map(Catalogue::type).collect(toList())));
		r.put("GoodListURL", q -> goodList(q, null));
		r.put("GoodTimeListURL", q -> goodList(q, "time"));
		r.put("GoodGroupListURL", q -> goodList(q, "group"));
		r.put("SearchURL", q -> goodList(q, null));
		r.put("ShopGoodsServletURL", q -> goodList(q, null));
		r.put("index_url", q -> json(obj("zuixinshangjiaGood", index.getJSONArray("newGoods").stream()
				.map(id -> find(goods, "id", (String) id)).map(g -> obj("id", g.get("id"), "name", g.get("name"),
						"price", g.get("price"), "pic", url(g.getString("pic")))).collect(toList()),
				"advList", index.getJSONArray("advList"))));
		r.put("GreateshopgoodsURL", q -> json(shops.stream().map(s -> obj("id", s.get("id"), "name", s.get("name"),
				"shoplogo", url(s.getString("shoplogo")), "goodlists", goods.stream()
						.filter(g -> s.getString("id").equals(g.getString("shopId")))
						.map(g -> obj("pic", url(g.getString("pic")))).collect(toList()))).collect(toList())));
		r.put("GoodDetailURL", Catalogue::detail);
		r.put("GoodExtendURL", q -> {
			JSONObject g = find(goods, "id", q.get("goodId"));
			return g == null ? "null" : json(obj("intro", g.get("intro"), "introWholesale", extend.get("introWholesale"),
					"introDelivery", extend.get("introDelivery"), "afterSale", extend.get("afterSale")));
		});
		r.put("WareCommentURL", q -> json(comments.stream().filter(c -> c.getString("goodId").equals(q.get("goodId")))
				.sorted(Comparator.comparingLong((JSONObject c) -> c.getLongValue("time")).reversed())
				.map(c -> obj("time", time(c.getLongValue("time")), "name", c.get("name"),
						"content", c.get("content"), "level", c.get("level"))).collect(toList())));
		// body: the WareComment JSON (wareId, content, level, creatorName, ...)
		r.put("AddGoodCommentURL", q -> {
			if (find(goods, "id", q.get("wareId")) == null || q.get("content").isEmpty()) {
				return "false";
			}
			comments.add(obj("goodId", q.get("wareId"), "content", q.get("content"),
					"name", q.get("creatorName").isEmpty() ? null : q.get("creatorName"),
					"level", q.get("level").isEmpty() ? 0 : new BigDecimal(q.get("level")).intValue(), "time", System.currentTimeMillis()));
			return "true";
		});
	}

	private static JSONObject type(JSONObject t) {
		return obj("id", t.get("id"), "name", t.get("name"), "pic", url(t.getString("pic")));
	}

	/** One row per top category, with its goods sold in the area (all areas when none is given). */
	private static String homeGoods(Req q) {
		String area = q.get("areaId");
		return json(types.stream().filter(t -> t.getString("parentId") == null).map(t -> type(t).fluentPut("goodlist",
				goods.stream().filter(g -> inType(g, t.getString("id")) && (area.isEmpty() || area.equals(g.getString("areaId"))))
						.map(Catalogue::product).collect(toList()))).collect(toList()));
	}

	/** Goods filtered by kind (time / group / isInventory 1 group, 2 time), TypeId, shopid and searchString, then sorted. */
	private static String goodList(Req q, String kind) {
		String inventory = q.get("isInventory");
		String k = kind != null ? kind : inventory.equals("1") ? "group" : inventory.equals("2") ? "time" : null;
		String typeId = q.get("TypeId"), shopId = q.get("shopid"), word = q.get("searchString").toLowerCase();
		List<JSONObject> list = goods.stream().filter(g -> (k == null || k.equals(g.getString("promo")))
				&& (typeId.isEmpty() || inType(g, typeId)) && (shopId.isEmpty() || shopId.equals(g.getString("shopId")))
				&& g.getString("name").toLowerCase().contains(word)).sorted(order(q.get("Sort"), k != null))
				.map(Catalogue::product).collect(toList());
		return json(list);
	}

	/** 综合 compASC/compDESC: listing order; 人气 sortAsc/sort: views; 销量 salesVolumeAsc/salesVolume; 价格 ascPrice/recommend. */
	private static Comparator<JSONObject> order(String sort, boolean promo) {
		Comparator<JSONObject> c;
		switch (sort) {
		case "sortAsc":
		case "sort":
			c = Comparator.comparingInt(g -> g.getIntValue("hits"));
			break;
		case "salesVolumeAsc":
		case "salesVolume":
			c = Comparator.comparingInt(g -> g.getIntValue("totalSales"));
			break;
		case "ascPrice":
		case "recommend":
			c = Comparator.comparingDouble(g -> g.getDoubleValue(promo ? "priceGroupBuy" : "price"));
			break;
		default:
			c = Comparator.comparingInt(g -> g.getIntValue("id"));
		}
		return Arrays.asList("compDESC", "sort", "salesVolume", "recommend").contains(sort) ? c.reversed() : c;
	}

	private static boolean inType(JSONObject g, String typeId) {
		JSONObject t = find(types, "id", g.getString("typeId"));
		return typeId.equals(t.getString("id")) || typeId.equals(t.getString("parentId"));
	}

	static JSONObject product(JSONObject g) {
		JSONObject shop = find(shops, "id", g.getString("shopId"));
		String pic = g.getString("pic");
		return obj("id", g.get("id"), "code", g.get("code"), "name", g.get("name"),
				"shopId", shop.get("id"), "shopName", shop.get("name"),
				"shopLogo", url(shop.getString("shoplogo")), "shopAddress", shop.get("address"),
				"price", g.get("price"), "priceMarket", g.get("priceMarket"),
				"totalSales", g.getString("totalSales"), "inventory", g.get("inventory"), "pic", url(pic),
				"pics", Arrays.asList(url(pic), url(pic.replace(".png", "_2.png")), url(pic.replace(".png", "_3.png"))),
				"commentCount", comments.stream().filter(c -> c.getString("goodId").equals(g.getString("id"))).count(),
				"priceGroupBuy", g.get("priceGroupBuy"), "groupNumber", g.get("groupNumber"), "endTime", g.get("endTime"));
	}

	/** goodId[, code]: the good; a view by a known customer goes to the top of the browse history. */
	private static String detail(Req q) {
		JSONObject g = find(goods, "id", q.get("goodId"));
		if (g == null) {
			return "null";
		}
		g.put("hits", g.getIntValue("hits") + 1);
		String code = q.get("code");
		if (find(customers, "code", code) != null) {
			browses.removeIf(b -> b.getString("code").equals(code) && b.getString("goodId").equals(g.getString("id")));
			browses.add(0, obj("code", code, "goodId", g.get("id"), "time", System.currentTimeMillis()));
		}
		return json(product(g));
	}
}
