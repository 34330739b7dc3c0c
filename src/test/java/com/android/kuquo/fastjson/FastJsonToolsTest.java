/*
 * Plain JUnit tests that run FastJsonTools parsers on JSON shaped like the shop server's replies,
 * one reply per server URL. The first test covers arrays parsed straight into lists of entities,
 * including a nested list and fields whose JSON type differs from the Java one. The second test
 * covers replies that wrap their arrays: parseObjectArray takes the array out by key, and the
 * matching parser turns it into a list. Values that are nested arrays and values that are strings
 * holding an array both work. A missing key gives null, and parsing null gives null.
 */
package com.android.kuquo.fastjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.kuquo.entity.CustomerAddress;
import com.android.kuquo.entity.Delivery;
import com.android.kuquo.entity.Good;
import com.android.kuquo.entity.GoodType;
import com.android.kuquo.entity.IndexAdv;
import com.android.kuquo.entity.IndexGood;
import com.android.kuquo.entity.Payment;
import com.android.kuquo.entity.Product;
import com.android.kuquo.entity.Shop;

import java.util.List;

import org.junit.Test;

/** Parsers on replies shaped as the shop server sends them. */
public class FastJsonToolsTest {

	@Test
	public void nestedListsAndTypedFieldsComeBackAsEntities() {
		// Home_good_URL: floors holding their goods
		List<GoodType> floors = FastJsonTools.parseGoodType(
				"[{\"id\":7,\"name\":\"Fruit\",\"goodlist\":[{\"id\":\"11\",\"name\":\"Apple\",\"price\":\"3.5\",\"pic\":\"/p/11.png\"}]}]");
		Product apple = floors.get(0).getGoodlist().get(0);
		// The numeric id 7 comes back as the String "7".
		assertEquals("7", floors.get(0).getId());
		assertEquals("Apple 3.5 /p/11.png", apple.getName() + " " + apple.getPrice() + " " + apple.getPic());

		// GreateshopgoodsURL: shops holding their goods
		List<Shop> shops = FastJsonTools.parseShopGoods(
				"[{\"id\":\"3\",\"name\":\"Shop\",\"shoplogo\":\"/p/s3.png\",\"goodlists\":[{\"pic\":\"/p/g1.png\"},{\"pic\":\"/p/g2.png\"}]}]");
		Good second = shops.get(0).getGoodlists().get(1);
		assertEquals("/p/g2.png", second.getPic());

		// GoodTimeListURL: group price, buyers and end time
		Product timed = FastJsonTools.parseProduct(
				"[{\"id\":\"5\",\"price\":\"20\",\"priceGroupBuy\":15.5,\"groupNumber\":8,\"endTime\":\"2030-01-02 03:04:05\",\"totalSales\":12}]").get(0);
		// Numbers map to the types the entity declares: 15.5 to a Double, 8 to an Integer, and
		// totalSales 12 to the String "12".
		assertEquals(Double.valueOf(15.5), timed.getPriceGroupBuy());
		assertEquals(Integer.valueOf(8), timed.getGroupNumber());
		assertEquals("12", timed.getTotalSales());
		// The endTime text becomes a Date in the default time zone; month 0 in GregorianCalendar
		// is January.
		assertEquals(new java.util.GregorianCalendar(2030, 0, 2, 3, 4, 5).getTime(), timed.getEndTime());
	}

	@Test
	public void wrappedArraysAreTakenOutThenParsed() {
		// index_url: an object holding the arrays
		String index = "{\"zuixinshangjiaGood\":[{\"id\":\"9\",\"name\":\"New\",\"price\":\"1\",\"pic\":\"/p/9.png\"}],\"advList\":[{\"pic\":\"/upload/adv.png\"}]}";
		// Both arrays come out of the same reply, each by its own key, before they are parsed.
		List<IndexGood> goods = FastJsonTools.parsePGoods(FastJsonTools.parseObjectArray("zuixinshangjiaGood", index));
		List<IndexAdv> advs = FastJsonTools.parseAdvs(FastJsonTools.parseObjectArray("advList", index));
		assertEquals("9", goods.get(0).getId());
		assertEquals("/upload/adv.png", advs.get(0).getPic());

		// SubmitOrderURL: each value is a string holding the array
		String order = "{\"adressJson\":\"[{\\\"id\\\":\\\"a1\\\",\\\"name\\\":\\\"Li\\\",\\\"street\\\":\\\"Road 1\\\",\\\"isdefault\\\":\\\"0\\\"}]\","
				+ "\"payJson\":\"[{\\\"id\\\":\\\"1\\\",\\\"name\\\":\\\"Cash\\\"}]\",\"deliJson\":\"[{\\\"id\\\":\\\"2\\\",\\\"name\\\":\\\"Post\\\",\\\"deliveryFee\\\":6}]\"}";
		// Here each key holds a string rather than an array, and parseObjectArray still gives the
		// array that the parsers expect.
		CustomerAddress address = FastJsonTools.parseAddress(FastJsonTools.parseObjectArray("adressJson", order)).get(0);
		Payment payment = FastJsonTools.parsePayment(FastJsonTools.parseObjectArray("payJson", order)).get(0);
		Delivery delivery = FastJsonTools.parseDelivery(FastJsonTools.parseObjectArray("deliJson", order)).get(0);
		// The lowercase key isdefault still fills the field that getIsDefault returns.
		assertEquals("a1 Li Road 1 0", address.getId() + " " + address.getName() + " " + address.getStreet() + " " + address.getIsDefault());
		assertEquals("Cash", payment.getName());
		// The integer deliveryFee 6 comes back as the Double 6.0.
		assertEquals(Double.valueOf(6), delivery.getDeliveryFee());

		// a reply without the key gives null, and null parses to null
		assertNull(FastJsonTools.parseAddress(FastJsonTools.parseObjectArray("adressJson", "{}")));
	}
}
