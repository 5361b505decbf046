/*
 * Tests jpath-driven mapping between JSON and Entity fields. In a jpath, '/' walks into nested
 * objects and '$' marks the final key, which may only be the last segment. Keys that are missing
 * leave the annotation defaults in place. @FindJArray maps each array element into its meta class.
 * The second test runs the static JSONUtils getters through misses, JSON null, wrong types, bad
 * paths and malformed text.
 */
package android.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.reflect.Inner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONUtilsTest {

    public static class PlayEntity extends Entity {
        /**
         * The segment before $url walks into the nested object "data".
         */
        @FindJNode(jpath = "/data/$url")
        public String url;
        /**
         * The input holds "30" as a string, yet the int field gets 30; i = -1 is the default if
         * the key were absent.
         */
        @FindJNode(jpath = "/data/$duration", i = -1)
        public int duration;
        /**
         * A bare key, without '/' or '$', reads the top-level "devId".
         */
        @FindJNode(jpath = "devId")
        public String deviceId;
        /**
         * The input has no "missing" key, so the s default "none" is used.
         */
        @FindJNode(jpath = "$missing", s = "none")
        public String missing;
        /**
         * With no jpath, the field name "online" is the key.
         */
        @FindJNode
        public boolean online;
        @FindJArray(jpath = "/datas", meta = Item.class)
        public ArrayList<Item> items;

        /**
         * A non-static inner class: parse must build each Item with the enclosing PlayEntity as
         * outer instance, which is checked through the this$0 field below.
         */
        @Inner
        public class Item extends Entity {
            @FindJNode
            public String name;
        }
    }

    @Test
    public void entityFieldsAreReadAndWrittenThroughTheirJPaths() throws Exception {
        PlayEntity entity = new PlayEntity();
        entity.parse(JSONUtils.from("{'data':{'url':'rtsp://cam/1','duration':'30'},'devId':'d7',"
                + "'online':true,'datas':[{'name':'a'},{'name':'b'}]}"));
        assertEquals("rtsp://cam/1", entity.url);
        assertEquals(30, entity.duration);
        assertEquals("d7", entity.deviceId);
        assertEquals("the annotation's default", "none", entity.missing);
        assertTrue(entity.online);
        assertEquals(2, entity.items.size());
        assertEquals("b", entity.items.get(1).name);
        assertSame("inner metas hold their entity", entity, entity.items.get(0).getClass()
                .getDeclaredField("this$0").get(entity.items.get(0)));

        // Writing uses the same jpaths, so url and duration go back into a nested "data" object,
        // with duration as an int.
        JSONObject out = entity.toJSONObject();
        assertEquals("rtsp://cam/1", out.getJSONObject("data").getString("url"));
        assertEquals(30, out.getJSONObject("data").getInt("duration"));
        assertEquals("d7", out.getString("devId"));
    }

    @Test
    public void pathsThatMissOrAreMalformedGiveDefaults() {
        JSONObject obj = JSONUtils.from("{\"a\":{\"b\":{\"n\":5,\"s\":null}},\"list\":[1]}");
        // The path reaches n = 5 with or without the $ marker, as the optLong call shows.
        assertEquals(5, JSONUtils.optInt(obj, "/a/b/$n"));
        assertEquals(5L, JSONUtils.optLong(obj, "/a/b/n", 0L));
        assertEquals(7, JSONUtils.optInt(obj, "/a/x/$n", 7));
        // A JSON null counts as missing, so the default "d" is returned.
        assertEquals("json null", "d", JSONUtils.optString(obj, "/a/b/$s", "d"));
        // "$a$b" is not a usable path, and the test expects the empty-string default.
        assertEquals("", JSONUtils.optString(obj, "$a$b"));
        assertNull("not an array", JSONUtils.getJSONArray(obj, "/a"));
        assertEquals(1, JSONUtils.getJSONArray(obj, "list").length());
        assertFalse(JSONUtils.optBoolean(null, "$a"));
        assertNull(JSONUtils.from("{broken"));
        assertNull("$ only last", JPath.createJPath("/$a/b"));
        JPath path = JPath.createJPath("/a/b/$c");
        // "/a/b/$c" yields two node segments, a and b, plus the key c.
        assertEquals(2, path.getJNodeArray().length());
        assertEquals("c", path.getKey());
    }
}
