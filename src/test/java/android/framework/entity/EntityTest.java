package android.framework.entity;

import static org.junit.Assert.assertEquals;

import android.assist.TextUtilz;
import android.framework.context.SuperApplication;
import android.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class EntityTest {

	public static class Sorts extends Entity {
		@FindJNode(jpath = "$hi")
		public String homeId;
		@FindJNode(jpath = "/owner/$age")
		public int age;
		@FindJArray(jpath = "/gc", meta = Count.class)
		public ArrayList<Count> counts;
	}

	public static class Count extends Entity {
		@FindJNode(jpath = "$gi")
		public String gateId;
		@FindJNode(jpath = "$c")
		public long count;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void toJSONObjectAndBackThroughAMixedFile() throws Exception {
		Sorts sorts = new Sorts();
		sorts.homeId = "h1";
		sorts.age = 42;
		sorts.counts = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			Count c = new Count();
			c.gateId = "g" + i;
			c.count = 10 + i;
			sorts.counts.add(c);
		}

		JSONObject json = sorts.toJSONObject();
		assertEquals(42, json.getJSONObject("owner").getInt("age"));
		assertEquals("g1", json.getJSONArray("gc").getJSONObject(1).getString("gi"));

		// as GateMetaSorts stores it: obfuscated text in a file, read back with isMix
		File file = new File(tmp.getRoot(), "bin/gsort");
		FileUtils.write(file, TextUtilz.toFake(json.toString()));
		Sorts back = (Sorts) new Sorts().parse(file, true);
		assertEquals("h1", back.homeId);
		assertEquals(42, back.age);
		assertEquals(2, back.counts.size());
		assertEquals("g1", back.counts.get(1).gateId);
		assertEquals(11, back.counts.get(1).count);
	}
}
