/*
 * Checks the rules that every request depends on, against the backend started once for the class.
 * It covers a DES round trip under two keys and WAPIUtil.convertSingleObject's mapping of JSON
 * onto public fields. It also checks a POST whose answer maps into AdResponse, and cached answers
 * still returning after the system property backend.down is set.
 */
package com.belvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.belvenix.des.DES;
import com.belvenix.network.HttpHelper;
import com.belvenix.response.AdResponse;
import com.belvenix.response.TvTitleResponse;
import com.belvenix.util.WAPIUtil;

/** The rules every job rests on: the q encoding, the JSON mapping, the POST to the backend and the cache. */
@RunWith(AppRunner.class)
public class CoreTest {

	/**
	 * Target type for the mapping test: a string, int, long and boolean, each given in JSON as a
	 * number or string.
	 */
	public static class Item {
		public String name;
		public int count;
		public long stamp;
		public boolean on;
	}

	/**
	 * missing starts as "kept" to show that a key absent from the JSON leaves the field as it was.
	 */
	public static class Sample {
		public String title;
		public String empty;
		public String missing = "kept";
		public int number;
		public String[] tags;
		public Item[] items;
		public Item item;
	}

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Test
	public void desEncryptsAndDecryptsBothKeys() throws Exception {
		String plain = "&source=yaoyiyao&message=你好 世界&uid=7";
		// For each key, the secret must differ from the plain text and decrypt back to it exactly,
		// including the Chinese characters and the space.
		for (String key : new String[] { "DES_KEY_PLACEHOLDER", "YOUR_DES_KEY" }) {
			DES des = new DES(key);
			String secret = des.encrypt(plain);
			assertNotEquals(plain, secret);
			assertEquals(plain, des.decrypt(secret));
		}
	}

	@Test
	public void convertSingleObjectMapsEveryFieldType() {
		String json = "{\"title\":\"标题\",\"empty\":null,\"number\":\"42\",\"tags\":[\"a\",\"b\"],"
				+ "\"items\":[{\"name\":\"x\",\"count\":3,\"stamp\":1234567890123,\"on\":true},{\"name\":\"y\",\"count\":\"4\",\"on\":\"false\"}],"
				+ "\"item\":{\"name\":\"z\",\"count\":\"bad\"}}";
		// The asserts fix the rules: JSON null becomes the string "null", the numeric string "42"
		// fills an int, and "bad" leaves count at 0.
		Sample s = (Sample) WAPIUtil.convertSingleObject(new Sample(), json);
		assertEquals("标题", s.title);
		assertEquals("null", s.empty);
		assertEquals("kept", s.missing);
		assertEquals(42, s.number);
		assertEquals(2, s.tags.length);
		assertEquals("b", s.tags[1]);
		assertEquals(2, s.items.length);
		assertEquals("x", s.items[0].name);
		assertEquals(3, s.items[0].count);
		assertEquals(1234567890123L, s.items[0].stamp);
		assertTrue(s.items[0].on);
		assertEquals(4, s.items[1].count);
		assertFalse(s.items[1].on);
		assertEquals("z", s.item.name);
		assertEquals(0, s.item.count);
		// Input that is not JSON leaves every field unset.
		Sample untouched = (Sample) WAPIUtil.convertSingleObject(new Sample(), "not json");
		assertNull(untouched.title);
	}

	@Test
	public void postParamCarriesTheEncryptedParametersToTheBackend() {
		String url = "http://shake.example/plugin.php?id=cutv_shake:api_get_front_in_ad";
		AdResponse ad = new AdResponse();
		WAPIUtil.convertSingleObject(ad, WAPIUtil.postParam(url, "source=yaoyiyao&cflag=stxy"));
		assertEquals("ok", ad.status);
		assertTrue(ad.ad.image.startsWith("http://"));
	}

	@Test
	public void cachedAnswersServeWhenTheBackendDoesNotAnswer() {
		String post = "http://shake.example/plugin.php?id=cutv_shake:api_get_front_in_ad";
		String get = "http://category.example:8080/v1/getcategorylist.php?type=news";
		// These first calls, with the backend answering, fill the cache that the later asserts
		// read.
		String posted = WAPIUtil.postParam2(post, "source=yaoyiyao&cflag=stxy", RuntimeEnvironment.getApplication(), "", false);
		String got = HttpHelper.getWithCache(get, RuntimeEnvironment.getApplication(), false);
		// With backend.down set, the same requests must return exactly the earlier strings.
		System.setProperty("backend.down", "true");
		try {
			assertEquals(posted, WAPIUtil.postParam2(post, "source=yaoyiyao&cflag=stxy", RuntimeEnvironment.getApplication(), "", false));
			assertEquals(got, HttpHelper.getWithCache(get, RuntimeEnvironment.getApplication(), false));
			// A URL that was never fetched has no cache entry, so it yields an empty string.
			assertEquals("", HttpHelper.getWithCache(get + "&page=9", RuntimeEnvironment.getApplication(), false));
		} finally {
			// Cleared in finally so that later tests see the backend answering again.
			System.clearProperty("backend.down");
		}
		TvTitleResponse titles = new TvTitleResponse();
		WAPIUtil.convertSingleObject(titles, got);
		// The cached category answer must map into three titles.
		assertEquals(3, titles.data.length);
	}
}
