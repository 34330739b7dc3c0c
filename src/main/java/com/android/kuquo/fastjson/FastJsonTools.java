/*
 * Turns objects into JSON text and JSON text into the app's entity types, keeping no state. Most
 * parsers pass the text to fastjson's JSON.parseObject with an anonymous TypeReference, whose
 * generic argument tells fastjson which element class to build. parseObjectArray instead uses
 * org.json to pull one named field out as text, which can then be handed to a list parser.
 */
package com.android.kuquo.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.kuquo.entity.Advertisement;
import com.android.kuquo.entity.CustomerAddress;
import com.android.kuquo.entity.Delivery;
import com.android.kuquo.entity.Favorite;
import com.android.kuquo.entity.GoodType;
import com.android.kuquo.entity.Goods;
import com.android.kuquo.entity.IndexAdv;
import com.android.kuquo.entity.IndexGood;
import com.android.kuquo.entity.IndexList;
import com.android.kuquo.entity.Payment;
import com.android.kuquo.entity.Product;
import com.android.kuquo.entity.Shop;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fast json 解析数据
 *
 */
public class FastJsonTools {

	/**
	 * fastjson reads values through getters and by default leaves out properties whose value is
	 * null.
	 */
	public static String createJsonString(Object object) {
		String alibabaJson = JSON.toJSONString(object);
		return alibabaJson;
	}

	public static List<Map<String, Object>> parseArray(String str) {
		// The trailing braces make an anonymous subclass; its superclass signature keeps the type
		// argument past erasure, which is how fastjson learns the target is a list of maps.
		List<Map<String, Object>> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Map<String, Object>>>() {
				});
		return alibabaList;
	}

	/**
	 * With {"data":[1,2]} and paramName "data" it returns the text [1,2], since org.json's
	 * getString turns arrays and objects into their JSON form; a missing key or malformed text is
	 * printed and null is returned.
	 */
	public static String parseObjectArray(String paramName, String str) {
		String array = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			array = jsonObject.getString(paramName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Like the list parsers after it, this expects the text to be a JSON array and fills one
	 * entity per element through its setters; keys with no matching property are skipped.
	 */
	public static List<Product> parseProduct(String str) {
		List<Product> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Product>>() {
				});
		return alibabaList;
	}

	public static List<IndexGood> parsePGoods(String str) {
		List<IndexGood> alibabaList = JSON.parseObject(str,
				new TypeReference<List<IndexGood>>() {
				});
		return alibabaList;
	}

	public static List<IndexAdv> parseAdvs(String str) {
		List<IndexAdv> alibabaList = JSON.parseObject(str,
				new TypeReference<List<IndexAdv>>() {
				});
		return alibabaList;
	}

	public static List<Advertisement> parseAdvertisement(String str) {
		List<Advertisement> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Advertisement>>() {
				});
		return alibabaList;
	}

	public static List<Goods> parseAllGoods(String str) {
		List<Goods> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Goods>>() {
				});
		return alibabaList;
	}

	public static List<Shop> parseShopGoods(String str) {
		List<Shop> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Shop>>() {
				});
		return alibabaList;
	}

	/**
	 * Takes a single JSON object, not an array, and returns its top-level keys mapped to their
	 * values.
	 */
	public static Map<String, Object> parseCheckSpecitification(String str) {
		Map<String, Object> alibabaMap = JSON.parseObject(str,
				new TypeReference<Map<String, Object>>() {
				});
		return alibabaMap;
	}

	public static List<GoodType> parseGoodType(String str) {
		List<GoodType> alibabaList = JSON.parseObject(str,
				new TypeReference<List<GoodType>>() {
				});
		return alibabaList;
	}

	public static List<IndexList> parseIndexList(String str) {
		List<IndexList> alibabaList = JSON.parseObject(str,
				new TypeReference<List<IndexList>>() {
				});
		return alibabaList;
	}

	public static List<Favorite> parseFavorites(String str) {
		List<Favorite> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Favorite>>() {
				});
		return alibabaList;
	}

	/**
	 * A plain Class suffices here because Product has no type argument for erasure to lose.
	 */
	public static Product parseGoodDetail(String str) {
		Product p = JSON.parseObject(str, Product.class);
		return p;
	}

	public static List<CustomerAddress> parseAddress(String str) {
		List<CustomerAddress> alibabaList = JSON.parseObject(str,
				new TypeReference<List<CustomerAddress>>() {
				});
		return alibabaList;
	}

	public static List<Payment> parsePayment(String str) {
		List<Payment> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Payment>>() {
				});
		return alibabaList;
	}

	public static List<Delivery> parseDelivery(String str) {
		List<Delivery> alibabaList = JSON.parseObject(str,
				new TypeReference<List<Delivery>>() {
				});
		return alibabaList;
	}

}
